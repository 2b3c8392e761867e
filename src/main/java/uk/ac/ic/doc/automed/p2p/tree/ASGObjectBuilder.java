/*
 * Rebuilds an ASG object from a data tree that holds a serialized one. It finds the tree's
 * collection for the ASG class, or for the tree's first main class when that class is an ASG
 * subclass. It then reads the first object's tag and data fields and rebuilds the left and right
 * subtrees by following cell references recursively through the tree. The result is a list holding
 * exactly one ASG.
 */
package uk.ac.ic.doc.automed.p2p.tree;

import java.util.ArrayList;
import java.util.List;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;

/**
 * Builds a list containing an ASG object given a datatree. 
 * The ASG's cells are built recursively from the cell objects in the datatree.
 * 
 */
public class ASGObjectBuilder extends ObjectBuilder {

	public ASGObjectBuilder(Root tree) {
		super(tree);
	}

	public List createAutoMedObjectsFromTree() throws AutoMedTreeException {
		List asgs = new ArrayList();
		Cell cell = null;
		
		// asgClass selects the collection to look up; it becomes ASG only if nothing assigned it
		// earlier, so a preset subclass is kept.
		if (asgClass == null) {
		    asgClass = ASG.class;
		}
		
		if (cellClass == null) {
		    cellClass = Cell.class;
		}
		
		ObjectCollection collection = tree.getCollectionForClass(asgClass);
		// a tree of an ASG subclass (such as ASGQuery) keeps its objects under that class
		List mainClasses = tree.getMainClasses();
		// Only the first main class is tried; if it is not an ASG subclass, collection stays null
		// and the exception below is thrown.
		if (collection == null && !mainClasses.isEmpty() && asgClass.isAssignableFrom((Class) mainClasses.get(0))) {
		    collection = tree.getCollectionForClass((Class) mainClasses.get(0));
		}
		
		if (collection == null) {
		    throw new AutoMedTreeException("Collection for both " + asgClass.getName() + " is empty");
		}
		
		List asgTrees = collection.getChildren();	
		
		// Only the first object in the collection is rebuilt; an empty collection makes get(0)
		// throw IndexOutOfBoundsException.
		AutoMedObject realASG = (AutoMedObject)asgTrees.get(0);
			
		// The tag is stored as a value id string and parsed as an int; a non-numeric tag throws
		// NumberFormatException here, unwrapped.
		int tag = Integer.parseInt(realASG.getFieldValue("tag").getId().toString());
		String data = realASG.getFieldValue("data").getId().toString();
		Cell leftCell = createCell(realASG, "left");
		Cell rightCell = createCell(realASG, "right");
			
			
		cell = new Cell(tag, leftCell, rightCell, data);
			
		ASG asg = new ASG(cell);
			
		asgs.add(asg);
			
		
		return asgs;
	}
	
	/**
	 * Rebuilds the subtree in the named field ("left" or "right") of a cell object. The field must
	 * be a ValueList whose first child is a Reference to another cell object. An empty list, a
	 * null child or a child whose string form is "null" yields no subtree. Any failure, including
	 * a bad cast or a missing field, is logged and rethrown wrapped in AutoMedTreeException.
	 */
	private Cell createCell(AutoMedObject parentCell, String leftOrRight) throws AutoMedTreeException {
	    try {
	        List children = ((ValueList)parentCell.getFieldValue(leftOrRight)).getChildren();
	        
	        if (children.size() == 0) {
	            return null;
	        }
	        
	        Object childData = children.get(0);	    
	        
	        Logger.debug("ASGObjectBuilder", "createCell()", "Creating " + leftOrRight.toUpperCase() 
		        		+ " cell for cell object " + childData, 20, 10);
	        
	        if ((childData != null) && (childData.toString().equals("null"))) {
	            return null;
	        }
	        
	        Cell cell;
	       
	        if (childData == null) {
	            return null;
	        } else {
	            Reference cellRef = (Reference)childData;
	            AutoMedObject cellObj = this.tree.getAutoMedObject(cellRef);
	        
	           
		        // A missing data field leaves data null, but the tag field is required: its
		        // absence throws, and the exception is wrapped below.
		        Value dataValue = (Value)cellObj.getFieldValue("data");
		        Value tagValue = (Value)cellObj.getFieldValue("tag");
		        
		        String data = null;
		        int tag;
		        Cell left = null;
		        Cell right = null;
		        
		        if (dataValue != null) {
		            data = dataValue.getId().toString();
		        }
		        
		        tag = Integer.parseInt(tagValue.getId().toString());
		           
		        // Recursion depth follows the depth of the cell tree; each level resolves its
		        // reference through the tree's object lookup.
		        left = createCell(cellObj, "left");
		        right = createCell(cellObj, "right");
		        
		        cell = new Cell(tag, left, right, data);
		        
		        // Only when the debugger allows this section's level is the subtree wrapped in a
		        // throwaway ASG and explored for the log.
		        if (Debugger.atSectionDebugLevel(20, 9)) {
		            Logger.debug("ASGObjectBuilder", "createCell()", "Cell structure:\n");
		            
		            (new ASG(cell)).explore();
		        }
		    }
	        
	        return cell;
	        
	    } catch (Exception e) {
	        String message = "Failed to create a new Cell due to " + e.getMessage();
	        
	        Logger.error(message, e);
	        
	        throw new AutoMedTreeException(e);
	    }
	}
	
	/**
	 * Shared by every builder instance; the first call fills them in unless they were assigned
	 * earlier.
	 */
	static Class asgClass;
	static Class cellClass;
}
