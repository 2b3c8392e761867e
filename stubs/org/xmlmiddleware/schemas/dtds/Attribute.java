// Stand-in written for this project: replaces org.xmlmiddleware.schemas.dtds.Attribute of the
// XML-DBMS DTD parser, which no registry serves.
package org.xmlmiddleware.schemas.dtds;

/**
 * An attribute declared for an element type in an <code>ATTLIST</code>, with its default
 * declaration.
 */
public class Attribute {

	/** The DTD gave no default declaration. */
	public static final int REQUIRED_UNKNOWN = 0;
	/** <code>#REQUIRED</code>. */
	public static final int REQUIRED_REQUIRED = 1;
	/** <code>#IMPLIED</code>: the attribute may be left out. */
	public static final int REQUIRED_OPTIONAL = 2;
	/** <code>#FIXED "value"</code>; the value is in {@link #defaultValue}. */
	public static final int REQUIRED_FIXED = 3;
	/** A plain default <code>"value"</code>; the value is in {@link #defaultValue}. */
	public static final int REQUIRED_DEFAULT = 4;

	/** The attribute's name. */
	public XMLName name;

	/** One of the REQUIRED_ constants. */
	public int required = REQUIRED_UNKNOWN;

	/** The fixed or default value, or null when there is none. */
	public String defaultValue;

	public Attribute(XMLName name) {
		this.name = name;
	}
}
