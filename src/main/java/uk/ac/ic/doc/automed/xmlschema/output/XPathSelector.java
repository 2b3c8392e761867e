package uk.ac.ic.doc.automed.xmlschema.output;

/**
 * Class storing a 3 tuple comprising a selector, a field and a refers attribute.
 * These are used for storing the strings of a key, selector and keyref constraint
 * in an ArrayList.  It is required for
 * the creation of an xmlschema file.
 *
 */
public class XPathSelector {
	private String selector = null;
	private String field = null;
	private String refers= null;

	/**
	 * Used to store key indexed selectors
	 * @param selector 
	 * @param field i.e FName_cons, Surname_cons
	 */
	public XPathSelector(String selector, String field) {
		this.selector=selector;
		this.field=field;
	}
	/**
	 * Used to store keyref indexed selectors
	 * @param selector
	 * @param field
	 * @param refers
	 */
	public XPathSelector(String selector, String field, String refers) {
		this.selector=selector;
		this.field=field;
		this.refers=refers;
	}
	
	public String getSelector() {
		return selector;
	}
	
	public String getField() {
		return field;
	}
	
	public String getRefers() {
		return refers;
	}
}
