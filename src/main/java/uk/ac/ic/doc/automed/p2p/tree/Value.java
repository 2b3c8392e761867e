package uk.ac.ic.doc.automed.p2p.tree;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A leaf node holding a single value; it accepts no children.
 */
public class Value extends TreeNode{
	

	
	
	public Value(String value){

		super(value);
	}
	
	protected Value(Object value){

		super(value);
	}


	/**
	 * A value is a leaf, so addChild on it always throws AutoMedTreeException.
	 */
	protected boolean isValidChild(TreeNode node){
		return false;
	}
	
	
	
	/**
	 * Emits an empty element whose id attribute holds the text, for example <value id="42"/>.
	 */
	protected Node getXMLNode(Document doc){
	
		Element result = doc.createElement(TreeNode.VALUE);
		
		result.setAttribute(TreeNode.ID, getId().toString());
		
		return result;
						
	}
		
	
}
