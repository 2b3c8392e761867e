/*
 * Root container of a data tree's object collections, one ObjectCollection per object class.
 * Objects are looked up by the class and key of a reference. completeTree adds every object that
 * some object in the tree refers to but the tree lacks, fetching it through the reference's real
 * persistent object. The object is filed under its class's collection, which is created when
 * needed. The XML form nests each collection's element under one element named after this node's
 * id.
 */
package uk.ac.ic.doc.automed.p2p.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import uk.ac.ic.doc.automed.reps.PersistentObject;
import uk.ac.ic.doc.automed.util.Logger;

public class CollectionSet extends TreeNode {

    public CollectionSet(){
        super("CollectionSet");
    }
    /**
     * @see uk.ac.ic.doc.automed.p2p.tree.TreeNode#isValidChild(uk.ac.ic.doc.automed.p2p.tree.TreeNode)
     */
    protected boolean isValidChild(TreeNode newChild) {
        return newChild instanceof ObjectCollection;
    }

    /**
     * @see uk.ac.ic.doc.automed.p2p.tree.TreeNode#getXMLNode(org.w3c.dom.Document)
     */
    protected Node getXMLNode(Document doc) {
        // The element name is this node's id, which the constructor sets to "CollectionSet".
        Element elm = doc.createElement(getId().toString());
        
        List children = getChildren();
        
         for (Iterator it = children.iterator(); it.hasNext();){
            ObjectCollection collection = (ObjectCollection)it.next();
            
            elm.appendChild(collection.getXMLNode(doc));
        }
        
        return elm;    
    }
    
    /**
     * Returns null both when no collection exists for the reference's class and when that
     * collection has no child with the reference's key.
     */
    protected AutoMedObject getAutoMedObject(Reference reference) {
        ObjectCollection collection = (ObjectCollection)getChild(reference.getObjectClass());
        
        if (collection == null) {
            return null;
        }
        
        return (AutoMedObject)collection.getChild(reference.getKey());
    }
    
    protected List getAutoMedObjects(List references) {
        List res = new ArrayList();
        
        // Unresolved references give null entries, so the result matches the input in size and
        // order.
        for (int i = 0; i < references.size(); i++) {
            res.add(getAutoMedObject((Reference)references.get(i)));    
        }
        
        return res;
    }
    
    
    /**
     * Runs full passes over all collections until a pass adds nothing, because newly added objects
     * may themselves refer to objects still missing. The sameAsRoute stack persists across passes,
     * so each object's references are examined at most once.
     */
    public void completeTree() throws AutoMedTreeException {
        boolean changed = true;
        Stack sameAsRoute = new Stack();
        
        while(changed) {
        List collections = getChildren();
        changed = false;
        		
        for (int i = 0; i < collections.size(); i++) {
            ObjectCollection collection = (ObjectCollection)collections.get(i);
            
            Logger.debug("CollectionSet", "completeTree()", "<<<<<<<< START: col " + i + ": " + collection.getCollectionClass().getName(), 8, 8);
            
            // Short-circuit: once changed is true, completeCollection is skipped for the remaining
            // collections in this pass; the next pass of the outer loop reaches them.
            changed = changed || completeCollection(collection, sameAsRoute);
            
            Logger.debug("CollectionSet", "completeTree()", ">>>>>>>>> END: col " + i + ": " + collection.getCollectionClass().getName() + " (change = " + changed + ")", 8, 8);
       }
       
        Logger.debug("CollectionSet", "completeTree()", "change = " + changed, 8, 8);
        }
    }

    private boolean completeCollection(ObjectCollection collection, Stack sameAsRoute) throws AutoMedTreeException {
        boolean changed = false;
        
        List objects = collection.getChildren();
        
        for (int j = 0; j < objects.size(); j++) {
            AutoMedObject object = (AutoMedObject)objects.get(j);
            // The visited stack records the global id string, not the key object.
            String objectStrKey = object.getKey().getGlobalId();
            
            Logger.debug("CollectionSet", "completeCollection()", "--------- START: object " + j + ": " + object.getKey(), 8, 8);
            
            // An object processed in any earlier pass or collection is skipped; nothing is ever
            // popped from the stack.
            if (sameAsRoute.contains(objectStrKey)) {
                Logger.debug("CollectionSet", "completeCollection()", "SKIP!", 8, 8);
                continue;
            }
            
            sameAsRoute.push(objectStrKey);
            
            List refs = object.getAllReferences();
            
            for (int k = 0; k < refs.size(); k++) {
                Reference ref = (Reference)refs.get(k);
                
                Logger.debug("CollectionSet", "completeCollection()", "Object reference: " + ref.getKey(), 8, 8);
                
                // Any reference without a matching object in the tree triggers loading; if the
                // reference has no real object, the whole completion fails.
                if(getAutoMedObject(ref) == null) {
                    changed = true;
                    
                    PersistentObject po = ref.getRealObject();
                    
                    if (po == null) {
                        throw new AutoMedTreeException("Unable to complete tree because object is not present");
                    }
                    
                    addObject(TreeNode.createObjectNode(po));
                }
            }
            
            Logger.debug("CollectionSet", "completeCollection()", "--------- END: object " + j + ": " + object.getKey() + " (change = " + changed + ")", 8, 8);
        }
        
        return changed;
    }
    
    /**
     * When the class has no collection, a new one is created. The collection is passed to addChild
     * on every call, even when it was already attached. Tree exceptions are printed and swallowed,
     * so completeTree carries on as if the object had been added.
     */
    protected void addObject(AutoMedObject obj) {
        Class clazz = obj.getObjectClass();
        
        ObjectCollection collection = (ObjectCollection)getChild(clazz);
        
        if (collection == null) {
            Logger.debug("CollectionSet", "addObject()", "Created new collection " + clazz.getName(), 8, 8);
            collection = new ObjectCollection(clazz);
        }
        
        try {
            collection.addChild(obj);
            addChild(collection);
            
            Logger.debug("CollectionSet", "addObject()", "Added new object " + obj.getKey() + " to collection " + clazz.getName(), 8, 8);
        } catch (AutoMedTreeException e) {
            e.printStackTrace();
        }
    }
}
