/*
 * Holds an ordered list of Value nodes. Children go into the values list instead of the inherited
 * map, so duplicates and the order of addition are kept. getXMLNode writes them in that order
 * inside an objectList element, and getAllReferences gathers Reference nodes through nested lists.
 */
package uk.ac.ic.doc.automed.p2p.tree;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ValueList extends Value{
	
	

	private List values = new ArrayList();
	
	public ValueList(String name){
		super(name);
	}


	//! collects all values that are references to other objects,
	//! including those inside nested lists
	protected List getAllReferences(){

		List result = new ArrayList();
		
		for(int i=0 ; i<values.size() ; i++){
			Value value = (Value) values.get(i);
			if(value instanceof Reference){
				result.add(value);
			}

			if(value instanceof ValueList){
				// Nested lists are searched recursively, so references come out depth-first in
				// list order.
				result.addAll(((ValueList)value).getAllReferences());
			}

		}
		return result;
	}
	
	protected Node getXMLNode(Document doc){
	
		Element element = doc.createElement(TreeNode.OBJECT_LIST);
		
		List children = getChildren();

		for(int i=0 ; i<children.size()  ; i++){
			Value child = (Value) children.get(i);
			Node childElement = child.getXMLNode(doc);
			element.appendChild(childElement);
		}
		return element;
						
	}
	
	
	protected boolean isValidChild(TreeNode node){
		return (node instanceof Value);
	}
	
	
	protected void placeChild(TreeNode node){
		values.add(node);
	}

	
	public List getChildren(){
		// Returns the live list, unlike TreeNode.getChildren, so changes made by a caller alter
		// this node.
		return values;
	}
	
	
}
