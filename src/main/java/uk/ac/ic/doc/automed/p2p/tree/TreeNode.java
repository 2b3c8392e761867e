/*
 * Builds a tree of nodes from persistent objects and writes it out as XML. createTree gives each
 * object to a Root and then calls completeTree. createObjectNode turns an object's non-null
 * persistent attributes into Field children, whose values come from getValueNode: it recurses into
 * collections, turns persistent objects into Reference nodes and turns anything else into plain
 * text values. addChild checks the subclass's isValidChild before storing a node and setting its
 * parent link, and getXMLDocument wraps whatever getXMLNode builds in a new document.
 */
package uk.ac.ic.doc.automed.p2p.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import uk.ac.ic.doc.automed.p2p.util.XmlHandler;
import uk.ac.ic.doc.automed.reps.PersistentObject;

public abstract class TreeNode{

	
	public static final String OBJECT_DEFINITION = "ObjectDefinition";
	public static final String COLLECTION_SET = "CollectionSet";
	public static final String MAIN_OBJECT_CLASSES = "MainObjectClasses";
	public static final String COLLECTION = "Collection";
	public static final String LIST = "list";
	public static final String OBJECT = "object";
	public static final String ID = "id";
	public static final String FIELD = "field";
	public static final String CLASS = "class";
	public static final String GLOBAL = "global";
	public static final String REF = "ref";
	public static final String VALUE = "value";
	public static final String OBJECT_LIST = "objectList";

	
	/**
	 * Children are keyed by id, so adding a second child with an equal id replaces the first.
	 * Subclasses may override placeChild and getChildren to keep children elsewhere, as ValueList
	 * does.
	 */
	protected Map children;
	
	protected Object id;
	protected TreeNode parent;

	
	public TreeNode(Object id){
		this.id = id;
		children = new HashMap();
	}
	
	
	/**
	 * Builds a new list on each call, so callers can change it without touching the map; its order
	 * is the HashMap's, not the order children were added.
	 */
	public List getChildren(){
		return new ArrayList(children.values());
	}
	
	public Object getId(){
		return id;
	}
	
	protected void setId(String id){
		this.id = id;
	}

	
	protected void setParent(TreeNode parent){
		this.parent = parent;
	}
	
	
	
	public void addChild(TreeNode node) throws AutoMedTreeException{
	
		// The parent link is set only after placeChild has stored the node; a rejected node keeps
		// its old parent, and the exception text names both nodes through toString.
		if(isValidChild(node) ){
			placeChild(node);
			node.setParent(this);
		}else{
			throw new AutoMedTreeException("TreeNode " + node + " cannot be child of " + this);
		}
	}
	
	protected void placeChild(TreeNode node){
		
		children.put(node.getId(), node);
	}
	
	
	public String toString(){
		return getId().toString();
	}
	
	protected abstract boolean isValidChild(TreeNode node);

	
	public TreeNode getChild(Object key){
		return (TreeNode) children.get(key);
	}
	
	
	protected static AutoMedObject createObjectNode(PersistentObject object) throws AutoMedTreeException{

				
		AutoMedObject objectNode = new AutoMedObject(object.getKey());
		
		Map persistentAttributes = object.getPersistentAttributes();
		
		for(Iterator it = persistentAttributes.keySet().iterator() ; it.hasNext() ; ){
			Object key = it.next();
			Object value = persistentAttributes.get(key);
			
			// Null attributes are skipped here, which also keeps getValueNode from throwing on
			// them; each remaining attribute becomes a Field named by key.toString().
			if(value != null){
				Value valueNode = getValueNode(value);
				objectNode.addChild(new Field(key.toString(), valueNode));
				
			}
		}
		return objectNode;
		
	}
	
	public static Root createTree(PersistentObject object) throws AutoMedTreeException{
		return createTree(new PersistentObject[] {object});
	}
	
	public static Root createTree(PersistentObject[] objects) throws AutoMedTreeException{
		Root root = new Root();
		for(int i=0 ; i<objects.length ; i++){
			root.addObject(objects[i]);
		}
		// completeTree runs once, after every object has been added, so it sees the whole set.
		root.completeTree();
		return root;
		
	}
	
	 
	
	private static Value getValueNode(Object object) throws AutoMedTreeException{
		
		if(object == null){
			throw new AutoMedTreeException("Node value must not be a null object");
		}
		
		Value node = null;
		
		// Collections recurse element by element and drop null elements. For example, the list [a,
		// null, [b]] becomes a ValueList holding Value a and a nested ValueList holding Value b.
		if(object instanceof Collection){

			node = new ValueList(ValueList.LIST);
			Collection elements = (Collection) object;
			for(Iterator it = elements.iterator() ; it.hasNext() ; ){
				Object element = it.next();
				if(element != null){
					node.addChild(getValueNode(element));
				}
			}
		}else if(object instanceof PersistentObject){
			
			PersistentObject po = (PersistentObject) object;
			
			po.getKey();
			// A persistent object becomes a Reference rather than a nested object node, so
			// getValueNode does not descend into it.
			node = new Reference(po, false);
			
				
		}else{
			// Any other value keeps only its toString text; for example, Integer 5 becomes Value
			// "5".
			node = new Value(object.toString());
		}
		
		
		return node;
		
	}
	
	
	protected abstract Node getXMLNode(Document doc);
	
	public Document getXMLDocument(){
		Document doc = XmlHandler.newDocument() ; 
		// The document gets exactly one root node, the one the subclass builds.
		doc.appendChild(getXMLNode(doc));
		return doc;
	}
	
	public String getXMLString(){
		return XmlHandler.asString(getXMLDocument());
	}
	
	
	

}
