package uk.ac.ic.doc.automed.xml;

/**
 *  A sub-class of Exception.
 *
 *  Ancestor for the following exceptions:
 *    <UL>
 *      <LI>
 *         XMLSyntaxException
 *      <LI>
 *         XMLReaderException
 *
 */
public class XMLException extends Exception {

  /**
   *  Constuctor.
   *
   *  @param  string  Contains an informative error message.
   */
  public XMLException(String string) {
    // Keeps the message for getMessage(); subclasses rely on this single String constructor.
    super(string);
  }

}
