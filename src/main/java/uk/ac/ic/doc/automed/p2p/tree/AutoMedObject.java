package uk.ac.ic.doc.automed.p2p.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import uk.ac.ic.doc.automed.reps.PersistentKey;
import uk.ac.ic.doc.automed.reps.PersistentObject;

/**
 * A node representing an AutoMedObject, examples are Schema, Transformation, User, SchemaObject etc.
 * An AutoMedObject has a collection of Field values.
 * 
 */
public class AutoMedObject extends TreeNode {

	/**
	 * Null when the node was built from a key alone.
	 */
	PersistentObject realObject = null;
	
	public AutoMedObject(PersistentKey key) {
		super(key);  // the key serves as the node id
	}
	
	public AutoMedObject(PersistentObject realObj) {
		this(realObj.getKey());
		
		realObject = realObj;
	}
	
	/**
	 * Returns a list of all the references declared by this object in
	 * its fields
	 * @return list of references
	 */
	public List getAllReferences() {
	    // Collects direct Reference fields plus every reference nested in ValueList fields, in
	    // field order. Other values are skipped.
	    List references = new ArrayList();
	    List fields = getChildren();
	    
	    for (int i = 0; i < fields.size(); i++ ) {
	        Field field = (Field)fields.get(i);
	        Value fieldValue = field.getValue();
	        
	        if (fieldValue instanceof Reference) {
	            references.add(((Reference)fieldValue));	            
	        }
	        
	        if (fieldValue instanceof ValueList) {
	            references.addAll(((ValueList)fieldValue).getAllReferences());
	        }
	    }
	    
	    return references;
	}
	
	public Class getObjectClass() {
		return getKey().getObjectClass();
	}
	
	public PersistentKey getKey() {
		return (PersistentKey)getId();
	}
	

    /**
     * Writes an "object" element whose id is the key id, with one child element per field in field
     * order.
     */
    protected Node getXMLNode(Document doc){
        Element elem  = doc.createElement("object");
        
        elem.setAttribute("id", getKey().getKeyId());
        
        List fields = getChildren();
        
         for (Iterator it = fields.iterator(); it.hasNext();){
            Field field = (Field)it.next();
            
            elem.appendChild(field.getXMLNode(doc));
        }
        
        return elem;
    }
    
    /**
     * Only Field nodes may be children of an object.
     */
    protected boolean isValidChild(TreeNode newChild){
       return newChild instanceof Field;
    }

	/**
	 * @return Returns the realObject.
	 */
	public PersistentObject getRealObject() {
		return realObject;
	}
	/**
	 * @param realObject The realObject to set.
	 */
	public void setRealObject(PersistentObject realObject) {
		this.realObject = realObject;
	}
	
	/**
	 * Gets the value of the field with the specified name.
	 * @param fieldName The name of the field.
	 * @return The value of the field or null.
	 */
	public Value getFieldValue(String fieldName) {
	    // Fields are looked up by their name as child id.
	    Field field = (Field)getChild(fieldName);
	    
	    if (field != null) {
	        return field.getValue();
	    } else {
	        return null;
	    }
	}
	
	/**
	 * Maps each field name to its value id as a string. Fields whose value is null are left out,
	 * and a later field with the same name overwrites an earlier one.
	 */
	public Map getSimpleValueMap() {
	    Map currentData = new HashMap();
	    List children = this.getChildren();
	    String fieldName = null;
	    String fieldValue = null;
	    
	    for (int i = 0; i < children.size(); i++) {
	        Field field = (Field)children.get(i);
	        
	        if (field != null) {
	            fieldName = field.getId().toString();
			    Value value = field.getValue();
			    fieldValue = null;
			    
			    if (value != null) {
			        fieldValue = ((Value)value).getId().toString();
			    }
	        }
		    if ((fieldName != null) && (fieldValue != null))
		    {
		        currentData.put(fieldName, fieldValue);
		    }
	    }
	    
	    return currentData;
	}
}
