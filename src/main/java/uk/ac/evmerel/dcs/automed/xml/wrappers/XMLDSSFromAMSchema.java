/*
 * Builds an XMLDSS DOM document from an AutoMed schema in three passes. First it creates one
 * element per xmlElement schema object, keyed by the short name cut from its scheme and carrying
 * its attributes. Then it sorts the xmlNestList objects by the number in their first scheme item
 * and nests each child element under its parent. Finally it appends every element never named as a
 * child to the document itself. The document and both lookup tables are static fields that each
 * call to getXMLDSSFromAMSchema resets before filling them.
 */
package uk.ac.evmerel.dcs.automed.xml.wrappers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Logger;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import uk.ac.evmerel.dcs.automed.qproc.QProcLogger;
import uk.ac.evmerel.dcs.automed.xml.XMLException;
import uk.ac.evmerel.dcs.automed.xml.utilities.PrintUtility;
import uk.ac.evmerel.dcs.automed.xml.utilities.UIDUtility;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.Construct;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;

/**
 * This class generates an XMLDSS doc from an AutoMed Schema
 */

public class XMLDSSFromAMSchema {
    protected static Logger logger = QProcLogger.getLogger();

    /**
     * The document under construction; a new instance is made on every call and returned.
     */
    private static DocumentImpl xmldssDoc;
    /**
     * Short name of each xmlElement, the text between its last '<' and first '>', mapped to the
     * Element created for it.
     */
    private static HashMap elements;
    /**
     * Short names that appear as the child of some nest list; elements whose names are missing
     * from it become document-level nodes.
     */
    private static HashSet notRootElements;

    /**
     * Extracts the XMLDSS from the given AutoMed schema.
     *
     * @param schema the AutoMed schema to read the XML constructs from
     * @return the derived XMLDSS document
     * @throws XMLException
     * @throws uk.ac.ic.doc.automed.NotFoundException
     */
    public static Document getXMLDSSFromAMSchema(Schema schema) throws XMLException, NotFoundException {
        // Reset first so that elements and names from a previous call cannot leak into this
        // result.
        xmldssDoc = new DocumentImpl();
        elements = new HashMap();
        notRootElements = new HashSet();

        // The constructs are compared with == below, so a schema object matches only if
        // getConstruct returns these same instances.
        Model xmlModel = Model.getModel("xml");
        Construct xmlElement = xmlModel.getConstruct("xmlElement");
        Construct xmlAttribute = xmlModel.getConstruct("xmlAttribute");
        Construct xmlNestList = xmlModel.getConstruct("xmlNestList");

        SchemaObject[] schemaObjects = schema.getSchemaObjects();
        //first create all elements,
        //so that genuine references to them can be added
        for (int i = 0; i < schemaObjects.length; i++) {
            SchemaObject obj = schemaObjects[ i ];
            if (obj.getConstruct() == xmlElement) {
                String short_name = obj.getSchemeNamesString();
                // For "<<book>>", lastIndexOf('<')+1 points just after the second '<' and
                // indexOf('>') at the first '>', giving "book"; a string with no '>' makes
                // substring throw.
                short_name = short_name.substring(short_name.lastIndexOf('<') + 1, short_name.indexOf('>'));
                String elName = UIDUtility.getElementName(short_name);

                Element xmldssElement = xmldssDoc.createElement(elName);
                // The DOM name comes from UIDUtility, while AutoMedID keeps the short name that is
                // also the map key.
                xmldssElement.setAttribute("AutoMedID", short_name);
                elements.put(short_name, xmldssElement);

                //attach attributes
                SchemaObject[] depObjs = obj.getDependentSchemaObjects();
                for (int k = 0; k < depObjs.length; k++) {
                    SchemaObject dep_obj = depObjs[ k ];
                    if (dep_obj.getConstruct() == xmlAttribute) {
                        String attrName = dep_obj.getSchemeNamesString();
                        // Takes the text between the first ',' and the first '>', so
                        // "<<book,title>>" yields "title"; a repeated name overwrites the earlier
                        // attribute.
                        attrName = attrName.substring(attrName.indexOf(',') + 1, attrName.indexOf('>'));
                        xmldssElement.setAttribute(attrName, "text");
                    }
                }
            }
        }

        LinkedList nestedLists = new LinkedList();
        for (int i = 0; i < schemaObjects.length; i++)
            if (schemaObjects[ i ].getConstruct() == xmlNestList)
                nestedLists.add(schemaObjects[ i ]);
        int nestedSize = nestedLists.size();
        // Bubble sort on the integer parsed from the first scheme-definition item, ascending, with
        // equal values keeping their order; for 3,1,2 the first pass gives 1,3,2 and then 1,2,3. A
        // non-numeric item throws NumberFormatException.
        for (int i = 0; i < nestedSize - 1; i++)
            for (int j = 0; j < nestedSize - 1; j++) {
                Integer list1 = new Integer(((SchemaObject) nestedLists.get(j)).getSchemeDefinition()[ 0 ].toString());
                Integer list2 = new Integer(((SchemaObject) nestedLists.get(j + 1)).getSchemeDefinition()[ 0 ].toString());
                int firsttraversed = list1.intValue();
                int secondtraversed = list2.intValue();
                if (firsttraversed > secondtraversed) {
                    swap(nestedLists, j);
                }
            }
        // Lists are applied in sorted order, so siblings end up in the document in that numeric
        // order.
        for (int i = 0; i < nestedLists.size(); i++) {
            SchemaObject nextList = (SchemaObject) nestedLists.get(i);
            // Referenced object 0 is the parent and object 1 is the child; both names are cut out
            // the same way as at the element pass.
            String parentName = nextList.getReferencedSchemaObjects()[ 0 ].getSchemeNamesString();
            parentName = parentName.substring(parentName.lastIndexOf('<') + 1, parentName.indexOf('>'));
            String childName = nextList.getReferencedSchemaObjects()[ 1 ].getSchemeNamesString();
            childName = childName.substring(childName.lastIndexOf('<') + 1, childName.indexOf('>'));
            notRootElements.add(childName);

            UIDUtility.getElementName(parentName);
            // Null if the parent is not an xmlElement of this schema, which makes the calls below
            // throw NullPointerException.
            Element parentEl = (Element) elements.get(parentName);

            if (childName.equals("text")) {
                //attach as pcdata child, but only if no previous pcdata child exists
                if (!parentEl.hasChildNodes() || parentEl.getLastChild().getNodeType() != Node.TEXT_NODE)
                    parentEl.appendChild(xmldssDoc.createTextNode("text"));
            } else {
                Element childEl = (Element) elements.get(childName);
                // In DOM, appending a node that already has a parent moves it, so a child listed
                // under two parents ends up under the one processed last.
                parentEl.appendChild(childEl);
            }
        }

        logger.finest("\n[XMLDSSFromAMSchema] not roots:" + notRootElements);
        // HashMap iteration order is unspecified, so the order of multiple document-level elements
        // is not fixed.
        Iterator keys = elements.keySet().iterator();
        while (keys.hasNext()) {
            String nextName = keys.next().toString();
            if (!notRootElements.contains(nextName)) {
                logger.finest("[XMLDSSFromAMSchema] root: " + nextName);
                Element next = (Element) elements.get(nextName);
                xmldssDoc.appendChild(next);
            }
        }
        logger.finer("[XMLDSSFromAMSchema] Derived XMLDSS from AutoMed schema: \n" + PrintUtility.documentToString(xmldssDoc));
        return xmldssDoc;
    }

    /**
     * Exchanges the entries at position and position+1; the sort loop keeps position+1 within the
     * list.
     */
    private static void swap(LinkedList nestedLists, int position) {
        SchemaObject newObject = (SchemaObject) nestedLists.get(position);
        nestedLists.set(position, (SchemaObject) nestedLists.get(position + 1));
        nestedLists.set(position + 1, newObject);
    }

    public static void main(String[ ] args) {
        try {
            // Runs against the schema named testXMLDSSSFromAMSchema and prints a stack trace on a
            // lookup or XML failure.
            Document doc = getXMLDSSFromAMSchema(Schema.getSchema("testXMLDSSSFromAMSchema"));
            PrintUtility.prettyPrint(doc);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (XMLException e) {
            e.printStackTrace();
        }

    }
}
