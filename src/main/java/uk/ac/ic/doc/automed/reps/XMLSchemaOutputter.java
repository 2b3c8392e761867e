/*
 * Turns the schema model held by a Document into XML Schema text, built by appending to one shared
 * string. Each output call resets that string and runs processRoot, which writes the preamble and
 * processing instruction, then the complex types, then the root element. While the complex types,
 * their elements and their attributes are written, key and keyref XPathSelector entries are
 * gathered into two lists. processRoot writes those lists inside the root element afterwards, so
 * the types must be processed before the root's key loops run. createSelector searches the type
 * tree from the root's type to build each selector path.
 */
package uk.ac.ic.doc.automed.reps;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import uk.ac.ic.doc.automed.wrappers.xsdomobject.Attribute;
import uk.ac.ic.doc.automed.wrappers.xsdomobject.ComplexType;
import uk.ac.ic.doc.automed.wrappers.xsdomobject.Document;
import uk.ac.ic.doc.automed.wrappers.xsdomobject.Element;
import uk.ac.ic.doc.automed.xmlschema.output.XPathSelector;

public class XMLSchemaOutputter
{
    static final String preamble        = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n";
    /**
     * endBracket and endBracketNoCR close a quoted attribute value and its start tag, while
     * endBracketAndElement closes a self-closing tag.
     */
    static final String endBracket      = "\">\n";
    static final String endBracketNoCR  = "\">";
    static final String endBracketAndElement = "\"/>\n";
    static final String startAttribute  = "<xsd:attribute name = \"";
    static final String endAttribute    = "</xsd:attribute>\n"; 
    static final String startElement    = "<xsd:element name = \"";
    static final String endElement      = "</xsd:element>\n"; 
    static final String maxOccurs       = " maxOccurs=\"";
    static final String minOccurs       = " minOccurs=\"";
    static final String startComplexType = "<xsd:complexType name = \"";
    static final String startComplexTypeNoName = "<xsd:complexType>\n";
    static final String endComplexType  = "</xsd:complexType>\n";
    static final String startSequence   = "<xsd:sequence>\n";
    static final String endSequence     = "</xsd:sequence>\n";
    static final String startKey        = "<xsd:key name = \"";
    static final String startKeyRef     = "<xsd:keyref name = \"";
    static final String refer           = "\" refer = \"";
    static final String endKey          = "</xsd:key>\n"; 
    static final String endKeyRef       = "</xsd:keyref>\n"; 
    static final String startSelector   = "<xsd:selector xpath=\"";
    static final String startField      = "<xsd:field xpath=\"";
    /**
     * Both key names and keyref refer values use this prefix, so a keyref to "id" refers to the
     * key named "unique_id".
     */
    static final String keyPrefix       = "unique_";
    static final String keyRefPrefix    = "ref_";
    static final String endSchema       = "</xsd:schema>";
    
    /**
     * outputString is the shared buffer that every process method appends to, and the two selector
     * lists collect key and keyref entries for processRoot.
     */
    private FileWriter out;
    private String outputString = null;
    private ArrayList XPathKeySelectors = null;
    private ArrayList XPathKeyRefSelectors = null;
    
    private Document doc = null;
    
    /**
     * Nothing is generated here; output reads the document each time it is called.
     */
    public XMLSchemaOutputter(Document doc)
    {
        this.doc = doc;
    }
    
    /**
     * processes the root of the tree and generates a schema according to
     * XMLSchema specifications
     */
    private String processRoot()
    {
        // process primary key & foreign key selectors
        XPathKeySelectors    = new ArrayList();
        // The lists are rebuilt on each call, so a second output call does not repeat earlier key
        // entries.
        XPathKeyRefSelectors = new ArrayList();
                
        // process processing instructions
        String pi = doc.getPI();
        // This assignment replaces any earlier content, and the PI text is copied as it is after
        // the XML declaration.
        outputString = preamble + pi;
        
        // process root's all complex types
        ArrayList rootTypes = doc.getRootTypes();
        // This step has to come before the key loops below, because processing the types is what
        // fills both selector lists.
        if (!rootTypes.isEmpty())
            processComplexType(rootTypes);

        Element root = doc.getRoot();

        // start root element
        outputString += startElement + root.getName() + "\" type = \"" + 
                        root.getType() + endBracket;
        
        // process selectors
        // construct keys and keyRefs selectors
        int size = XPathKeySelectors.size();
        for (int i = 0;i < XPathKeySelectors.size();i++)
        {
            XPathSelector selector1 = (XPathSelector) XPathKeySelectors.get(i);
            // For example, path "Root/Person" with field "id" gives key unique_id, selector
            // .//Root/Person and field @id.
            String selector = ".//" + selector1.getSelector();
            String field    = "@"   + selector1.getField();
            outputString += startKey + keyPrefix + selector1.getField() + 
                            endBracket;
            outputString += startSelector + selector + endBracketAndElement;
            outputString += startField    + field    + endBracketAndElement;
            outputString += endKey;
        }
        for (int i = 0;i < XPathKeyRefSelectors.size();i++)
        {
            XPathSelector selector1 = (XPathSelector)XPathKeyRefSelectors.get(i);
            String selector = ".//" + selector1.getSelector();
            String field    = "@"   + selector1.getField();
            // getRefers already holds the keyPrefix form set when the entry was created, so it
            // names a key built by the loop above.
            outputString += startKeyRef + keyRefPrefix + selector1.getField() + 
                            refer + selector1.getRefers() + endBracket;
            outputString += startSelector + selector + endBracketAndElement;
            outputString += startField    + field    + endBracketAndElement;
            outputString += endKeyRef;
        }                
        
        // end root element
        outputString += endElement;
        
        // end schema tag
        outputString += endSchema;
        // The finished text ends with the closing schema tag and is also left in outputString.
        return outputString;
    }
    
    /**
     * processes complex types starting at the root
     */
    private void processComplexType(ArrayList list)    
    {
        ComplexType seqChoice = null;
        Attribute   attribute = null;
        
        for (int i = 0;i < list.size();i++)
        {
            ComplexType type = (ComplexType) list.get(i);
            // Each type becomes a named complexType whose child elements sit in a sequence, with
            // its attributes written after that sequence.
            outputString   += startComplexType + type.getType() + endBracket;            
            
            ArrayList children           = type.getChildren();
            ArrayList childAttributes    = type.getChildAttributes();
            outputString += startSequence;

            if (children != null)      // null when complexType has no children
                for (int j = 0;j < children.size();j++)
                {
                    Element child = (Element) children.get(j);
                    processElement(type, child);
                }
                   
            outputString += endSequence;
            // A null attribute list is skipped, just as a null child list is.
            if (childAttributes != null)
                for (int j = 0;j < childAttributes.size();j++)
                {
                    Attribute attr = (Attribute) childAttributes.get(j);
                    processAttribute(attr);
                }  
            outputString += endComplexType;          
            // A primary key becomes a key whose selector is the type path from the root's type
            // down to the type that declares the key attribute.
            if (type.getPrimaryKey() != null)    
            {
                // create selector and add it to Array list 
                String selectPath = createSelector(
                    doc.getRootType(doc.getRoot().getType()),
                    ((Attribute)type.getPrimaryKey()).getName(),
                         "" );
                // This drops the trailing slash, so "Root/Person/" becomes "Root/Person"; an empty
                // path stays empty and gives the selector ".//".
                if (selectPath!=null && selectPath.length() > 0)
                selectPath = selectPath.substring(0, selectPath.length()-1);
                String field = ((Attribute)type.getPrimaryKey()).getName();
                XPathSelector xpse = new XPathSelector(selectPath,field);
                XPathKeySelectors.add(xpse);                
            }            
        }
    }
    
    /**
     *  Builds the type path from pathStart down to the complex type that
     *  holds the given attribute; returns "" when it is not found
     */
     private String createSelector(ComplexType pathStart, 
                                   String attribute, String path)
     {
        ArrayList children = new ArrayList();
        ArrayList attributes = new ArrayList();
        String currentPath = "";
        String returnPath = "";
   
        // Each level adds its type's name and a slash, so the paths returned always end in "/".
        currentPath = path + pathStart.getName() + "/";
        children    = pathStart.getChildren();
        attributes  = pathStart.getChildAttributes();
        // A match at this level returns at once, without searching the children.
        for (int i = 0;i < attributes.size();i++)
            if ( ((Attribute)attributes.get(i)).getName().equals(attribute) )
            return currentPath;
    
        for (int i = 0; i<children.size(); i++)
        {
         String thisType = ((Element)children.get(i)).getType();
         // Only children whose type resolves to a root type are searched; for Root->Person with
         // "id" on Person, the result is "Root/Person/".
         if (doc.getRootType(thisType)!=null)
         {
         String childPath = createSelector(doc.getRootType(thisType),
                                      attribute, currentPath );
         // Only a child branch that finds the attribute gives a path, which keeps this level's
         // prefix; the last such branch decides.
         if (!childPath.equals("")) returnPath = childPath;
        }
    } 
    // The result is "" when neither this type nor any child branch declares the attribute.
    return returnPath;        
     }
    
    /**
     *  Processes attributes
     */
    private void processAttribute(Attribute attribute)
    {
        String selectPath, field;
    
        // For a keyref attribute, the selector path is found from the root's type in the same way
        // as for keys, and the refer value gets keyPrefix.
        if (attribute.getKeyRef()!=null)
        {
            selectPath = createSelector(
                    doc.getRootType(doc.getRoot().getType()),
                        attribute.getName(), "" );       
            if (selectPath!=null && selectPath.length() > 0)
            selectPath = selectPath.substring(0, selectPath.length()-1);             
            field = attribute.getName();
            XPathSelector xpse = new XPathSelector(selectPath, field,
                    keyPrefix + attribute.getKeyRef());
            XPathKeyRefSelectors.add(xpse);
        }
        
        String type = attribute.getType();
        // The attribute is written with a start tag and a separate end tag, not as a self-closing
        // tag.
        outputString += startAttribute + attribute.getName() + 
                        "\" type = \"" + type + endBracketNoCR;
        outputString += endAttribute;
    }
    
    /**
     *    process element node
     */
    private void processElement(ComplexType parent, Element node)
    {
        String field, selectPath;
        String name = node.getName();
            
        if (node.getKeyRef()!=null)
        {
            // Unlike attribute keyrefs, an element's selector is only its parent type's name; for
            // example, parent Person with child dept and keyRef deptId gives .//Person, @dept and
            // refer unique_deptId.
            selectPath = parent.getName();
            field = name;
            XPathSelector xpse = new XPathSelector(selectPath, field,
                      keyPrefix + node.getKeyRef()); 
            /* "unique_" added to refer to the keys and not to the node
                   names */
            XPathKeyRefSelectors.add(xpse);
        }    
        
        outputString += startElement + name.substring("".length());
        // Each optional part begins by closing the previous quoted value, so with no type and
        // default occurrences, endBracketNoCR closes the name quote.
        if (node.getType() != null)    // to deal with elements w/ no children
        {
            String type = node.getType();
            outputString += "\"" + " type = \"" + type;
        }
        // minOccurs is written only when it differs from the default of 1.
        if (node.getMinOccurs() != 1)
            outputString += "\"" + minOccurs + node.getMinOccurs();
        // getMaxOccurs is a flag: when true the element is marked unbounded, and otherwise
        // maxOccurs is left out.
        if (node.getMaxOccurs())
            outputString += "\" " + maxOccurs + "unbounded";
        outputString += endBracketNoCR;
        outputString += endElement;
    } 
    
    public void output(String fileName) throws IOException
    {
        // The whole schema is built in memory before anything is written, and the file is created
        // or overwritten.
        out = new FileWriter(new File(fileName));
        outputString = "";
        // process the root
        outputString = processRoot();
        out.write(outputString);
        out.flush();         
        out.close();
    }

    public String output()
    {
        // Unlike output(String), this returns the schema text without writing any file.
        outputString = "";
        // process the root
        outputString = processRoot();
        return outputString;        
    }
}
