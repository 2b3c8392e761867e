package uk.ac.ic.doc.automed.xml;

/**
 * The types of the XMLTokens the XML reader hands on, one per SAX event; XMLToken.getTypeName
 * gives their names.
 */
public interface XMLifyConstants
{
    /**
     * Values run from 1 to 13 without gaps, one per event kind; 0 is not among them.
     */
    int START_DOCUMENT = 1;
    int END_DOCUMENT = 2;
    int START_ELEMENT = 3;
    int END_ELEMENT = 4;
    int CHARACTERS = 5;
    int IGNORABLE_WHITESPACE = 6;
    int PROCESSING_INSTRUCTION = 7;
    int NOTATION_DECL = 8;
    int UNPARSED_ENTITY_DECL = 9;
    int WARNING = 10;
    int ERROR = 11;
    int FATAL_ERROR = 12;
    int SAX_ERROR = 13;
}
