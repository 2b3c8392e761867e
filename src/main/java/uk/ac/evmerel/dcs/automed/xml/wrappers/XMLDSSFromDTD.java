package uk.ac.evmerel.dcs.automed.xml.wrappers;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Logger;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xmlmiddleware.schemas.dtds.Attribute;
import org.xmlmiddleware.schemas.dtds.DTD;
import org.xmlmiddleware.schemas.dtds.DTDParser;
import org.xmlmiddleware.schemas.dtds.ElementType;
import org.xmlmiddleware.schemas.dtds.Group;
import org.xmlmiddleware.schemas.dtds.Particle;
import org.xmlmiddleware.schemas.dtds.Reference;

import uk.ac.evmerel.dcs.automed.qproc.QProcLogger;
import uk.ac.evmerel.dcs.automed.xml.XMLException;
import uk.ac.evmerel.dcs.automed.xml.utilities.XMLUtilities;
import uk.ac.ic.doc.automed.NotImplementedException;

/**
 * Extracts XMLDSS from a DTD file.
 */
public class XMLDSSFromDTD {
    protected static Logger logger = QProcLogger.getLogger();

    Document xmldss;

    /**
     * Any failure is printed and rethrown as XMLException.
     */
    public static Document getXMLDSSDoc(String dtdLocation, String root) throws XMLException {
        try {
            DTD dtd = preProcessing(dtdLocation);
            Document doc = generateXMLDSS(dtd, root);
            return doc;
        } catch (Exception e) {
            e.printStackTrace();
            throw new XMLException("Unable to extract XMLDSS from accompanying DTD.", e);
        }
    }

    private static DTD preProcessing(String dtdLocation) throws XMLException {
        try {
            URL dtdURL = new URL(dtdLocation);
            DataInputStream dis = new DataInputStream(dtdURL.openStream());
            InputSource is2 = new InputSource(dis);

            DTDParser dtdParser = new DTDParser();
            // Parses the file as a DTD external subset.
            DTD dtd = dtdParser.parseExternalSubset(is2, null);
            dis.close();
            return dtd;
        } catch (Exception e) {
            throw new XMLException("Unable to generate XMLDSS from DTD.", e);
        }
    }

    private static Document generateXMLDSS(DTD dtd, String root) throws IOException, XMLException {

        // The DOM already has root as its document element; the root's attributes and content are
        // attached to it below.
        Document xmldssDoc = XMLUtilities.getEmptyDOM(root);

        Enumeration elementTypes = dtd.elementTypes.elements();
        //mark root element
        boolean foundRoot = false;
        ElementType rootType = null;
        // Picks the element type whose qualified name equals root.
        while (elementTypes.hasMoreElements() && !foundRoot) {
            ElementType next = (ElementType) elementTypes.nextElement();
            if (next.name.getQualifiedName().equals(root)) {
                rootType = next;
            }
        }
        // Unchecked, but getXMLDSSDoc wraps it in XMLException.
        if (rootType == null) throw new RuntimeException("Root not found.");
        logger.fine("[XMLDSSFromDTD] Root: " + root);

        // The root gets no AutoMedCardinality attribute, unlike nested elements.
        processAttributes(xmldssDoc, rootType.attributes, xmldssDoc.getDocumentElement());
        processElementContent(xmldssDoc, rootType.content, rootType.children, xmldssDoc.getDocumentElement());

        return xmldssDoc;
    }

    //basically, an element type is an element, but character content
    //is represented by a "PCData" text node, also created here
    private static Node processElementType(Document doc, ElementType eltype, String repetitionCharacter, Node parent) throws XMLException {
        logger.fine("[XMLDSSFromDTD] Processing element type for " + parent.getNodeName());
        // Uses the local name, so any namespace prefix is dropped.
        Node elnode = doc.createElement(eltype.name.getLocalName());
        parent.appendChild(elnode);
        //set cardinality of element
        Attr card = doc.createAttribute("AutoMedCardinality");
        // For example "+" gives "DTD_+". An element missing from the repeat info gives "DTD_null".
        card.setNodeValue("DTD_" + repetitionCharacter);
        elnode.getAttributes().setNamedItem(card);

        processAttributes(doc, eltype.attributes, elnode);

        // Content type 2 fails the whole extraction. Any unlisted type leaves the element with
        // attributes only.
        switch (eltype.contentType) {
            case 2: // 'any' content
                throw new NotImplementedException("No support for 'any' DTD content yet. Element: " + elnode.getNodeName());
            case 3: // pcdata content
                //pcdata content is represented by a single text node "PCData"
                elnode.appendChild(doc.createTextNode("PCData"));
                break;
            case 5: // element content
                processElementContent(doc, eltype.content, eltype.children, elnode);
                break;
            case 4: // mixed content
                processMixedContent(doc, eltype.content, eltype.children, elnode);
                break;
            default:
                //needn't process further, as already dealt with attributes
                break;
        }
        return elnode;
    }

    private static void processAttributes(Document doc, Hashtable attrs, Node elnode) {
        logger.fine("[XMLDSSFromDTD] Processing attributes of element " + elnode.getNodeName());
        //attributes are set as properties of the element - we do not create separate
        //nodes for them
        Enumeration attrEnum = attrs.elements();
        while (attrEnum.hasMoreElements()) {
            addAttrProperty(doc, (Attribute) attrEnum.nextElement(), elnode);
        }
    }

    private static void addAttrProperty(Document doc, Attribute attr, Node elnode) {
        logger.fine("[XMLDSSFromDTD]      Adding attribute " + attr.name.getLocalName() + " for element " + elnode.getNodeName());
        String value = "";
        // Maps the parser's codes 0 to 4 to labels. Code 4 carries the default, for example
        // "default=yes". Any other code aborts.
        if (attr.required == 3) value = "FIXED";
        else if (attr.required == 2) value = "OPTIONAL";
        else if (attr.required == 1) value = "REQUIRED";
        else if (attr.required == 0) value = "UNKNOWN";
        else if (attr.required == 4) value = "default=" + attr.defaultValue;
        else
            throw new RuntimeException("Unexpected type of DTD attribute: " + attr.required);

        Attr newAttr = doc.createAttribute(attr.name.getLocalName());
        newAttr.setNodeValue(value);
        // setNamedItem replaces an existing attribute of the same name.
        elnode.getAttributes().setNamedItem(newAttr);
    }

    //for element content, content model specifies how sequences etc. must be treated
    //however, this is irrelevant for our purposes - correct element names
    //for the DTD need only be mapped to parent node
    private static void processElementContent(Document doc, Group content, Hashtable children, Node parent) throws XMLException {
        logger.fine("[XMLDSSFromDTD] Processing element content of " + parent.getNodeName());
        Hashtable repeatInfo = new Hashtable();
        // The group's own flags seed the inheritance for all nested particles.
        setRepeatInfo(repeatInfo, content, content.isRepeatable, content.isRequired);
        Enumeration childEnum = children.elements();
        while (childEnum.hasMoreElements()) {
            ElementType eltype = (ElementType) childEnum.nextElement();
            // Order comes from the children Hashtable, not from the DTD content model.
            processElementType(doc, eltype, (String) repeatInfo.get(eltype.name), parent);

        }
    }

    private static void processMixedContent(Document doc, Group content, Hashtable children, Node parent) throws XMLException {
        logger.fine("[XMLDSSFromDTD] Processing mixed content of " + parent.getNodeName());
        Hashtable repeatInfo = new Hashtable();
        setRepeatInfo(repeatInfo, content, content.isRepeatable, content.isRequired);
        Enumeration childEnum = children.elements();
        while (childEnum.hasMoreElements()) {
            //only append one pcdata location between consecutive non-pcdata elements
            //thus, mixed content elements have three kinds of children:
            //-non-pcdata instances
            //-a single pcdata instance for each pair of consecutive non-pcdata instances
            //-a pcdata instance at front and end
            parent.appendChild(doc.createTextNode("PCData"));

            ElementType eltype = (ElementType) childEnum.nextElement();
            processElementType(doc, eltype, (String) repeatInfo.get(eltype.name), parent);
        }
        parent.appendChild(doc.createTextNode("PCData"));
    }

    //records the cardinality character of every element referenced in the subtree,
    //inheriting repeatability and requiredness from the enclosing groups
    private static void setRepeatInfo(Hashtable repeatInfo, Group subTree, boolean outerRepeatable, boolean outerRequired) {
        for (int i = 0; i < subTree.members.size(); i++) {
            Particle child = (Particle) subTree.members.elementAt(i);
            // Repeatability is OR-ed and requiredness AND-ed down the tree. Inside a required repeatable group, a required child gets "+".
            // If an element is referenced twice, the later reference overwrites the earlier one.
            boolean repeatable = outerRepeatable || child.isRepeatable;
            boolean required = outerRequired && child.isRequired;
            if (child.type == 1) { // element reference
                ElementType elType = ((Reference) child).elementType;
                if (repeatable && required) {
                    repeatInfo.put(elType.name, "+");
                } else if (repeatable) {
                    repeatInfo.put(elType.name, "*");
                } else if (required) {
                    repeatInfo.put(elType.name, "-");
                } else {
                    repeatInfo.put(elType.name, "?");
                }
            } else if (child.type == 2 || child.type == 3) { // nested group
                setRepeatInfo(repeatInfo, (Group) child, repeatable, required);
            } else
                throw new RuntimeException("DTD parser misprogrammed.");
        }
    }

}
