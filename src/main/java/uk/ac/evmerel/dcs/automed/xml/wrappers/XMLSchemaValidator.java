/*
 * Validates an XML document against its XML Schema with a Xerces SAX parser and turns any reported
 * problem into an XMLException. During parsing, the inner Validator raises a flag and keeps the
 * latest SAXParseException. Afterwards validateSchema checks the flags in the order error, fatal
 * error, warning. The line, column and text it reports always come from the last exception
 * recorded, whatever its kind.
 */
package uk.ac.evmerel.dcs.automed.xml.wrappers;

import java.io.IOException;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.evmerel.dcs.automed.xml.XMLException;

public class XMLSchemaValidator {

    /**
     * Validates the given XML document against its schema.
     *
     * @param xmlDoc the location of the XML document
     * @throws XMLException if a validation error, fatal error or warning was reported
     */
    public void validateSchema(String xmlDoc) throws XMLException {

        SAXParser sp = new SAXParser();
        try {
            // These turn on DTD/grammar validation, XML Schema validation and full schema
            // checking, and switch off external general and parameter entities.
            sp.setFeature("http://xml.org/sax/features/validation", true);
            sp.setFeature("http://apache.org/xml/features/validation/schema", true);
            sp.setFeature("http://apache.org/xml/features/validation/schema-full-checking", true);
            sp.setFeature("http://xml.org/sax/features/external-general-entities", false);
            sp.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            //create handler
            Validator dh = new Validator();
            // Only the error handler is registered, so content events are ignored and the parse
            // serves solely to report problems.
            sp.setErrorHandler(dh);
            //parse
            sp.parse(xmlDoc);
            //validation result
            if (dh.validationError == true) {
                // The position comes from the last recorded exception, which may be a later
                // warning rather than the error that set this flag.
                throw new XMLException("Validation error! Parsing stopped in line " + dh.saxParseException.getLineNumber() + ", column " + dh.saxParseException.getColumnNumber() + "!\n" + dh.saxParseException);
            } else if (dh.validationFatalError == true) {
                throw new XMLException("Validation fatal error! Parsing stopped in line " + dh.saxParseException.getLineNumber() + ", column " + dh.saxParseException.getColumnNumber() + "!\n" + dh.saxParseException);
            } else if (dh.validationWarning == true) {
                throw new XMLException("Validation warning! Parsing stopped in line " + dh.saxParseException.getLineNumber() + ", column " + dh.saxParseException.getColumnNumber() + "!\n" + dh.saxParseException);
            }
            // Reached only when none of the three handler methods was called during the parse.
            System.out.println("XML Document " + xmlDoc + " is valid.");
        } catch (IOException e) {
            // Only the message is carried over into the XMLException, not the original exception.
            throw new XMLException("IOException" + e.getMessage());
        } catch (SAXException e) {
            throw new XMLException("SAXException" + e.getMessage());
        }
    }

    //inner class which implements the error handler interface
    private class Validator extends DefaultHandler {

        /**
         * Public so that validateSchema can read them after the parse; each one starts false for
         * every new Validator.
         */
        public boolean validationError = false;
        public boolean validationFatalError = false;
        public boolean validationWarning = false;
        public SAXParseException saxParseException = null;

        /**
         * Each callback records and returns without throwing, so this handler does not itself stop
         * the parse; the most recent report replaces saxParseException.
         */
        public void error(SAXParseException exception) throws SAXException {
            validationError = true;
            saxParseException = exception;
        }

        public void fatalError(SAXParseException exception) throws SAXException {
            validationFatalError = true;
            saxParseException = exception;
        }

        public void warning(SAXParseException exception) throws SAXException {
            validationWarning = true;
            saxParseException = exception;
        }

    }
}
