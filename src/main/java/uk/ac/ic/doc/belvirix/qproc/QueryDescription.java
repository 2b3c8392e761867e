package uk.ac.ic.doc.belvirix.qproc;

import java.util.HashMap;
import java.util.Map;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.reps.PersistentKey;
import uk.ac.ic.doc.automed.reps.PersistentObject;
import uk.ac.ic.doc.automed.util.Logger;

/**
 * Provides a representation of a query issued against a schema.
 * <p>
 * Implementing methods of the <code>PersistentObject</code> interface are
 * as follows:
 * <ul>
 *   <li><code>public PersistentKey getKey();</code> to obtain a key identifying
 *   this object to the persistence manager</li>
 *   <li><code>public Map getPersistentAttributes()</code> to map the attributes
 *   describing this object to the persistence manager</li>
 * </ul> 
 * <p>
 * The static <code>deserialise</code> method rebuilds a description from
 * its persistent attributes.
 */
public class QueryDescription 
	implements PersistentObject {

	public static final String ATTRIB_SCHEMA_NAME       = "schema";
	public static final String ATTRIB_QUERY       		= "query";
	public static final String NULL_VALUE         		= "null";
	private QualityIndicator _qi;
	/**
	 * These fields start as the text NULL_VALUE, not a Java null. Constructors overwrite them with
	 * whatever is passed, null included.
	 */
	private String _schemaName             = NULL_VALUE;
	private String _query                  = NULL_VALUE;
	private ASG _asgQuery				   = null;

	/**
	 * Constructor exposing the query description's components.
	 * 
	 * @param schemaName name of the schema where the query is 
	 * located
	 * @param query simple query without redundant whitespaces
	 * @param qi the quality indicator of the query
	 */
	public QueryDescription(
		String schemaName, 
		String query,
		QualityIndicator qi) {
		
		_schemaName = schemaName;
		_query 		= query;		
		_qi			= qi;
	}

	/**
	 * Constructor exposing the query description's
	 * basic components.
	 * 
	 * @param schemaName name of the schema where the query is 
	 * located
	 * @param query simple query without redundant whitespaces
	 */
	public QueryDescription(
		String schemaName, 
		String query) {
			this(schemaName, query, null);
	}
	
    /**
     * Constructor exposing the query description's
     * components.
     * 
     * @param schemaName name of the schema where the query is 
     * located
     * @param query asg representation of a simple query without redundant whitespaces
     * @param qi the quality indicator of the query
     */
    public QueryDescription(
        String schemaName, 
        ASG query,
        QualityIndicator qi) {
        
        _schemaName = schemaName;
        // The ASG must not be null; its text becomes the string form of the query.
        _query      = query.toString();        
        _asgQuery   = query;
        _qi         = qi;
    }
	
	/**
	 * Sets the schema name.
	 * @param schemaName the name of the schema
	 */
	public void setSchemaName(String schemaName) {
		_schemaName = schemaName;
	}

	/**
	 * Sets the query.
	 * @param query the string representation of the query
	 * @throws ParseException 
	 */
	public void setQuery(String query) throws ParseException {
		_query = query;
		boolean rebuild = _asgQuery != null;
		_asgQuery = null;
		if(rebuild) getASGQuery();
	}
	
	/**
	 * Sets the query ASG.
	 * @param asg the asg containing the query
	 */
	public void setQueryASG(ASG asg) {
		_asgQuery = asg;
		// Keeps the string form in step with the new ASG.
		_query    = _asgQuery.toString();
	}

	/**
	 * Returns the string representation of the query.
	 * @return the string representation of the query.
	 */
	public String getQuery() {
		return _query;
	}

	/**
	 * Returns an ASG representation of the query.
	 * <p>
	 * If the ASG is not set, then the ASG is build from
	 * the string query representation.
	 * @return the asg representation of the query.
	 */
	public ASG getASGQuery() throws ParseException {
		// Parsed from _query on first use and then cached. A ParseException propagates to the
		// caller.
		if(_asgQuery == null) _asgQuery = new ASG(_query);
		return _asgQuery;
	}

	/**
	 * Returns the name of the schema from which the query was
	 * issued.
	 * @return the name of the schema from which the query was
	 * issued
	 */
	public String getSchemaName() {
		return _schemaName;
	}
	
	/**
	 * returns the quality indicators of this query
	 */
	public QualityIndicator getQualityIndicator() {
		return _qi;
	}

	//
	// PersistentObject interface implementing methods
	//
	public PersistentKey getKey() {
			// The class object is loaded by name once and cached in queryDescriptionClass for
			// later keys.
			return new PersistentKey(
				PersistentKey.getRandomID(),
				(queryDescriptionClass != null
					? queryDescriptionClass
					: (queryDescriptionClass = loadClass("uk.ac.ic.doc.belvirix.qproc.QueryDescription"))));
	}

	public Map getPersistentAttributes() {
		Map attributes = new HashMap();
		// Appending "" turns a null schema name into the text null.
		attributes.put(ATTRIB_SCHEMA_NAME, _schemaName + "");
		try {
			// Stores the ASG object, not its text. On a parse failure the error is logged and the
			// query is stored as its text.
			attributes.put(ATTRIB_QUERY, getASGQuery());
		} catch (AutoMedException ame) {
			Logger.error(
				"Failed to create ASG from query " + _query + " due to: " +
				ame.getMessage());
			attributes.put(ATTRIB_QUERY, _query);
		}
		if(_qi != null) 
			attributes.putAll(_qi.getPersistentAttributes());
		return attributes;
	}

	public static QueryDescription deserialise(Map attrs) throws IllegalArgumentException {
		QualityIndicator qi = null;
		
		String schemaName = (String) attrs.get(ATTRIB_SCHEMA_NAME);
		qi         = QualityIndicator.deserialise(attrs);
		// Expects an ASG under the query key, or the text of a query that did not parse, as
		// written by getPersistentAttributes. Any other type throws ClassCastException.
		Object query      = attrs.get(ATTRIB_QUERY);
		if (query instanceof String)
			return new QueryDescription(schemaName, (String) query, qi);

		// Needs a non-null ASG, since this constructor calls toString on it.
		return new QueryDescription(schemaName, (ASG) query, qi);
	}
	
	/**
	 * Class object used when creating persistent keys.
	 */	
	static Class queryDescriptionClass;

	//
	// Loads a class by name, reporting a missing class as an error.
	//
	static Class loadClass(String className) {
		Class loadedClass = null;
		
		// A missing class is rethrown as an error, with the ClassNotFoundException kept as its
		// cause.
		try { loadedClass = Class.forName(className); }
		catch(ClassNotFoundException cnfe) { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe); }
		
		return loadedClass;
	}	
}
