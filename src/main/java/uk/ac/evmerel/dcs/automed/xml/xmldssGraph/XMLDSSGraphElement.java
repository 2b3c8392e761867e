package uk.ac.evmerel.dcs.automed.xml.xmldssGraph;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Represents one element of a graph generated from an XML schema, given in a
 * DSS or through any other way. This class is to be used as a graph item 
 * associated to a node of the XMLDSSGraph class. This class keeps references 
 * for its parents and its childs. 
 * THE NODE CLASS ON THE XML SHOULD NOT BE MISTAKEN WITH THIS ONE.
 * @see XMLDSSGraph
 */

public class XMLDSSGraphElement {
	/**The nodeName property*/
	private String nodeName;
	/**The parent node of the element*/
	private XMLDSSGraphElement parent;
	/**The children of the element*/
	private LinkedList children = new LinkedList();
	/**The Graph that has the element in its Node list*/
	private XMLDSSGraph xg;
	/**The Set containing the elements' XMLDSSGrapAttr's*/
	private HashSet attributes = new HashSet();
	/**
	 * Default constructor. Appropriate constructor call needed, according 
	 * to the need, to manually create this class instances, unless the 
	 * uses of the XMLDSSGraph class are satisfied. 
	 * @see XMLDSSGraphElement(String,XMLDSSGraphElement)
	 */
	private XMLDSSGraphElement() {}
	
	/**
	 * Constructor for when manually creating the instance.
	 * @param nodeName The UID of the element.
	 */
	XMLDSSGraphElement(String nodeName) throws XMLDSSGraphException {
		// xg is still null here, so the owner graph stays unset until XMLDSSGraph.addElement sets
		// it.
		this();
		setOwnerGraph(xg);
		setNodeName(nodeName);
	}
	
	/**
	 * Constructor for when manually creating the instance.
	 * @param nodeName The UID of the element. 
	 * @param parent The parent of the element.
	 */
	XMLDSSGraphElement( String nodeName, XMLDSSGraphElement parent) 
	throws XMLDSSGraphException {
		// Sets only this element's parent pointer. The parent's children list is not updated;
		// addElement does both.
		this();
		
		setOwnerGraph( xg );
		setNodeName( nodeName );
		setParent( parent );
	}
	
	/**
	 * Gets the element's Graph that keeps a reference to this XMLNode 
	 * @return The Graph that keeps a reference to this XMLDSSGraphElement
	 */
	public XMLDSSGraph getOwnerGraph() {
		return xg;
	}
	/**
	 * Sets the XMLDSSGraph that keeps this XMLDSSGraphElement
	 * @param xg The graph keeping this XmlNode
	 */
	public void setOwnerGraph(XMLDSSGraph xg) {
		this.xg=xg;
	}
	/**
	 * Gets this XMLDSSGraphElement's parent
	 * @return This XMLDSSGraphElement's parent
	 */
	public XMLDSSGraphElement getParent() {
		return parent;
	}
	/**
	 * Sets the parent of this XMLDSSGraphElement
	 * @param parent The XMLDSSGraphElement to be set
	 */
	public void setParent(XMLDSSGraphElement parent)
	throws XMLDSSGraphException {
		// Changing the parent does not remove this element from the old parent's children.
		this.parent = parent;
	}
	/**
	 * Gets this XMLDSSGraphElement's children
	 * @return This XMLDSSGraphElement's children
	 */
	public LinkedList getChildren() {
		// Returns the live list; callers that change it change this element. Its items may be
		// elements or XMLDSSGraphText.
		return children;
	}
	/**
	 * Sets the children of this XMLDSSGraphElement
	 * @param children The children to be set
	 */
	public void setChildren(LinkedList children) {
		// Replaces the list by reference, so the caller's list becomes this element's children.
		this.children = children;
	}
	/**
	 * Gets this XMLDSSGraphElement's node name
	 * @return This XMLDSSGraphElement's node name
	 */
	public String getNodeName(){
		return nodeName;
	}
	/**Sets the nodeName property of XMLDSSGraphElement
	 * @param nodeName The nodeName to be set*/
	public void setNodeName(String nodeName) throws XMLDSSGraphException {
		// checkUID accepts everything, so every name is stored, null included.
		if (checkUID(nodeName)){
			this.nodeName=nodeName;
		}
		else throw new XMLDSSGraphException(
			"Not a valid unique ID: "+nodeName		
		);
	}

	/**
	 * Gets this XMLDSSGraphElement's Set of XMLDSSGraphAttr's
	 * @return This XMLDSSGraphElement's Set of XMLDSSGraphAttr's
	 */
	public HashSet getAttributes() {
		return attributes;
	}
	/**
	 * A HashSet is used, but whether two attributes with the same name count as equal depends on
	 * XMLDSSGraphAttribute.
	 */
	public void addAttribute(String name){
		XMLDSSGraphAttribute attr = new XMLDSSGraphAttribute(name, this);
		attributes.add(attr);
	}
	/**Gets an attribute of the element, if it has it, or null, if there isn't
	 * one with the given name
	 * @param name The name of the attribute
	 * @return The attribute with the given name, or null
	 */
	public XMLDSSGraphAttribute getAttribute(String name){
		// Returns the first name match in HashSet iteration order, which is not fixed.
		Iterator iter = attributes.iterator();
		while(iter.hasNext()){
			XMLDSSGraphAttribute attr = (XMLDSSGraphAttribute)iter.next(); 
			if (attr.getName().equals(name)) return attr;
		}
		return null;
	}
	/**
	 * Adds an XMLDSSGraphElement to the children of the instance 
	 * @param child  The XMLDSSGraphElement to be added to the children
	 * of the instance
	 */
	public void addChild(Object child) throws XMLDSSGraphException {
		// Takes Object because text children share the list with elements.
		children.add(child);
	}
	/**Returns the order of the node among its parent's children
	 * @return an int containing the node order on the children*/
	public int getNodeOrder() {
		/* Natural language: ordinal begin with 1.
		 * Java: arrays begin with 0 as the first ordinate. */
		return parent.getChildren().indexOf(this)+1;
	}

	/**
	 * Verifies the node's UID. Currently every UID is accepted.
	 * @param id The UID to be verified
	 * @return always true
	 */
	private boolean checkUID (String id) {
		return true;
	}

	
	/**
	 * Returns the node name, which printTree and findPath's debug output print.
	 */
	public String toString(){
		return getNodeName();
	}
	
	/**Returns a list containing every child node which is a text or a CDATA section
	 * @return A list of the nodes listed above on the category of children*/
	public LinkedList getTextChildren(){
		LinkedList textNodes = new LinkedList();
		for (int i=0;i<children.size();i++){
			Object child = children.get(i);
			// Matches the exact class only, not subclasses; the same holds in getElementChildren.
			if (child.getClass()==XMLDSSGraphText.class) 
				textNodes.add(child);
		}
		return textNodes;
	}
	
	/**Returns a list containing every child node which is an element
	 * @return A list of the nodes listed above on the category of children*/
	public LinkedList getElementChildren(){
		LinkedList elements = new LinkedList();
		for (int i=0;i<children.size();i++){
			Object child = children.get(i);
			if (child.getClass()==XMLDSSGraphElement.class) 
				elements.add(child);
		}
		return elements;
	}
}
