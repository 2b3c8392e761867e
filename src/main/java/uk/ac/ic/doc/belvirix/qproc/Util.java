package uk.ac.ic.doc.belvirix.qproc;

/**
 * Query Processor Utility class similar to that of uk.ac.ic.doc.automed class
 */
public class Util {
	
	// Different Special Characters used by query processor
	public static final String LEFT_BRACKET = "<<";
	public static final String RIGHT_BRACKET = ">>";
	public static final String SCHEME_NAME_SEPARATOR = ":";
	public static final String SCHEME_FIELD_SEPARATOR = ",";
	public static final String LEFT_VAR_BRACKET = "{";
	public static final String RIGHT_VAR_BRACKET = "}";
	public static final String ARROW = "<-";
	public static final String IQL_UNION = "++";
	
	//To forbid creation of an instance of Util class
	private Util() {
		//no implementation
	}
	
	/** 
	 * Remove schema names
	 * @param theText String containing one or more scheme names
	 * @return  String without schema name in it
	 */
	public static String removeSchemaNames(String theText) {
			// Each term is reduced by removeSchemaName. A term with no "<-" and no brackets
			// contributes nothing.
			String[] terms = uk.ac.ic.doc.automed.Util.split(theText, SCHEME_NAME_SEPARATOR);
			StringBuffer buff = new StringBuffer("");
			// When split yields null or no terms, the text is returned unchanged.
			if (terms != null && terms.length > 0) {
				for (int i = 0; i < terms.length; i++)
					buff.append(removeSchemaName(terms[i]));
			} else {
				//nothing to be done	
				buff.append(theText);
			}
			return buff.toString();
	}

	/**
	 * Return everything up to and including the <- characters
	 * @param theText String containing one scheme name
	 * @return  String without schema name in it
	 */
	private static String removeSchemaName(String theText) {
		String res = "";
		String arrowString = ARROW;
		int ind = theText.indexOf(arrowString);
		if(ind > -1) {
			// Example: "x <- <<s,a>>" becomes "x <-". A term without "<-" is kept whole only if it
			// has brackets, otherwise it becomes empty.
			res += theText.substring(0, ind) + arrowString;
		} else if(theText.indexOf("[") > -1 || theText.indexOf("]") > -1 || theText.indexOf(Util.LEFT_BRACKET) > -1) {
			res = theText;				
		}
		return res;
	}

}
