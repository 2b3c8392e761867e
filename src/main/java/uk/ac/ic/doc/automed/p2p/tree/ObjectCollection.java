/*
 * A tree node that groups AutoMedObject children under the Class they stand for, holding that
 * Class as its id, and writes itself out as a Collection XML element.
 */
package uk.ac.ic.doc.automed.p2p.tree;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ObjectCollection extends TreeNode {

    public ObjectCollection(Class collClass) {
        super(collClass);
    }

    public Class getCollectionClass() {
        return (Class) getId();
    }

    /**
     * The class attribute holds the fully qualified name, followed by one child element per child
     * in order.
     */
    protected Node getXMLNode(Document doc) {
        Element collection = doc.createElement("Collection");
        collection.setAttribute("class", getCollectionClass().getName());
        for (Iterator i = getChildren().iterator(); i.hasNext();) {
            uk.ac.ic.doc.automed.p2p.tree.AutoMedObject obj =
                    (uk.ac.ic.doc.automed.p2p.tree.AutoMedObject) i.next();
            collection.appendChild(obj.getXMLNode(doc));
        }
        return collection;
    }

    /**
     * Only AutoMedObject nodes are accepted, and the cast in getXMLNode depends on that.
     */
    protected boolean isValidChild(TreeNode childNode) {
        return childNode instanceof AutoMedObject;
    }
}
