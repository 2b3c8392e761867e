package uk.ac.ic.doc.automed.p2p.tree;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A node representing a Field, a node whose parent is an AutoMedObject, and whose child is
 * a value or a value list.
 * 
 */
public class Field extends TreeNode {
	/**
	 * The single child of a field, either a Value or a ValueList.
	 */
	TreeNode value;
	
	public Field(String id, Value value){
		super(id);
	    this.value = value;
	    // The value must be non-null; it gets this field as its parent.
	    value.setParent(this);
	}
	
	/**
	 * Replaces rather than appends, so a field never holds more than one value.
	 */
	public void placeChild(TreeNode node){
	    value = node;
	}
	
	public Value getValue(){
	    return (Value)value;
	}
	
    protected Node getXMLNode(Document doc){
        Element elem  = doc.createElement("field");
        
        elem.setAttribute("id", getId().toString());
        
        elem.appendChild(getValue().getXMLNode(doc));
        
        return elem;
    }
    
	/**
	 * @see uk.ac.ic.doc.automed.p2p.tree.TreeNode#isValidChild(uk.ac.ic.doc.automed.p2p.tree.TreeNode)
	 */
	protected boolean isValidChild(TreeNode newChild) {
	    return newChild instanceof Value;
	}
}
