package uk.ac.evmerel.dcs.automed.xml.wrappers;

import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

import uk.ac.evmerel.dcs.automed.qproc.QProcLogger;
import uk.ac.evmerel.dcs.automed.xml.utilities.XMLUtilities;

/**
 * Builds a structural summary of an XML document. Same-named sibling elements are merged into one,
 * and every attribute, CDATA and text value is replaced by "text".
 */
public class XMLDSSDOM {
    /** The logger for XML wrapper logging */
    protected static Logger logger = QProcLogger.getLogger();

    /**
     * Constructs an DSSDOM. Not publicly visible.
     */
    private XMLDSSDOM() {}

    /**
     * Extracts an XML DSS DOM for the given xml file name
     * @param fileName the name of the XML file
     * @param xwf  the XMLWrapperFactory for whitespace filtering
     * @param augment whether or not the UIDs needs to be added to the DOM
     * @return the extracted XML DSS DOM
     */
    protected static Document getXMLDSSDOM(
                                           final String fileName,
                                           final XMLWrapperFactory xwf,
                                           final boolean augment) {
        final Document parsedFile = XMLUtilities.parseFile(fileName, augment);
        return extractXMLDSSDOM(xwf, parsedFile);
    }

    /**
     * Extracts an XML DSS DOM for the given xml file
     * @param xwf  the XMLWrapperFactory for whitespace filtering
     * @param d an XML Document
     * @return the extracted XML DSS DOM
     */
    public static Document extractXMLDSSDOM(final XMLWrapperFactory xwf, final Document d) {
        final Document DSSDoc = XMLUtilities.duplicateDOM(d);

        // Merging runs before relabelling, so the attributes and children gathered from merged
        // siblings are relabelled too.
        extractXMLDSSDOM(DSSDoc, DSSDoc.getDocumentElement());

        // Now create a TreeWalker which walks through the document in depth first order
        // replacing attribute, CDATA and text values with "text"
        final TreeWalker walker = ((DocumentTraversal) DSSDoc).createTreeWalker(
            DSSDoc,
            NodeFilter.SHOW_ALL,
            null,
            false);

        walker.getRoot();

        // The walker starts at the document node, so the first nextNode is its first child. The
        // do-while assumes the document has at least one child node.
        Node currentNode = walker.nextNode();
        do {
            if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
                final NamedNodeMap attributes = currentNode.getAttributes();
                // Rename all attribute values
                for (int i = 0; i < attributes.getLength(); i++) {
                    // Only attribute names survive; their values are all replaced by "text".
                    attributes.item(i).setNodeValue("text");
                }
                // Rename the CDATA node value
            } else if (XMLUtilities.isCDataNode(currentNode)) {
                currentNode.setNodeValue("text");
            } else if (XMLUtilities.isPCDataNode(currentNode)) {
                // Feature 4: drop whitespace-only text nodes
                if (xwf.isFeatureInUse(4)) {
                    // Remove tabs and newlines
                    final char[] cArray = currentNode.getNodeValue().toCharArray();
                    // This is the same cleanup as SAXWrapper feature 4: tabs and newlines are
                    // dropped, each pair of spaces is deleted and the rest is trimmed. A node
                    // holding only such whitespace becomes empty.
                    String newData = "";

                    for (int i = 0; i < cArray.length; i++) {
                        if (cArray[i] != '\t' && cArray[i] != '\n') {
                            newData = newData + cArray[i];
                        }
                    }
                    // Now go through and remove any instances of double spaces
                    newData = newData.replaceAll("  ", "").trim();

                    // If this node now contains an empty string then remove it from the final extent
                    if (newData.equals("")) {
                        final Node parentNode = currentNode.getParentNode();
                        // Step the walker back so that nextNode continues after the removed node
                        walker.previousNode();
                        parentNode.removeChild(currentNode);
                    }
                    // Otherwise label it as a text node
                    else {
                        currentNode.setNodeValue("text");
                    }
                }
                // otherwise, just rename its value.
                else {
                    currentNode.setNodeValue("text");
                }
            }
            currentNode = walker.nextNode();
        } while (currentNode != null);
        return DSSDoc;
    }

    /**
     * Extracts an XML DSS DOM
     * @param DSSDoc the XML DSS DOM
     * @param currentNode the current node
     */
    private static void extractXMLDSSDOM(final Document DSSDoc, final Node currentNode) {
        // Example: <r><a x="1"/><a y="2"><b/></a></r> becomes <r><a x="1" y="2"><b/></a></r>. Each
        // child is merged with its later same-named siblings, then the method recurses into every
        // remaining child.
        if (currentNode.hasChildNodes()) {
            Node firstChildNode = currentNode.getFirstChild();
            NamedNodeMap firstChildAttributes;
            Node thisNode;
            Node secondNode;
            Node nodeToBeRemoved = null;
            String firstChildNodeName;

            Node firstChildtoBeMerged;
            do {
                // Removing elements can leave text nodes side by side; normalize joins them before
                // names are compared again.
                currentNode.normalize();
                // Get the node name
                firstChildNodeName = firstChildNode.getNodeName();

                firstChildNode.getAttributes();
                firstChildAttributes = firstChildNode.getAttributes();

                thisNode = firstChildNode;
                // Add all the following sibling nodes which have the same name as this node to this node
                secondNode = thisNode.getNextSibling();
                while (secondNode != null) {

                    // Compare the names of these two nodes
                    if (firstChildNodeName.equals(secondNode.getNodeName())) {
                        if (secondNode.getNodeType() == Node.ELEMENT_NODE) {
                            if (secondNode.hasAttributes()) {
                                final NamedNodeMap nM = secondNode.getAttributes();
                                // Add each of these attributes to the first child node
                                for (int i = 0; i < nM.getLength(); i++) {
                                    // setNamedItem replaces an attribute of the same name, so a
                                    // name present on both siblings keeps one attribute.
                                    firstChildAttributes.setNamedItem(DSSDoc.importNode(
                                        nM.item(i),
                                        false));
                                }
                            }
                        }

                        // Add all the immediate child nodes of this node to the first child
                        // before this node is removed from the tree

                        // Text nodes have no child nodes, so this only applies to element nodes.
                        if (secondNode.hasChildNodes()) {
                            // Children are deep-copied into the first node. The copies are taken
                            // from the sibling's current child list, which appending to another
                            // node leaves unchanged.
                            final int childnodecount = XMLUtilities.getChildCount(secondNode);
                            for (int i = 0; i < childnodecount; i++) {
                                final Node nnn = secondNode.getChildNodes().item(i);
                                final Node newNode = DSSDoc.importNode(nnn, true);
                                firstChildNode.appendChild(newNode);
                            }
                        }
                        // Removal waits until the next sibling has been read, so the loop can
                        // still step past this node. Text siblings all share the name "#text" and
                        // are kept.
                        nodeToBeRemoved = secondNode;
                    }
                    secondNode = secondNode.getNextSibling();
                    // Remove the second node unless it is a text node
                    if ((nodeToBeRemoved != null) && (nodeToBeRemoved.getNodeType() != Node.TEXT_NODE)) {
                        currentNode.removeChild(nodeToBeRemoved);
                    }
                    nodeToBeRemoved = null;
                }
                // Same-named elements have been removed, so each element name is visited once per
                // level.
                firstChildNode = firstChildNode.getNextSibling();
            } while (firstChildNode != null);

            // Now begin the process all over again for the children of this node
            firstChildtoBeMerged = currentNode.getFirstChild();
            // Recursing after the merge lets the children gathered from merged siblings be merged
            // in turn.
            extractXMLDSSDOM(DSSDoc, firstChildtoBeMerged);

            while (firstChildtoBeMerged.getNextSibling() != null) {
                firstChildtoBeMerged = firstChildtoBeMerged.getNextSibling();
                extractXMLDSSDOM(DSSDoc, firstChildtoBeMerged);
            }
        }
    }
}
