package uk.ac.ic.doc.automed.xmlschema.tree;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;

import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.editor.XMLSchemaEditor;
import uk.ac.ic.doc.automed.reps.Pathway;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.Transformation;
import uk.ac.ic.doc.automed.wrappers.xsdomobject.XSDOMObject;
import uk.ac.ic.doc.automed.xmlschema.JTreeTransform;

/**
 * Handles the dropping of a tree component into the JTree component
 * This class handles the task of dropping a component into a tree node of the
 * TreeDragSource. It carries out all the transformations necessary
 * in order for the resulting tree to take into account the change in
 * the nested structure of the tree and to inform any JTextArea 
 * component that should display information in relation to the 
 * transformations that may be chosen/forced by the user.
 */
public class TreeDropTarget implements DropTargetListener
{
    DropTarget target;
    JTree targetTree;
    JTextArea textArea;
    
    // path returned by getTransferData
    protected TreePath p = null;
    /**
     * Only the representation class is compared when matching flavours, so any flavour carrying a
     * TreePath is accepted.
     */
    public static DataFlavor TREE_PATH_FLAVOR =
        new DataFlavor(javax.swing.tree.TreePath.class, "Tree Path");
    DataFlavor [] flavors = {TREE_PATH_FLAVOR};
    
    private Schema schema;
    private XMLSchemaEditor xstb;

     
    /**
     * Constructor for TreeDropTarget
     * 
     * @param t	The JTree component of the TreeDragSource
     * @param st A JTextArea used to display string information
     * @param xsed An instance of the main window class
     */
    public TreeDropTarget(JTree t, JTextArea st, XMLSchemaEditor xsed)
    {    
        targetTree = t;
        textArea = st;
        target = new DropTarget(targetTree, this);

        xstb = xsed;
        this.schema = xsed.getSchema();
    }
    
    public Schema getSchema()
	{
    	return this.schema;
	}
    public void setSchema(Schema schema)
	{
    	this.schema = schema;
	}      
    private synchronized DataFlavor[] getTransferDataFlavors() {
    	return flavors;
    }

    private boolean isDataFlavorSupported(DataFlavor df) {
        return df.getRepresentationClass() ==
            javax.swing.tree.TreePath.class;
    }
    
    private synchronized Object getTransferData(DataFlavor df)
	throws UnsupportedFlavorException,
	       IOException {
	if (isDataFlavorSupported(df)) {
	    return p;
	} else {
	    throw new UnsupportedFlavorException(df);
	}
    }
    
    private TreeNode getNodeForEvent(DropTargetDragEvent dtde) {
	Point p = dtde.getLocation();
	TreePath path = targetTree.getClosestPathForLocation(p.x, p.y);
	// getClosestPathForLocation returns null on an empty tree, which makes this cast throw.
	return (TreeNode)path.getLastPathComponent();
    } 
    
    /**
     * called when the cursor first enters this component's
     * drop target.  Currently not acted on
     */
    public void dragEnter(DropTargetDragEvent dtde) { }
    
    /**
     * called when the cursor moves within this component's
     * drop target, but currently not acted upon.
     */
    public void dragOver(DropTargetDragEvent dtde) { }
    
    /**
     * called when the cursor leaves this component's drop
     * target.  Currently not acted on
     */
    public void dragExit(DropTargetEvent dte) { }
    
    /**
     * called when the drop action has changed. Currently not acted on
     * @param dtde
     */
    public void dropActionChanged(DropTargetDragEvent dtde) { }
    
    /**
     * called when the drag operation has terminated with a drop on 
     * this component. 
     * From here the dragged component is moved to it's new location.
     * The code within this method determines what sort of transformations
     * needs to be used and carries out the creation of the necessary
     * objects and changes. It passes the sequence of necessary
     * transformations to the View's JTextArea for display.
     * @param dtde
     */
    public void drop(DropTargetDropEvent dtde) 
    {
        // Perform a lookup for the node at the location of the drop
	    Point p = dtde.getLocation();
	    JTree tree = (JTree)dtde.getDropTargetContext ().getComponent ();
	    TreePath treePath = tree.getClosestPathForLocation (p.x, p.y);
	    // The closest path is used, so a drop below the last row still targets the nearest node
	    // rather than being refused.
	    DefaultMutableTreeNode target = (DefaultMutableTreeNode)treePath.getLastPathComponent ();
	    DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel ().getRoot ();
	    
	    try {
	        // Get the Transferable of the dropped data
		    Transferable tr = dtde.getTransferable();
		    
		    // Get the data formats of the dropped data
		    DataFlavor flavors[] = tr.getTransferDataFlavors();  
		    
		    // The first flavour the transferable supports is used and the method returns after it;
		    // later flavours are not examined.
		    for (int i = 0; i < flavors.length; i++)	{
		        // See if we can handle this kind of data
		        if (tr.isDataFlavorSupported(flavors[i]))
		        {
		            // If so, accept it
		            dtde.acceptDrop(dtde.getDropAction());
                    // and get the dragged path
                    TreePath sourcePath = (TreePath)tr.getTransferData(flavors[i]);
                    DefaultMutableTreeNode sourceNode = (DefaultMutableTreeNode)sourcePath.getLastPathComponent();
                    
                    // obtain the target parent and source parent nodes, as well as
                    // their values for later use. The source node is sourceNode
                    DefaultMutableTreeNode targetParent = (DefaultMutableTreeNode)target.getParent ();
                    // A target with no parent is the root, so the root's own name stands in as the
                    // new parent name.
                    String nParentName = root.toString ();
                    if (targetParent != null)
                        nParentName = targetParent.toString ();
                    DefaultMutableTreeNode sourceParent = (DefaultMutableTreeNode)sourceNode.getParent ();
                    // The dragged node must have a parent; dragging the root throws here and the
                    // outer catch rejects the drop.
                    String oParentName = sourceParent.toString ();
                    
                    String trans = "";
                    XSDOMObject selected = (XSDOMObject)sourceNode.getUserObject ();
                    XSDOMObject targetedObj = (XSDOMObject)target.getUserObject ();

                  	String selectName = selected.getName();
                    String targName = targetedObj.getName ();
                    String newNodeName = null;
                    JTreeTransform jtt = new JTreeTransform (xstb.getSchema ());
                    DefaultTreeModel defTreeModel = (DefaultTreeModel)tree.getModel ();
                    // A nest transform is added only when the drop target is not the node's
                    // current parent and the new parent is not the root.
                    if (!targName.equals(oParentName) && !nParentName.equals (root.toString ()))
                    {
                        try 
                        {
		                    this.schema = xstb.getSchema();
		                    Schema s = jtt.addNestTransform(nParentName, oParentName, targetedObj, selected);
		                    // The transformations shown to the user come from the shortest pathway
		                    // between the schema before the change and the one after.
		                    Pathway p2 = Pathway.findShortestPathway(this.schema, s);
		                    Transformation[] list2 = p2.getTransformations ();
                            for (int x = 0; x < list2.length; x++)
                            {
                                trans = trans+list2[x].toString()+"\n";
                                
                            }
                            // The schema is replaced only after the pathway has been found, so a
                            // failed transform leaves the old schema in place.
                            this.schema = s;
                            // Dropping onto a leaf replaces that leaf: it is removed, and the
                            // dragged node goes in at index 1 of the leaf's former parent, or at
                            // the end of that parent when fewer children are left.
                            if (target.isLeaf ())
                            {
                                defTreeModel.removeNodeFromParent (target);		        
                                defTreeModel.insertNodeInto(sourceNode, targetParent, Math.min (1, targetParent.getChildCount ()));
                            }       
                            else
                            {
		                        // Dropping onto an inner node makes the dragged node that node's
		                        // first child.
		                        defTreeModel.insertNodeInto (sourceNode, target, 0);
		                    }
                        }
                        catch(AutoMedException AME)
                        {
                            AME.printStackTrace();
                        }
                    }
                    else if (nParentName.equals (root.toString ()))
                    {
                        String shortSelect = selectName;
                        String shortOld = oParentName;
                        
                        // Names are cut at the first underscore, but only when it is not the first
                        // character; for example "item_2" becomes "item", and "_x" stays as it is.
                        if (selectName.indexOf ('_') > 0)	    
                        {
                            int index = selectName.indexOf ('_');
                            shortSelect = selectName.substring (0,index);
                        }
                        if (oParentName.indexOf ('_') > 0) 
                        {
                            int index = oParentName.indexOf ('_');
                            shortOld = oParentName.substring (0,index);
                        }
                     
                        // The new node's name joins the shortened old parent name and the
                        // shortened selected name, for example "order" + "item" = "orderitem".
                        newNodeName = shortOld+shortSelect;
                        XSDOMObject newObj = new XSDOMObject ();
                        
                        DefaultMutableTreeNode newNode = new DefaultMutableTreeNode (newObj);
                         
                        // Inserting into a DefaultTreeModel takes a node away from its current
                        // parent first. So newNode ends up only under sourceParent, and the insert
                        // under sourceNode does not last.
                        defTreeModel.insertNodeInto (sourceNode, target, 0);
                        defTreeModel.insertNodeInto (newNode, sourceNode, 0);
                        defTreeModel.insertNodeInto (newNode, sourceParent, 0);
			            this.schema = jtt.removeNestTransform (oParentName, shortSelect, newNodeName, nParentName);
                    }
		            // In the root-parent branch trans stays empty, so nothing is added to the text
		            // area.
		            textArea.append (trans);
                    dtde.dropComplete(true);  
                    // The schema is listed and handed back to the editor on every accepted drop,
                    // including drops where neither branch changed it.
                    this.schema.listSchema();
                    xstb.setSchema(this.schema);  
		            return;
		        }
		    }
		    dtde.rejectDrop();
	    } catch (Exception e2) {	      
	        e2.printStackTrace();
	        dtde.rejectDrop();
	    }
    }
}
