package uk.ac.evmerel.dcs.automed.xml.xmldssGraph;

/**
 * An attribute of an element of an XMLDSSGraph.
 */
public class XMLDSSGraphAttribute {
	/**The name of the attribute*/
	private String name;
	/**The element that has the attribute*/
	private XMLDSSGraphElement owner;

	/**
	 * Only stores the two fields; the owner's attribute list is not updated here.
	 */
	public XMLDSSGraphAttribute(String name, XMLDSSGraphElement owner) {
		this.name = name;
		this.owner = owner;
	}

	public String getName() {
		return name;
	}
}
