package uk.ac.ic.doc.automed.xml;

/**
 *  A sub-class of XMLException used to report internally detected errors.
 *
 */
public class XMLReaderException extends XMLException {

  /**
   *  Constuctor.
   *
   *  @param  string  Contains an informative error message.
   */
  public XMLReaderException(String string) {
    // Reported for problems the reader detects itself, such as an unexpected token type or end of
    // stream, rather than parser errors.
    super(string);
  }

}
