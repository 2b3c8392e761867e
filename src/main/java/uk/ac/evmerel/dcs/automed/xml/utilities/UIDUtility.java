package uk.ac.evmerel.dcs.automed.xml.utilities;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.logging.Logger;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

import uk.ac.evmerel.dcs.automed.qproc.QProcLogger;
import uk.ac.evmerel.dcs.automed.xml.XMLException;
import uk.ac.ic.doc.automed.reps.Construct;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.util.Debugger;

public class UIDUtility {
    
    protected static Logger logger = QProcLogger.getLogger(); 
    
    /** constants for constructing and analysing schema object UIDs */
    public static final char separator1 = '$';
    public static final char separator2 = '_';
    public static final char separator3 = '&';
    
    /**
     * Renames every xmlElement object to the given name followed by the part of its old name
     * starting at '$'. The schema is then renamed. For a scheme string "<<person$2>>" and name
     * "ds", the text between the last '<' and the first '>' is "person$2", so the new name is
     * "ds$2".
     */
    public static Schema changeSchemaUIDs(Schema schema, String name) throws XMLException
    {
        try
        {
            Construct xmlElementConstruct = 
                Model.getModel("xml")
                    .getConstruct("xmlElement");
            SchemaObject[] elementObjects = schema.getSchemaObjects();
            for(int i = 0; i < elementObjects.length; i++)
            {
                if(elementObjects[i].getConstruct() == xmlElementConstruct)
                {
                    String oldUid = elementObjects[i].getSchemeNamesString();
                    String oldName = oldUid.substring(oldUid.lastIndexOf('<') + 1,
                            oldUid.indexOf('>'));
                    // The old name must contain '$'. Otherwise substring(-1) throws, and the catch
                    // below reports that as an XMLException.
                    String newName = name + oldName.substring(oldName.indexOf(UIDUtility.separator1));
                    // Each rename returns a new schema, and the next iteration builds on it.
                    schema = schema.applyRenameTransformation(elementObjects[i], new Object[]{newName});
                    logger.fine("Renamed " + oldName + " to " + newName);
                }
            }
            schema.setName(name);
            return schema;
        }
        catch(Exception ex)
        {
            throw new XMLException("Could not change schema UIDs!", ex);
        }
    }
    
    /**
     * Removes AutoMedID from every element of the document returned by duplicateDOM. The DOM
     * implementation must support DocumentTraversal.
     */
    public static Document stripUIDs(Document doc)
    {
        Document clone = XMLUtilities.duplicateDOM(doc);
        
        DocumentTraversal dt = (DocumentTraversal) clone;
        TreeWalker tw = 
            dt.createTreeWalker(clone, NodeFilter.SHOW_ELEMENT, null, false);
        tw.getRoot();
        Node node = null;
        // The walker is rooted at the Document node, so the first nextNode() is the document
        // element.
        while((node = tw.nextNode()) != null)
        {
            ((Element)node).removeAttribute("AutoMedID");
        }
        return clone;
    }    
    
    /**
     * Determines from its UID whether this nest object is an attribute: the UID
     * contains no '$' separator and is not a PCData, CData or text UID.
     * @return true if it is
     */
    public static boolean isAttribute(String nestUid)
    {
        // Examples: "id" is an attribute, while "person$2" and "PCData" are not.
        if (nestUid.indexOf(UIDUtility.separator1) == -1 &&
                !UIDUtility.isPCDataUID(nestUid) && !UIDUtility.isCDataUID(nestUid)
                && !UIDUtility.isTextUID(nestUid))
            return true;
        else return false;
    }

    /**
     * Determines whether this nest object represents PCData by its UID.
     * @return true if it is.
     */
    public static boolean isPCDataUID(String uid)
    {
        if(uid.equals("PCData"))
            return true;
        else return false;
    }

    /**
     * Determines whether this nest object represents CData by its UID.
     * @return true if it is.
     */
    public static boolean isCDataUID(String uid)
    {
        if(uid.equals("CData"))
            return true;
        else return false;
    }
    
    public static boolean isTextUID(String uid) {
        if(uid.equals("text"))
            return true;
        else return false;
    }

    /**
     * Checks the nest list UID for a ",PCData" entry.
     * @return true if no such entry is present
     */
    public static boolean isPCDataNestListUID(String uid)
    {
        if(uid.indexOf(",PCData") == -1)
            return true;
        else return false;
    }
    /**
     * Checks the nest list UID for a ",CData" entry.
     * @return true if no such entry is present
     */
    public static boolean isCDataNestListUID(String uid)
    {
        if(uid.indexOf(",CData") == -1)
            return true;
        else return false;
    }
    
    public static boolean isTextNestListUID(String uid) {
        if(uid.indexOf(",text") == -1)
            return true;
        else return false;
    }
    

    /**
     * @return the element part of the AutoMed ID. For example, for &lt;person$2&gt; it
     * returns person. For attributes, it returns the entire name.
     */
    public static String getElementName(String uid)
    {
        // Examples: "person$2" gives "person", and "id" gives "id".
        int separatorIndex = uid.indexOf(UIDUtility.separator1);
        if (separatorIndex == -1)
            return uid;
        return uid.substring(0, separatorIndex);
    }
    
    public static String getAutoMedID(Node node)
    {
        if(node.getNodeName().equals("#document"))
        {
            return "#document";
        }
        // Any non-document node must be an Element, or the cast fails. An element without the
        // attribute yields an empty string.
        return((Element)node).getAttribute("AutoMedID");
    }
    
    /**
     * @param cid			A valid construct ID.
     * @param instCount		The instance count.
     * @param numbering		The numbering.
     * @return				A combined String containing all the arguments.
     */
    public static String getInstUID(String cid, long instCount, long numbering)
    {
        // Example: cid "person$2", count 3 and numbering 1 give "person$2_3&1".
        return cid + '_' + instCount + '&' + numbering;
    }
    
    /**
     * Quotes a value as an XPath 1.0 string literal.
     */
    private static String toXPathLiteral(String value)
    {
        // XPath 1.0 literals have no escape character. A value holding both quote kinds is
        // therefore rebuilt with concat, so a'b"c becomes concat('a', "'", 'b"c'). The -1 limit
        // keeps empty parts, so a trailing quote still yields a final ''.
        String text = String.valueOf(value);
        if (text.indexOf('\'') == -1)
            return "'" + text + "'";
        if (text.indexOf('"') == -1)
            return "\"" + text + "\"";
        String[] parts = text.split("'", -1);
        StringBuffer literal = new StringBuffer("concat(");
        for (int i = 0; i < parts.length; i++)
        {
            if (i > 0)
                literal.append(", \"'\", ");
            literal.append('\'').append(parts[i]).append('\'');
        }
        return literal.append(')').toString();
    }
    
    public static Node getElementByUID(Document doc, String uid)
    {
        NodeList nl = null;
        try
        {
            nl = XPathAPI.eval(doc, "//*[@AutoMedID=" + toXPathLiteral(uid) + "]").nodelist();
        }
        catch(TransformerException ex)
        {
            ex.printStackTrace();
        }
        
        // UIDs are treated as unique. One match is returned, none gives null (with a dump only at
        // debug level 10), and several abort with a RuntimeException.
        if(nl.getLength() == 1)
        {
            return nl.item(0);
        }
        else if(nl.getLength() == 0)
        {
            if (Debugger.atDebugLevel(10)) {
                logger.fine("Not found: " + "//*[@AutoMedID='" 
                               + uid + "']" + ". Snapshot items: " + nl.getLength());
                PrintUtility.prettyPrint(doc, "Not found: " + uid);
            }
            return null;
        }
        else
        {
            PrintUtility.prettyPrint(doc, "Found more than expected: " + uid + ". Snapshot items: " + nl.getLength());
            throw new RuntimeException("Cannot continue.");
        }
    }
    
    public static Element getElementByCID(Document doc, String uid)
    {
        NodeList nl = null;
        try
        {
            nl = XPathAPI.eval(doc, "//*[@AutoMedID=" + toXPathLiteral(uid) + "]").nodelist();
        }
        catch (TransformerException ex)
        {
            ex.printStackTrace();
        }        
        if(nl.getLength() == 1)
        {
            return (Element) nl.item(0);
        }
        else if(nl.getLength() == 0)
        {
            // Unlike getElementByUID, a miss always logs and dumps the whole document.
            logger.fine("Not found: " + "//*[@AutoMedID='" 
                           + uid + "']" + ". Snapshot items: " + nl.getLength());
            PrintUtility.prettyPrint(doc, "Not found: " + uid);
            return null;
        }
        else
        {
            PrintUtility.prettyPrint(doc, "Found more than expected: " + uid + ". "
                    + "Snapshot items: " + nl.getLength());
            throw new RuntimeException("Can't continue.");
        }
    }
    
    /**
     * Parses xPathList, substituting document UIDs with document URIs. Generates 
     * pathways from this substituted xPathList.
     * @param dsName	The name of the data source.
     * @param xPathList The original XPath list.
     * @param uriMap	The map containing key:docID -> value:URI/XPath.
     * @param doc		The document to query for the path list.
     * @return		The list of pathways.
     */
    public static LinkedList generatorsFromXPath(String dsName, String xPathList,
            HashMap uriMap, Document doc) throws Exception
    {
        // first replace the $xxxx element with the corresponding document URI
        LinkedList opList = new LinkedList();
        // Each "$id" up to the next '/' is a key into uriMap, '$' included. A missing key throws,
        // and so does a '$' with no '/' after it. The loop runs until no '$' remains, including
        // any brought in by the substituted value.
        while(xPathList.indexOf('$') != -1)
        {
            String subString = xPathList.substring(xPathList.indexOf('$'));
            // this is the element to replace with the URI
            String docUID = subString.substring(0, subString.indexOf('/'));
            // now replace with the value
            String docURI = uriMap.get(docUID).toString();
            if(docURI.indexOf("doc(") == -1)
            {
                // its a doc uri without any doc( ) wrapper and the rest of the xpath
                String newSubString = xPathList.substring(1);
                newSubString = newSubString.substring(newSubString.indexOf('/'));
                xPathList = (docURI + newSubString);
            }
            else
            {
                // its enclosed by doc( ) and xpath following
                xPathList = xPathList.substring(docUID.length() + 1);
            }
        }
        
        NodeList nl = null;
        String uid = null;
        try
        {
            nl = XPathAPI.eval(doc, xPathList).nodelist();
            for(int i = 0; i < nl.getLength(); i++)
            {
                Node item = nl.item(i);
                if(item.getNodeType() == Node.ELEMENT_NODE)
                {
                    uid = ((Element)item).getAttribute("AutoMedID");
                    // Example for dsName "S": an element with UID "person$2" gives
                    // "S<-<<person$2>>".
                    opList.add(dsName + "<-<<" +
                            uid + ">>");
                }
                else if (item.getNodeType() == Node.TEXT_NODE)
                {
                    // path is of form
                    // {dsName,dsNameAMXMLText}<-<<elementUID,text>>
                    uid = ((Element)item.getParentNode()).getAttribute("AutoMedID");
                    // Example: text under that element gives "{S,SAMXMLText}<-<<person$2,text>>".
                    opList.add("{" + dsName + "," + dsName + "AMXMLText}" + "<-<<" + uid + "," + 
                            "text" + ">>");
                }
                else if (item.getNodeType() == Node.ATTRIBUTE_NODE)
                {
                    uid = ((Attr)item).getOwnerElement().getAttribute("AutoMedID");
                    // Example: its attribute "id" gives "{S,SAMXMLAttText}<-<<person$2,id>>".
                    opList.add("{" + dsName + "," + dsName + "AMXMLAttText}" + "<-<<" + uid + "," + 
                            nl.item(i).getNodeName() + ">>");
                }
                else
                    throw new XMLException("Unexpected node type: " + item.getNodeType());
            }
        }
        catch(TransformerException ex)
        {
            // The message shows the path after all substitutions.
            throw new RuntimeException("Cannot get UID from XPath: " + xPathList, ex);
        }
        return opList;
    }    
}
