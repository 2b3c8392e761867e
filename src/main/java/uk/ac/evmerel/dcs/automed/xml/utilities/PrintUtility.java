package uk.ac.evmerel.dcs.automed.xml.utilities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import uk.ac.evmerel.dcs.automed.xml.XMLException;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * A class for printing Documents and nodes
 */
public class PrintUtility
{
    /**
     * Width of the rule drawn by banner() and title(); title() lays its text out to match this
     * width.
     */
    private static int bannerWidth = 90;
    
    /**
     * Writes the document with no XML declaration. Any failure is printed to stderr and swallowed,
     * so the caller is never told whether the file was written.
     */
    public static void printDocument (Document xmlDoc, File file) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty ("omit-xml-declaration", "yes");
            DOMSource source = new DOMSource (xmlDoc);
            FileWriter out = new FileWriter (file);
            try {
                transformer.transform (source, new StreamResult (out));
            }
            finally {
                out.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Serialises the document without an XML declaration. Returns null after printing the stack
     * trace if serialisation fails.
     */
    public static String documentToString (Document xmlDoc) 
    {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty ("omit-xml-declaration", "yes");
            
            DOMSource source = new DOMSource (xmlDoc);
            StringWriter out = new StringWriter();
            StreamResult result = new StreamResult(out);
            transformer.transform (source, result);
            return out.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * prints the DOM document to the console in XML format
     */
    public static void printDocument(Document xmlDoc) {
        printDocument(xmlDoc, System.out);
    }
    
    /**
     * prints the DOM document to the given stream in XML format
     */
    public static void printDocument(Document xmlDoc, PrintStream out)
    {
        Transformer transformer = null;
        try
        {
            transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty("omit-xml-declaration", "yes");
            transformer.transform(new DOMSource(xmlDoc), 
                    new StreamResult(out));
            // The newline makes any following console output start on its own line.
            out.print("\n");
        }
        catch(TransformerException ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Draws a horizontal rule of the given length to the output terminal, followed by a
     * linefeed.
     * @param width	Length of the banner.
     */
    public static void banner(int width)
    {
        for(int i = 0; i < width; i++)
        {
            System.out.print("*");
        }
        System.out.println();
    }
    
    /**
     * Draws a line to the output terminal, with the given text in the middle.
     * @param text	The title text to display.
     */
    public static void title(String text)
    {
        // Worked example at width 90. A 10-char text gives tcols 80 and 37 left stars, then 3
        // spaces, the text, 3 spaces and 80-37-6 = 37 right stars, 90 in all. An 11-char text
        // gives 36 + 6 + 11 + 37 = 90. Text longer than 84 chars makes both star loops run zero
        // times, so the line is wider than the banner.
        int tcols = PrintUtility.bannerWidth - text.length();
        int leftStars = tcols/2 - 3;
        PrintUtility.banner(PrintUtility.bannerWidth);
        for(int i = 0; i < leftStars; i++)
        {
            System.out.print("*");
        }
        System.out.print("   ");
        System.out.print(text);
        System.out.print("   ");
        for(int i = 0; i < tcols - leftStars - 6; i++)
        {
            System.out.print("*");
        }
        System.out.println();
        PrintUtility.banner(PrintUtility.bannerWidth);
    }
    
    public static void banner() {
        PrintUtility.banner(bannerWidth);
    }
    
    /**
     * Displays the nodeset represented by the node parameter.
     * @param node 	The node to display.
     * @param label	The label text to show before the output.
     */
    public static void prettyPrint(Node node, String label)
    {
        try
        {
            // This local shadows the field, so the closing rule here is 90 wide whatever the field
            // holds.
            int bannerWidth = 90;
            Node node2 = node;
            // For a Document, printing starts at its root element, because treatNodes rejects
            // document nodes.
            if (node.getNodeName() == "#document")
                node2 = ((Document) node).getDocumentElement();
            title(label);
            Writer out = null;
            try
            {
                // The writer is flushed but never closed, because closing it would also close
                // System.out.
                out = new OutputStreamWriter(System.out);
                // An XMLException from an unexpected node type skips both the flush and the
                // closing banner. Output written so far may stay buffered.
                PrintUtility.treatNodes(node2, out);
                out.flush();
            }
            catch(IOException ex)
            {
                System.err.println("Unable to pretty-print.");
                ex.printStackTrace();
            }
            
            PrintUtility.banner(bannerWidth);
        }
        catch(XMLException ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Displays the nodeset represented by the node parameter.
     * @param node 	The node to display.
     */
    public static void prettyPrint(Node node)
    {
        try
        {
            Node node2 = node;
            if (node.getNodeName() == "#document")
                node2 = ((Document) node).getDocumentElement();
            // This variant uses only plain rules with no title line, followed by a blank line.
            PrintUtility.banner();
            Writer out = null;
            try
            {
                out = new OutputStreamWriter(System.out);
                PrintUtility.treatNodes(node2, out);
                out.flush();
            }
            catch(IOException ex)
            {
                System.err.println("Unable to pretty-print.");
                ex.printStackTrace();
            }
            PrintUtility.banner();
            System.out.println();
        }
        catch(XMLException ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * A convenience method which displays data source XML and schema DOM objects and their AutoMed
     * representations.
     * @param dsName 		The name of the data source.
     * @param document 		The data source's document (i.e. XML data expressed as a DOM document object).
     * @param schemaDoc		The XML Schema Definition document that represents the XML schema.
     * @param xmlSchema		The AutoMed representation of the XML Schema Definition.
     */
    public static void printSource(String dsName, Document document, Document schemaDoc, 
            Schema xmlSchema)
    {
        System.out.println();
        // Output order: data document, schema document, then the AutoMed schema listing framed by
        // a title and a rule.
        PrintUtility.prettyPrint(document, dsName + " XML file:");
        System.out.println();
        System.out.println();
        PrintUtility.prettyPrint(schemaDoc, dsName + " XML DataSource Schema file:");
        System.out.println();
        PrintUtility.title(dsName + " XML DataSource Schema");
        xmlSchema.listSchema();
        PrintUtility.banner();
        System.out.println();
    }
    
    /**
     * Writes out nodes in a nested fashion.
     * @param node	The node to print
     * @param out 	The output stream to write to
     */
    private static void treatNodes(Node node, Writer out) throws IOException, XMLException
    {
        // Each level reported by XMLUtilities.getNodeDepth adds one four-space indent, and the
        // closing tag uses the same indent as the opening one.
        String indent = "    ";
        if(node.getNodeType() == Node.ELEMENT_NODE)
        {
            for(int i = 0; i < XMLUtilities.getNodeDepth(node); i++)
            {
                out.write(indent);
            }
            out.write("<" + node.getNodeName());
            if (node.hasAttributes())
            {
                for(int i = 0; i < node.getAttributes().getLength(); i++)
                {
                    out.write(" " + node.getAttributes().item(i).getNodeName() + "=\"" + 
                                    node.getAttributes().item(i).getNodeValue() + "\"");
                }
            }
            // An element with no children at all is written self-closed. One with only whitespace
            // text still gets an open and a close tag.
            if(node.hasChildNodes())
            {
                out.write(">\n");
                for(int i = 0; i < XMLUtilities.getChildCount(node); i++)
                {
                    PrintUtility.treatNodes(node.getChildNodes().item(i), out);
                }
                for(int i = 0; i < XMLUtilities.getNodeDepth(node); i++)
                {
                    out.write(indent);
                }
                out.write("</" + node.getNodeName() + ">\n");
            }
            else
            {
                out.write("/>\n");
            }
        }
        else if(XMLUtilities.isPCDataNode(node))
        {
            // Whitespace-only text is dropped, and other text is trimmed before printing.
            if(!node.getNodeValue().trim().equals(""))
            {
                for(int i = 0; i < XMLUtilities.getNodeDepth(node); i++)
                {
                    out.write(indent);
                }
                out.write(node.getNodeValue().trim() + "\n");
            }
        }
        else if(XMLUtilities.isCDataNode(node))
        {
            for(int i = 0; i < XMLUtilities.getNodeDepth(node); i++)
            {
                out.write(indent);
            }
            out.write(node.getNodeValue().trim() + "\n");
        }
        else if(node.getNodeType() == Node.COMMENT_NODE)
        {
            for(int i = 0; i < XMLUtilities.getNodeDepth(node); i++)
            {
                out.write(indent);
            }
            out.write("<!--");
            out.write(node.getNodeValue());
            out.write("-->\n");
        }
        else if(node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE)
        {
            for(int i = 0; i < XMLUtilities.getNodeDepth(node); i++)
            {
                out.write(indent);
            }
            out.write("<?");
            out.write(node.getNodeName() + " " + node.getNodeValue());
            out.write("?>\n");
        }
        else
        {
            // Entity references, document nodes and other types reach here and abort the whole
            // printout.
            throw new XMLException("Unexpected node: " + node.getNodeType() + " " +
                    node.getNodeName() + " " + node.getNodeValue());
        }
    }
}
