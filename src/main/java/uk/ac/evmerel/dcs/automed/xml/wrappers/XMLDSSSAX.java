package uk.ac.evmerel.dcs.automed.xml.wrappers;

import java.util.HashMap;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.SAXParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.evmerel.dcs.automed.xml.XMLException;

/**
 * <p>Title: XMLDSSSAX</p>
 * <p/>
 * <p>Description: This class utilises the Simple API for XML to generate
 * the XMLDSS for an XML document.</p>
 */

public class XMLDSSSAX extends DefaultHandler {

    // Defines the separator that will be used to delineate nodes in the schemeDef.
    String separator = "$";

    // The XMLDSS document being built
    Document schemaDoc;

    // Elements in the considered node
    NodeList children;

    // Reference to its Handler
    XMLDSSSAX handler;

    // Determines the depth of the XML tree at which the parser currently is.
    Integer depth;

    // HashMap for storing the current rightmost elements in each schema subtree.
    HashMap rightMostElements;

    /**
     * Accesses the SAXParser and extracts the XMLDSS from the XML document
     *
     * @param source   the location of the XML document
     * @param fact     the wrapper factory
     * @param gen_cids unused
     * @return the XMLDSS document
     * @throws XMLException
     */
    protected static Document getXMLDSSSAX(String source, XMLWrapperFactory fact, boolean gen_cids) throws XMLException {
        // The outer instance only drives parsing; the XMLDSS is built in its inner handler.
        return new XMLDSSSAX(source, fact).getHandler().schemaDoc;
    }

    /**
     * Constructor
     */
    private XMLDSSSAX() {
        rightMostElements = new HashMap();
        schemaDoc = new DocumentImpl();
    }

    /**
     * Constructor
     *
     * @param source the location of the XML document
     * @param fact   the wrapper factory
     * @throws XMLException
     */
    XMLDSSSAX(String source, XMLWrapperFactory fact) throws XMLException {
        try {
            rightMostElements = new HashMap();
            // A separate instance made with the private constructor receives the SAX events, so
            // its schemaDoc is the one filled.
            handler = new XMLDSSSAX();
            XMLReader sp = new SAXParser();
            // External entities and external DTDs are not fetched while reading the instance
            // document.
            sp.setFeature("http://xml.org/sax/features/external-general-entities", false);
            sp.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            sp.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            sp.setContentHandler(handler);
            sp.setErrorHandler(handler);
            InputSource is = new InputSource(source);
            sp.parse(is);
            // Merges adjacent text nodes into one.
            handler.schemaDoc.normalize();
        } catch (Exception e) {
            throw new XMLException("Unable to extract XMLDSS from instance document using SAX.", e);
        }
    }

    /**
     * returns the handler created in the constructor
     *
     * @return the handler holding the XMLDSS document
     */
    XMLDSSSAX getHandler() {
        return handler;
    }

    /**
     * Resets the depth counter
     */
    public void startDocument() {
        //Object initialisation
        depth = new Integer(-1);
    }

    /**
     * endDocument
     */
    public void endDocument() {
    }

    /**
     * @param namespaceURI the element's namespace URI
     * @param localName    an element's name without any namespace prefix
     * @param qName        an element's qualified name (including any namespace prefix)
     * @param atts         the attributes specified/changed in this element
     */

    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        // Maps each depth to the schema element of the open instance element at that depth. At
        // depth -1 there is no entry, so parentElement is null.
        Element parentElement = (Element) rightMostElements.get(depth);

        Element newElement = null;

        //Obtain ChildNodes of currently registered adjacent node
        if (parentElement != null) {
            children = parentElement.getChildNodes();
            // Reuses a same-named child, so repeated instance elements collapse into one schema
            // element; for example three <item> under <list> give one item.
            newElement = elementExistsInNodeList(qName, children);
        }

        // If Element is not already registered, create the element and add it to the schemaDoc Document
        if (newElement == null) {
            newElement = schemaDoc.createElement(qName);
            // Depth -1 means this is the document element.
            if (depth.intValue() != -1) {
                parentElement.appendChild(newElement);
            } else {
                schemaDoc.appendChild(newElement);
            }
        }//endIf

        // Increase the depth counter by one
        depth = new Integer(depth.intValue() + 1);

        // Associate with depth counter the registered adjacent node
        rightMostElements.put(depth, newElement);

        for (int j = 0; j < atts.getLength(); j++) {
            // Attributes accumulate across all instances of the element, giving their union.
            newElement.setAttribute(atts.getQName(j), "text");
        }
    }//endStartElement

    /**
     * @param namespaceURI the element's namespace URI
     * @param localName    an element's name without any namespace prefix
     * @param qname        an element's qualified name (including any namespace prefix)
     */
    public void endElement(String namespaceURI, String localName, String qname) {
        // The entry at the old depth is kept; the next startElement at that depth overwrites it.
        depth = new Integer(depth.intValue() - 1);
    }

    /**
     * Character content in the document is represented by a single
     * "text" text node.
     * <p/>
     * A new text node is appended only if the last child of the current
     * element is not already a text node, so consecutive chunks of
     * characters yield a single node.
     *
     * @param ch
     * @param start
     * @param length
     */

    public void characters(char[ ] ch, int start, int length) {
        // Whitespace between elements is also reported here, so it too adds a "text" node.
        Element parentElement = (Element) rightMostElements.get(depth);
        if (!parentElement.hasChildNodes() || parentElement.getLastChild().getNodeType() != Node.TEXT_NODE)
            parentElement.appendChild(schemaDoc.createTextNode("text"));
    }//endcharacters

    /**
     * Returns the Element whose name matches the passed in String in the given NodeList (or null if none exists)
     *
     * @param elementName
     * @param nodelist
     * @return
     */
    private static Element elementExistsInNodeList(String elementName, NodeList nodelist) {
        for (int j = 0; j < nodelist.getLength(); j++) {
            if (nodelist.item(j).getNodeName().equals(elementName)) {
                // Returns the first match; text nodes are named "#text" and never match an element
                // name.
                return (Element) nodelist.item(j);
            }
        }
        return null;
    }

}
