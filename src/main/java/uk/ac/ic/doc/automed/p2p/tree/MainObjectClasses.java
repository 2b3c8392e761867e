/*
 * Records a tree's main object classes as a list of Value nodes holding class names, plus a set of
 * Class objects for duplicate checks. addClass appends a name only for a class not seen yet.
 * getClasses loads each stored name back into a Class, logging and dropping names that cannot be
 * loaded. The stored values are the node's children and are written as one element with a child
 * per value.
 */
package uk.ac.ic.doc.automed.p2p.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import uk.ac.ic.doc.automed.util.Logger;

public class MainObjectClasses extends TreeNode {
    
    public List values;
    public Set classes; // part of the reason for the seemingly redundant storage
                        // is that we can test if its contains a class in one step
    
    public MainObjectClasses() {
        super("MainObjectClasses");
        values = new ArrayList();
        classes = new HashSet();
    }
    
    /**
	 * @see uk.ac.ic.doc.automed.p2p.tree.TreeNode#isValidChild(uk.ac.ic.doc.automed.p2p.tree.TreeNode)
	 */
    protected boolean isValidChild(TreeNode newChild){
        return newChild instanceof Value;
    }

    protected Node getXMLNode(Document doc){
        Element elm = doc.createElement("MainObjectClasses");
        
        List children = getChildren();
        
         for (Iterator it = children.iterator(); it.hasNext();){
            Value value = (Value)it.next();
            
            elm.appendChild(value.getXMLNode(doc));
        }
        
        return elm;
    }

	/**
	 * Placed values are appended to the list without updating the class set, which only addClass
	 * fills.
	 */
	protected void placeChild(TreeNode node) {
		values.add(node);
	}
	
	protected void addClass(Class clazz) {
		if (!classes.contains(clazz)) {
		    values.add(new Value(clazz.getName()));
		    
		    classes.add(clazz);
		}
	}
	
	/**
	 * Order follows insertion, so the first class returned is the first one added; a name that
	 * fails to load is skipped and shifts later classes forward.
	 */
	protected List getClasses() {
		List classes = new ArrayList();
		
		for (Iterator it = values.iterator(); it.hasNext();) {
		    Value value = (Value)it.next();
		    String className = (String)value.getId();
		    
		    Class cls;
			try {
				cls = Class.forName(className);
				classes.add(cls);
			} catch (ClassNotFoundException e) {
				Logger.error(e);
			}
		}
		
		return classes;
	}
	
	/**
	 * Returns the live values list, so changes through either reference affect the same list.
	 */
	public List getChildren(){
	    return values;
	}
}
