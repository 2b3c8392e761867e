package uk.ac.ic.doc.automed.xml;

/**
 * This will be thrown by the XML classes when syntax errors occour.
 */

public class XMLSyntaxException extends XMLException
{
    public XMLSyntaxException(String error)
    {
        // Carries only a message; no underlying cause is attached.
        super(error);
    }
}
