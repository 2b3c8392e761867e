/*
 * A single event record passed between the XML package's modules. It holds a numeric type, a name,
 * a datum whose runtime class varies with the event, and a source position copied from a SAX
 * Locator when the token is built. The position is set once in the constructor and read by
 * getLocation, getLocationPad and toString. toString produces a location line followed by a block
 * of Type, Name and Datum lines indented by three spaces, and relies on XMLSyntax to escape and
 * format the datum.
 */
package uk.ac.ic.doc.automed.xml;

import org.xml.sax.AttributeList;
import org.xml.sax.Locator;

/**
 * This is simply the class to implement the Tokens sent between the 
 * modules in the XML package.
 */
 
public class XMLToken implements XMLifyConstants
{
    public int type;
    public String name = null;
    public Object datum = null;
    private String publicID = null;
    private String systemID = null;
    /**
     * -2 marks a position that was not supplied, so a token built without a Locator shows "-2:-2"
     * as its location.
     */
    private int lineNumber = -2;
    private int columnNumber = -2;
    
    public XMLToken(Locator locator, int type, String name, Object datum)
    {
        this.type = type;
        this.name = name;
        this.datum = datum;
        if( locator != null )
        {
            this.publicID = locator.getPublicId();
            this.systemID = locator.getSystemId();
            this.lineNumber = locator.getLineNumber();
            this.columnNumber = locator.getColumnNumber();
        }
    }
    
    /**
     * Maps the codes 1 to 13 to readable names. Any other code yields a text that quotes the
     * number, so no type value makes this method fail.
     */
    public static String getTypeName(int type)
    {
        switch(type)
        {
        case 1                             : return("START_DOCUMENT");
        case 2                             : return("END_DOCUMENT");
        case 3                             : return("START_ELEMENT");
        case 4                             : return("END_ELEMENT");
        case 5                             : return("CHARACTERS");
        case 6                             : return("IGNORABLE_WHITESPACE");
        case 7                             : return("PROCESSING_INSTRUCTION");
        case 8                             : return("NOTATION_DECL");
        case 9                             : return("UNPARSED_ENTITY_DECL");
        case 10                            : return("WARNING");
        case 11                            : return("ERROR");     
        case 12                            : return("FATAL_ERROR");
        case 13                            : return("SAX_ERROR");
        default                            : return("UNKNOWN_XMLTOKEN_TYPE " + 
                                                    "\"" + type + "\"");
        }
    }
    
    /**
     * Formats the datum by its runtime class. A String[] becomes {"a", "b"} with each entry
     * escaped, an AttributeList becomes name="value" pairs each followed by a space, and a char[]
     * appears inside square brackets. A Throwable becomes a full exception report, and anything
     * else uses its own toString, escaped.
     */
    public String toString()
    {
        //Local variables
        String datumString;
        
        //Get the datum element
        if( datum == null )
        {
            datumString = "null";
        }
        else if( datum instanceof String[] )
        {
            datumString = "{";
            for(int i = 0, length = ((String[])datum).length; 
                i < length; i++ )
            {
                datumString += "\"" + 
                    XMLSyntax.getAsciiEscapeString(((String[])datum)[i]) + 
                    "\"";
                if( i < length - 1 )
                {
                    datumString += ", ";
                }
            }
            datumString += "}";
        }
        else if( datum instanceof AttributeList )
        {
            //Set up local variables
            AttributeList attributes = (AttributeList)datum;
            String value;

            //Turn the element's attribute values into a string
            datumString = "";
            for(int i = 0, length = attributes.getLength(); 
                i < length; i++ )
            {
                //Protect the attribute values, but leave values that
                //cannot be protected untouched.
                try
                {
                    // Values are entity-escaped first and then ASCII-escaped. If
                    // protectAttributeValue rejects a value, the raw value is still ASCII-escaped,
                    // so a bad attribute does not stop the output.
                    value = XMLSyntax.protectAttributeValue(attributes.getValue(i));
                }
                catch(XMLSyntaxException e)
                {
                    value = attributes.getValue(i);
                }

                //Turn the attributes into a String
                datumString += 
                    attributes.getName(i) + 
                    "=\"" + XMLSyntax.getAsciiEscapeString(value) + "\" ";
            }
        }
        else if( datum instanceof char[] )
        {
            datumString = 
                "[" + XMLSyntax.getAsciiEscapeString(new String((char[])datum)) + "]";
        }
        else if( datum instanceof Throwable )
        {
            //Include the stack trace for SAX_ERROR tokens
            datumString = XMLSyntax.getFullExceptionMessage((Throwable)datum,
                                                            "",
                                                            type == 13);
        }
        else
        {
            datumString = XMLSyntax.getAsciiEscapeString(datum.toString());
        }
        
        //Get the string representing the XMLToken
        return( getLocation() + 
                "\n" +
                XMLSyntax.addPrefix( "Type: " + 
                     getTypeName(type) +
                     "\nName: " + 
                     name + 
                     "\nDatum: " + 
                     datumString,
                     "   "));
    }
    
    public String getLocation()
    {
        // Public and system IDs appear only when set, each followed by " : ". Line and column
        // always appear; with only a system ID the result looks like "in.xml : 12:5".
        return(publicID == null ? "" : publicID + " : " ) +
              ( systemID == null ? "" : systemID + " : " ) +
              ( lineNumber ) + ":" +
              ( columnNumber );
    }
    
    /**
     * Returns as many spaces as getLocation() has characters, for example four for "12:5".
     */
    public String getLocationPad()
    {
        StringBuffer pad = new StringBuffer();
        for(int i = 0, length = getLocation().length(); i < length; i++)
        {
            pad.append(' ');
        }
        return pad.toString();
    }
}
