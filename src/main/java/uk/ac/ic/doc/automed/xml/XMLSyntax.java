/*
 * Static helpers that validate XML names and characters, escape text for attribute values and
 * character data, split text into CDATA-sized pieces, and format strings and exceptions into
 * readable messages. Every validating method passes each character to checkXMLChar, catches its
 * error and rethrows it with the 1-based position appended. getUnicodeEscapeString and
 * getAsciiEscapeString turn characters into four-hex-digit escapes, and getFullExceptionMessage
 * uses addPrefix to indent nested exception reports. No state is kept, so the methods can be
 * called in any order.
 */
package uk.ac.ic.doc.automed.xml;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.xml.sax.SAXException;

/**
 * Helper methods for checking and protecting XML names, values and
 * character data, and for formatting exception messages.
 */
public class XMLSyntax
{
    //Public methods
    public static void checkXMLName(String name) throws XMLSyntaxException
    {
        //Check name is not null
        if( name == null )
        {
            // Names are checked in stages: null, empty, a leading "XML" in any letter case (so
            // "xmlData" and "Xml" both fail), the first character, then the rest. The first stage
            // that fails decides which exception is thrown.
            throw new XMLSyntaxException("Null is not a valid XML name");
        }
        
        //Check name is not "" length
        if( name.length() == 0 )
        {
            throw new XMLSyntaxException("The empty string is not a valid XML name");
        }
        
        //Check name does not start with "XML"
        if( name.toUpperCase().startsWith("XML") )
        {
            throw new XMLSyntaxException("XML name \"" + name + "\" starts with \"XML\"");
        }

        //Check name starts with a legal character
        char firstChar = name.charAt(0);
        // checkXMLChar runs before the letter test so that a character that is not legal XML at
        // all is reported with its escape code and position, rather than as a bad name start.
        try
        {
            checkXMLChar(firstChar);
        }
        catch(IlegleXMLCharacterException e)
        {
            throw new IlegleXMLCharacterException(e.getMessage() + " : at character 1");
        }
        // A first character may only be '_', '.' or a letter. Digits, '-' and ':' are accepted
        // later but not here, so "9a" fails while "a9" passes.
        if( firstChar == '_' ||
            firstChar == '.' ||
            Character.isLetter(firstChar))
        {
            //ok
        }
        else
        {
            throw new XMLSyntaxException("XML name \"" + name + "\" starts with the illegle character '" + getUnicodeEscapeString(firstChar) + "'");
        }

        //Check rest of name is legal
        int nameLength = name.length();
        for( int i = 1; i < nameLength; i++ )
        {
            char nameChar = name.charAt(i);
            try
            {
                checkXMLChar(nameChar);
            }
            catch(IlegleXMLCharacterException e)
            {
                throw new IlegleXMLCharacterException(e.getMessage() + " : at character " + (i + 1));
            }
            // After the first character, '_', '-', '.', ':', letters and digits pass. For "a b"
            // the space passes checkXMLChar, reaches the default case and fails with "at character
            // 2".
            switch( nameChar )
            {
            case '_' :
            case '-' :
            case '.' :
            case ':' :
                //ok
                break;
            default:
                if( !Character.isLetterOrDigit(nameChar) )
                {
                    throw new XMLSyntaxException("Element name \"" + name + 
                                                 "\" contains ilegle the character '" + nameChar + 
                                                 "' at character " + (i + 1));
                }
            }
        }
    }
    
    /**
     * Replaces '<', '&', the apostrophe and the double quote with entity references, so the result
     * fits inside either quote style, and leaves '>' alone. For example a"b<c becomes
     * a&quot;b&lt;c, and "" gives "".
     */
    public static String protectAttributeValue(String value) throws XMLSyntaxException
    {
        //Check value is valid
        if(value == null)
        {
            throw new XMLSyntaxException("Null is not a valid XML value");
        }
        
        //Convert value to XML safe form
        int length = value.length();
        StringBuffer returnValue = new StringBuffer(length);
        for( int i = 0; i < length; i++)
        {
            char c = value.charAt(i);
            try
            {
                checkXMLChar(c);
            }
            catch(IlegleXMLCharacterException e)
            {
                throw new IlegleXMLCharacterException(e.getMessage() + " : at character " + (i + 1));
            }
            switch(c)
            {
            case '<' : returnValue.append("&lt;");      break;
            case '\'' : returnValue.append("&apos;");    break;
            case '"' : returnValue.append("&quot;");    break;
            case '&' : returnValue.append("&amp;");     break;
            default:
                returnValue.append(c);
            }
        }
        return returnValue.toString();
    }

    /**
     * Escapes '<' and '&' always, and '>' only when it would close "]]>". For example "a]]>b"
     * gives "a]]&gt;b", while "a]>b" is left as it is.
     */
    public static String protectCharData(String value) throws XMLSyntaxException
    {
        //Check value is valid
        if(value == null)
        {
            throw new XMLSyntaxException("Null is not a valid XML CharData string");
        }
        
        //Convert value to protected form
        int length = value.length();
        StringBuffer returnValue = new StringBuffer(length);
        // Counts the consecutive ']' characters just written, capped at 2; any other character
        // resets it. Only a '>' seen while the count is 2 is escaped, so "]]]>" becomes "]]]&gt;"
        // because the third ']' keeps the count at 2.
        int matchedCDATACloseBracketCount = 0;
        
        for( int i = 0; i < length; i++)
        {
            char c = value.charAt(i);
            try
            {
                checkXMLChar(c);
            }
            catch(IlegleXMLCharacterException e)
            {
                throw new IlegleXMLCharacterException(e.getMessage() + " : at character " + (i + 1));
            }
            switch(c)
            {
            case '<' : returnValue.append("&lt;");  matchedCDATACloseBracketCount = 0;   break;
            case '&' : returnValue.append("&amp;"); matchedCDATACloseBracketCount = 0;   break;
            case '>' : if( matchedCDATACloseBracketCount == 2 )
            {
                returnValue.append("&gt;");
            }
            else
            {
                returnValue.append('>');
            }
            matchedCDATACloseBracketCount = 0;
            break;
            case ']' : returnValue.append(']');
            if( matchedCDATACloseBracketCount < 2 )
            {
                matchedCDATACloseBracketCount++;    
            }
            break;
            default:
                returnValue.append(c);
                matchedCDATACloseBracketCount = 0;
            }
        }
        return returnValue.toString();
    }
    
    /**
     * Cuts the text right after the "]]" of each "]]>", so that no piece contains "]]>" and the
     * '>' starts the next piece. For "a]]>b", indexOf gives 1, the first piece is substring(0, 3)
     * = "a]]", start becomes 3, and ">b" is added, giving {"a]]", ">b"}.
     */
    public static String[] splitCDATA(String value) throws XMLSyntaxException
    {
        //Local variables
        List result = new LinkedList();
        int start = 0;
        int end = value.indexOf("]]>");
                
        //Split the CData into strings suitable for wrapping in CDATA tags
        while(end != -1)
        {
            result.add(value.substring(start, end + 2));
            start = end + 2;
            end = value.indexOf("]]>", start);
        }
        // start is 0 only when no "]]>" was found, since every match moves it to at least 2.
        if(start == 0)
        {
            result.add(value);
        }
        else
        {
            result.add(value.substring(start, value.length()));
        }
        return (String[])result.toArray(new String[0]);
    }
    
    /**
     * Checks characters only. Unlike splitCDATA it does not look for "]]>", so a value that passes
     * may still need splitting.
     */
    public static void checkCDATA(String value) throws XMLSyntaxException
    {
        //Check value is valid
        if(value == null)
        {
            throw new XMLSyntaxException("Null is not a valid XML CData string");
        }
        
        //Check each character
        int length = value.length();
        
        for( int i = 0; i < length; i++)
        {
            try
            {
                checkXMLChar(value.charAt(i));
            }
            catch(IlegleXMLCharacterException e)
            {
                throw new IlegleXMLCharacterException(e.getMessage() + " : at character " + (i + 1));
            }
        }
    }
    
    /**
     * Check the given character is a valid XML character according to 
     * the XML 1.0 specification, production [2].
     */
    public static void checkXMLChar(char c) throws IlegleXMLCharacterException
    {
        switch(c)
        {
        case 0x0009 :
        case 0x000A :
        case 0x000D :
            return;
        default:
            //Allow all the character specified in [2]
            if( c >= 0x20 && c < 0xD800 || c >= 0xE000 && c < 0xFFFF )
            {
                return;
            }
        }
        throw new IlegleXMLCharacterException("The character `\\u" + 
                                              getUnicodeEscapeString(c) +
                                              "' is not a valid XML character");
    }
    
    /**
     * Get the unicode escape sequence contents that would represent the 
     * given character. For example for the character 0x11 returnValue = "0011".
     */
    public static String getUnicodeEscapeString(char c)
    {
        // toHexString gives lower-case digits without leading zeros, so the loop pads on the left:
        // 0x41 gives "41", then "0041".
        String returnValue = Integer.toHexString(c);
        if( returnValue.length() > 4 )
        {
            //Chop extra digits off
            returnValue = returnValue.substring(returnValue.length() - 4);
        }
        else
        {
            //Add up to 4 digits
            while( returnValue.length() < 4 )
            {
                returnValue = "0" + returnValue;
            }
        }
        return returnValue;
    }
    
    /**
     * Escape the given String. Control characters below the space
     * character, `"', `\' and all characters above 0x7F are escaped.
     */
    public static String getAsciiEscapeString(String toEscape)
    {
        //Local variables
        StringBuffer returnValue = new StringBuffer();
        int length = toEscape.length();
        
        //Escape each character
        for( int i = 0; i < length; i++ )
        {
            char c = toEscape.charAt(i);
            switch(c)
            {
            case '\n' : returnValue.append("\\n"); break;
            case '\t' : returnValue.append("\\t"); break;
            case '\\' : returnValue.append("\\\\"); break;
            case '"' : returnValue.append("\\\""); break;
            default:
                if( c < ' ' || c > 0x7F )
                {
                    returnValue.append("\\u" + getUnicodeEscapeString(c));
                }
                else
                {
                    returnValue.append(c);
                }
            }
        }
        return returnValue.toString();
    }
    
    public static String getFullExceptionMessage(Throwable e)
    {
        // Same as the three-argument form with an empty prefix and no stack trace for the
        // top-level exception.
        return getFullExceptionMessage(e, "", false);
    }
    
    /**
     * Builds the "Exception:" and "Message:" lines, plus an indented stack trace only when the
     * third argument is true. A SAXException wrapping another exception has that inner exception
     * described recursively, with three more spaces of prefix and its stack trace included,
     * between marker lines. The whole text is then prefixed again, so each nesting level adds
     * indentation.
     */
    public static String getFullExceptionMessage(Throwable e, 
                                                 String prefix, 
                                                 boolean prefixOriginal)
    {
        //Local variables
        StringWriter messageWriter = new StringWriter();
        String returnValue;
        
        //Print the stack trace to the messgae buffer
        e.printStackTrace(new PrintWriter(messageWriter));
        
        //Built the return value
        returnValue = "Exception: " + e.getClass().getName() +
                      "\nMessage: " + e.getMessage() +
                      (prefixOriginal ? "\nStackTrace:\n" + addPrefix(messageWriter.toString(),
                                                                      " ") : "");
        if( e instanceof SAXException &&
            ((SAXException)e).getException() != null )
        {
            returnValue += "\n*** Original exception ***\n" +
                           getFullExceptionMessage(((SAXException)e).getException(),
                                                   prefix + "   ",
                                                   true) +
                           "\n*** ------------------ ***";
        }
        
        //Return details
        return addPrefix(returnValue, prefix);
    }
    
    /**
     * Splits on '\n', puts the prefix before each piece and rejoins the pieces with '\n'.
     * StringTokenizer skips empty tokens, so blank lines and a trailing newline vanish: "a\n\nb\n"
     * with prefix "> " gives "> a\n> b", and "" gives "".
     */
    public static String addPrefix(String string, String prefix)
    {
        //Local variables
        StringTokenizer tokens = new StringTokenizer(string, "\n");
        String returnValue = "";
        
        //Add prefixes to the string
        while(tokens.hasMoreTokens())
        {
            returnValue += prefix +
                           tokens.nextToken() +
                           ( tokens.hasMoreTokens() ? "\n" : "" );
        }
        return returnValue;
    }
}
