package uk.ac.ic.doc.automed.xml;

/**
 *  Indicates that an illegal character has been found.
 */
public class IlegleXMLCharacterException extends XMLSyntaxException{

  /**
   *  Constuctor
   *
   *  @param string  Contains an informative error message.
   */
  public IlegleXMLCharacterException(String string) {
    // The message is passed unchanged to XMLSyntaxException, so callers catching that type or
    // XMLException also catch this one.
    super(string);
  }

}
