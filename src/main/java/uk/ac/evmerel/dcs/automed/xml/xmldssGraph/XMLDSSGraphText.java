package uk.ac.evmerel.dcs.automed.xml.xmldssGraph;

/**
 * A text child of an element of an XMLDSSGraph: PCData (type 1) or a CDATA section (type 2). It
 * shares its parent's list of children with the element children.
 */
public class XMLDSSGraphText {
	/**The element the text is a child of*/
	private XMLDSSGraphElement parent;
	/**1 for text, 2 for CDATA*/
	private int type;

	public XMLDSSGraphText(XMLDSSGraphElement parent, int type) {
		this.parent = parent;
		this.type = type;
	}

	/**
	 * @return 1 for text, 2 for CDATA
	 */
	public int getType() {
		return type;
	}

	/**Returns the order of the node among its parent's children, counting from 1
	 * @return an int containing the node order on the children*/
	public int getNodeOrder() {
		// indexOf compares with equals, which this class does not override, so it matches this
		// instance only. A text node missing from its parent's children gives -1 + 1 = 0.
		return parent.getChildren().indexOf(this) + 1;
	}
}
