package uk.ac.ic.doc.automed.xmlschema.tree;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

import uk.ac.ic.doc.automed.wrappers.xsdomobject.Attribute;
import uk.ac.ic.doc.automed.wrappers.xsdomobject.ComplexType;
import uk.ac.ic.doc.automed.wrappers.xsdomobject.Document;
import uk.ac.ic.doc.automed.wrappers.xsdomobject.Element;

/**
 * This class converts a XSDOM XMLSchema representation into a DefaultMutableTreeNode
 * in order to view the nested structure of the Schema in a JTree component. This
 * new representation may be passed to a JTree component or TreeModel as the base
 * tree before the building of a JTree component takes place.
*/
public class BuildJTree
{
    private Document doc;

    // Complex types on the current path from the root, used to stop expanding recursive types.
    private ArrayList path = new ArrayList();

    public BuildJTree(Document doc)
    {
        this.doc = doc;
    }
    
    /* This method is a recursive method which returns the 
     * node of the tree it has reached
     */
    private DefaultMutableTreeNode processComplexType(ComplexType elem)
    {
        // Attributes are added before child elements, so a type's attribute nodes always come
        // first among its children in the tree.
        ArrayList children = elem.getChildren();
        ArrayList attributes = elem.getChildAttributes();
        DefaultMutableTreeNode DMTN = null;
        
        DMTN = new DefaultMutableTreeNode(elem);
        path.add(elem);
        for (int i = 0; i < attributes.size(); i++)
        {
            Attribute attr = (Attribute) attributes.get(i);
            elem.getPrimaryKey();
            DefaultMutableTreeNode DMTN2 = new DefaultMutableTreeNode(attr);
            DMTN.add(DMTN2);
        }
        // Only the children list is checked for null; the attribute list must never be null or the
        // loop above throws.
        if (children != null)
        {
            // processChildren
            for (int j = 0; j < children.size(); j++)
            {
                Element currChild = (Element) children.get(j);
                String type = currChild.getType();
                // A child whose type names a root complex type is expanded recursively, unless
                // that type is already being expanded further up the path.
                ComplexType ct = doc.getRootType(type);
                if (ct != null && !path.contains(ct))
                {
                    DMTN.add(processComplexType(ct));
                }
                else
                {
                    // Children whose type is not a known complex type, or is one already being
                    // expanded further up the path, become leaf nodes holding the element itself.
                    DMTN.add(new DefaultMutableTreeNode(currChild));
                }
            }
            
        }
        path.remove(path.size() - 1);
        return DMTN;
    } 
    
    private DefaultMutableTreeNode processRoot()
    {
        DefaultMutableTreeNode DMTN = null;
        path.clear();
        Element rootElement = doc.getRoot();
        // If the root element has no complex type, the tree is that single element node with no
        // children.
        ComplexType rootType = doc.getRootType(rootElement.getType());
        if (rootType != null)
        {
            DMTN = processComplexType(rootType);
        }
        else
        {
            DMTN = new DefaultMutableTreeNode(rootElement);
        }
        return DMTN;
    }
    
    /**
     * Each call builds a fresh tree from the document, so nodes are never shared between calls.
     */
    public DefaultMutableTreeNode createJTree()
    {
        return processRoot();
    }
    
}
