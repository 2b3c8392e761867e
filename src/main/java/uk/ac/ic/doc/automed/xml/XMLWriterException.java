package uk.ac.ic.doc.automed.xml;

/** Exception raised when an XMLWriter is used in a way that would produce
 *  malformed XML.
 */
public class XMLWriterException extends XMLException {
    /**
     * The message is passed on unchanged to XMLException.
     */
    public XMLWriterException(String message) {
        super(message);
    }
}
