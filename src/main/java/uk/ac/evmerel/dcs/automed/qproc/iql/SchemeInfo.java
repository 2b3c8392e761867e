package uk.ac.evmerel.dcs.automed.qproc.iql;

import java.io.Serializable;

import uk.ac.ic.doc.automed.reps.SchemaObject;

/**
 * The data of a scheme leaf of an ASG: the scheme text <code>&lt;&lt;person,name&gt;&gt;</code>
 * and, where known, the peer, schema, model and construct it belongs to and its type. IQL writes
 * such a scheme as <code>&lt;&lt;person,name&gt;&gt;</code>, as
 * <code>schema:&lt;&lt;person,name&gt;&gt;</code> or in the long form
 * <code>:peer:schema:model:construct:&lt;&lt;person,name&gt;&gt;:'type'</code>, where any of the
 * names may be left empty.
 */
public class SchemeInfo implements Serializable
{
	private String peerName;
	private String schemaName;
	private String modelName;
	private String constructName;
	private String scheme;
	private String type;

	/**
	 * @param schemeText a scheme in any of the three forms.
	 */
	public SchemeInfo(String schemeText)
	{
		// If there is no "<<", or the last ">>" comes before the first "<<", the whole text is the
		// scheme and no names are read: "person,name" becomes "<<person,name>>".
		int open = schemeText.indexOf("<<");
		int close = schemeText.lastIndexOf(">>");
		if(open < 0 || close < open)
		{
			scheme = brackets(schemeText);
			return;
		}
		// Adding 2 keeps the closing ">>". For ":p:s:m:c:<<a,b>>:'t'" the scheme is "<<a,b>>".
		scheme = schemeText.substring(open, close + 2);
		// A leading colon marks the long form. A prefix that only ends in a colon is the short
		// "schema:" form. Any other prefix is dropped.
		String prefix = schemeText.substring(0, open);
		if(prefix.startsWith(":"))
		{
			// The limit -1 keeps trailing empty strings, so an empty construct name still fills
			// names[4]. ":p:s::c:" gives "", "p", "s", "", "c", "".
			String[] names = prefix.split(":", -1); // "", peer, schema, model, construct, ""
			peerName = names[1];
			schemaName = names[2];
			modelName = names[3];
			constructName = names[4];
			String suffix = schemeText.substring(close + 2);
			// Only the colon after ">>" is dropped, so ":'t'" gives the type "'t'" with its
			// quotes.
			type = suffix.startsWith(":") ? suffix.substring(1) : suffix;
		}
		else if(prefix.endsWith(":"))
			schemaName = prefix.substring(0, prefix.length() - 1);
	}

	/**
	 * @param schemaName the schema the scheme belongs to.
	 * @param schemeNames the scheme, with or without its brackets.
	 */
	public SchemeInfo(String schemaName, String schemeNames)
	{
		this.schemaName = schemaName;
		this.scheme = brackets(schemeNames);
	}

	/**
	 * @param so a schema object: the scheme is its name, in the schema the object was made in.
	 */
	public SchemeInfo(SchemaObject so)
	{
		this(so.getSchemeString());
	}

	/**
	 * The parts of the long form; the type keeps its quotes.
	 */
	public SchemeInfo(String peerName, String schemaName, String modelName, String constructName, String scheme,
			String type)
	{
		this.peerName = peerName;
		this.schemaName = schemaName;
		this.modelName = modelName;
		this.constructName = constructName;
		this.scheme = brackets(scheme);
		this.type = type;
	}

	private static String brackets(String s)
	{
		// Text that already starts with "<<" is kept as it is, so bracketing twice changes
		// nothing.
		return s.startsWith("<<") ? s : "<<" + s + ">>";
	}

	SchemeInfo copy()
	{
		// The fields are immutable strings, so sharing them leaves the copy independent of this
		// object.
		return new SchemeInfo(peerName, schemaName, modelName, constructName, scheme, type);
	}

	public String getSchemaName()
	{
		return schemaName;
	}

	public void setSchemaName(String s)
	{
		schemaName = s;
	}

	/**
	 * @param s the scheme, with or without its brackets.
	 */
	public void setScheme(String s)
	{
		scheme = brackets(s);
	}

	public void setConstructName(String s)
	{
		constructName = s;
	}

	public void setModelName(String s)
	{
		modelName = s;
	}

	/**
	 * @return the scheme text, <code>&lt;&lt;person,name&gt;&gt;</code>.
	 */
	public String getScheme()
	{
		return scheme;
	}

	/**
	 * @param withPrefixes whether names keep a prefix written before a colon, as
	 *            <code>ns:name</code>.
	 * @return the scheme text.
	 */
	public String getSchemeNamesString(boolean withPrefixes)
	{
		if(withPrefixes)
			return scheme;
		// This strips the outer brackets and splits on every comma, keeping empty names.
		String[] names = scheme.substring(2, scheme.length() - 2).split(",", -1);
		StringBuffer s = new StringBuffer("<<");
		for(int i = 0; i < names.length; i++)
		{
			if(i > 0)
				s.append(',');
			// Quoted names are kept whole. Other names lose everything up to their first colon,
			// and a name without a colon is kept whole: "<<ns:person,'a:b'>>" gives
			// "<<person,'a:b'>>".
			s.append(names[i].startsWith("'") ? names[i] : names[i].substring(names[i].indexOf(':') + 1));
		}
		return s.append(">>").toString();
	}

	/**
	 * @return the scheme prefixed by its schema, <code>schema:&lt;&lt;...&gt;&gt;</code>, or the
	 *         scheme alone if its schema is not known.
	 */
	public String getSchemeNamesStringWithOBID()
	{
		// A null or empty schema name both count as unknown.
		return empty(schemaName) ? scheme : schemaName + ":" + scheme;
	}

	/**
	 * @return the scheme as IQL that reads back to an equal SchemeInfo: the long form if any of
	 *         peer, schema, model, construct or type is known, else the scheme alone.
	 */
	String toIQL()
	{
		// Empty strings count as unknown here too, so a SchemeInfo whose names are all empty
		// prints as the bare scheme.
		if(empty(peerName) && empty(schemaName) && empty(modelName) && empty(constructName) && empty(type))
			return scheme;
		// The colons are in the order the text constructor reads them. Null parts print empty and
		// read back as "", which equals() still treats as equal.
		return ":" + nz(peerName) + ":" + nz(schemaName) + ":" + nz(modelName) + ":" + nz(constructName) + ":"
				+ scheme + ":" + nz(type);
	}

	private static boolean empty(String s)
	{
		return s == null || s.length() == 0;
	}

	private static String nz(String s)
	{
		return s == null ? "" : s;
	}

	/**
	 * Two SchemeInfos are equal when they name the same scheme of the same schema.
	 */
	public boolean equals(Object o)
	{
		if(!(o instanceof SchemeInfo))
			return false;
		SchemeInfo si = (SchemeInfo) o;
		// Peer, model, construct and type are ignored. A null schema name equals an empty one.
		return scheme.equals(si.scheme) && nz(schemaName).equals(nz(si.schemaName));
	}

	public int hashCode()
	{
		// This uses the same fields as equals(), with a null schema hashed as "", so equal objects
		// hash alike.
		return scheme.hashCode() * 31 + nz(schemaName).hashCode();
	}

	/**
	 * @return the scheme text, <code>&lt;&lt;person,name&gt;&gt;</code>.
	 */
	public String toString()
	{
		return scheme;
	}
}
