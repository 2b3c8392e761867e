package uk.ac.ic.doc.automed.xml;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributeListImpl;

/**
 *  A <I>push</I> parser for XML that records SAX events and presents them as a stream of tokens that the caller can read.
 *  A new thread is created for the parser, and a buffered stack (FIFO) is used to pass the tokens, so that the SAX parser runs
 *  as it produces events.
 */
public class XMLReader extends HandlerBase
  implements XMLifyConstants {

  // -----------------------------------------------------------------------------------------
  //  Fields
  // -----------------------------------------------------------------------------------------

  private static SAXParserFactory spf = newParserFactory();

  private LinkedList tokens = new LinkedList();  // Buffer of tokens, used as a FIFO
  private LinkedList errors = new LinkedList();  // Buffer of errors

  private boolean   debug       = false;  // Display middleware's messages: DOC events; debug messages
  private static int defBufferSize = 100;  // Default size of the token buffer
  private final int bufferSize;            // Size of the token buffer
  private Locator locator      = null;     // Locator filled in before each SAX event callback
  private boolean finished     = false;    // Set once the document has ended, a SAX error has occurred, or close() has been called
  private Thread  parserThread = null;     // The parser's thread

  private boolean separateErrors = false;  // Errors are separated out in a different queue
  private boolean throwErrors = false;     // Errors cause an exception to be thrown

  private boolean supressIgnorableWhitespace = false;  // Ignorable whitespace should not be passed out
  private Set supressedTokenTypes = new HashSet();     // Token types skipped by nextToken() and peekToken()

// ------------------------------------------------------------------------------------------
//  Methods
// ------------------------------------------------------------------------------------------

  /**
   *  Creates the parser factory, with external entities not resolved.
   */
  private static SAXParserFactory newParserFactory() {
    // The factory is static and shared by every XMLReader, so setNamespaceAware and setValidating
    // on one instance affect all readers created afterwards.
    SAXParserFactory factory = SAXParserFactory.newInstance();
    // Each feature is set separately so that a parser lacking one still gets the others.
    setFactoryFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
    setFactoryFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
    setFactoryFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    return factory;
  }

  private static void setFactoryFeature(SAXParserFactory factory, String feature, boolean value) {
    try {
      // An unsupported feature is ignored, so the factory may still resolve external entities on
      // some parser implementations.
      factory.setFeature(feature, value);
    }
    catch (Exception e) {
      // Feature not supported by this parser implementation
    }
  }

  public int getBufferSize(){
    return bufferSize;
  }
  
  /**
   *  Indicates whether information about the callbacks will be written to stderr.
   *
   *  @return  Is debugging on?
   */
  public boolean getDebug(){
    return debug;
  }

  /**
   *  Sets whether information about the callbacks will be written to stderr.
   *
   *  @param  debug  Turns debugging on or off
   */
  public void setDebug(boolean debug) {
    this.debug = debug;
  }

  /**
   *  Gets whether errors are separated out in a different queue.
   */
  public boolean getSeparateErrors(){
    return separateErrors;
  }

  /**
   *  Sets whether errors are separated out in a different queue.
   *
   *  @param  separateErrors  Indicates whether errors are separated out in a different queue.
   */
  public void setSeparateErrors(boolean separateErrors){
    this.separateErrors = separateErrors;
  }

  /**
   *  Gets whether errors cause an exception to be thrown.
   */
  public boolean getThrowErrors(){
    return throwErrors;
  }

  /**
   *  Sets whether errors cause an exception to be thrown.
   *
   *  @param  throwErrors  Indicates whether errors cause an exception to be thrown
   */
  public void setThrowErrors(boolean throwErrors){
    this.throwErrors = throwErrors;
  }

  /**
   *  Gets whether  the calling program should be notified of ignorable whitespace events.
   *
   *  @return  Indicates whether the calling program has been notified of ignorable whitespace events
   */
  public boolean getSupressIgnorableWhitespace() {
    return supressIgnorableWhitespace;
  }

  /**
   *  Sets whether  the calling program should be notified of ignorable whitespace events.
   *
   *  @param  supressIgnorableWhitespace  Indicates whether the calling program has been notified of ignorable whitespace events
   */
  public void setSupressIgnorableWhitespace(boolean supressIgnorableWhitespace) {
    this.supressIgnorableWhitespace = supressIgnorableWhitespace;
  }

  /**
   *  Indicates whether a token type will be supressed by the nextToken() and peektoken() methods.
   *
   *  @return  Is the token type supressed?
   */
  public boolean isTokenTypeSupressed(int type) {
    // A linear scan is equivalent to contains(new Integer(type)) on the set; both give false for
    // an empty set.
    for (Iterator i = supressedTokenTypes.iterator(); i.hasNext();)
      if (((Integer)i.next()).intValue() == type) return true;
    return false;
  }

  /**
   *  Gets an array of supressed token type values.
   *
   *  @return  Integer values
   */
  public int[] getSupressedTokenTypes() {
    // The order of the returned values follows the HashSet iteration, not the order they were
    // added.
    int[] ints = new int[supressedTokenTypes.size()];
    int j = 0;
    for (Iterator i = supressedTokenTypes.iterator(); i.hasNext();) {
      ints[j++] = ((Integer)i.next()).intValue();
    }
    return ints;
  }

  /**
   *  Sets an array of supressed token type values.
   *
   *  @param  ints  Integer values
   */
  public void setSupressedTokenTypes(int[] ints) {
    // Replaces rather than extends the set; an empty array clears all suppression.
    supressedTokenTypes.clear();
    for (int i = 0; i < ints.length; i++) {
      supressedTokenTypes.add(new Integer(ints[i]));
    }
  }

  /**
   *  Adds a supressed token type value.
   *
   *  @param  typeInt  Integer token type value
   */
  public void addSupressedTokenType(int typeInt) {
    addSupressedTokenTypes(new int[]{typeInt});
  }

  /**
   *  Adds an array of supressed token type value.
   *
   *  @param  ints  Integer values
   */
  public void addSupressedTokenTypes(int[] ints) {
    for (int i = 0; i < ints.length; i++) {
      supressedTokenTypes.add(new Integer(ints[i]));
    }
  }

  /**
   *  Removes a supressed token type value.
   *
   *  @param  typeInt  Integer token type value
   */
  public void removeSupressedTokenType(int typeInt) {
    removeSupressedTokenTypes(new int[]{typeInt});
  }

  /**
   *  Removes an array of supressed token type values.
   *
   *  @param  ints  Integer values
   */
  public void removeSupressedTokenTypes(int[] ints) {
    for (int i = 0; i < ints.length; i++) {
      // Removing a type that is not present has no effect.
      supressedTokenTypes.remove(new Integer(ints[i]));
    }
  }

  /**
   *  Indicates whether the XML Reader is Namespace aware.  If set, namespace prefixes (e.g. xsi:type) will be separated into
   *  the tag name (e.g. type) and the namespace URI (e.g. http://www.w3.org/2001/XMLSchema-instance).
   *
   *  @return  Is the reader namespace aware?
   */
  public boolean isNamespaceAware() {
    return spf.isNamespaceAware();
  }

  /**
   *  Sets whether the XML Reader is Namespace aware.  If set, namespace prefixes (e.g. xsi:type) will be separated into
   *  the tag name (e.g. type) and the namespace URI (e.g. http://www.w3.org/2001/XMLSchema-instance).
   *
   *  @param  namespaceAware  Should the reader be namespace aware?
   */
  public void setNamespaceAware(boolean namespaceAware) {
    spf.setNamespaceAware(namespaceAware);
  }

  /**
   *  Indicates whether validation against a DTD or Schema will be performed.
   *
   *  @return  Is the reader validating?
   */
  public boolean isValidating() {
    return spf.isValidating();
  }

  /**
   *  Sets whether validation against a DTD or Schema will be performed.
   *
   *  @param  validating  Should the reader validate?
   */
  public void setValidating(boolean validating) {
    spf.setValidating(validating);
  }

// ---------------------------------------------------------------------------------------
//  Parser creator
// ---------------------------------------------------------------------------------------

  /**
   *  Constructor.
   */
  public XMLReader() {
    this(defBufferSize);
  }

  /**
   *  Constructor.  Specified the size of the token buffer.
   */
  public XMLReader(int bufferSize) {
    // Values of zero or less make addToken wait before every token, since the size check
    // tokens.size() >= bufferSize is always true.
    this.bufferSize = bufferSize;
  }

  /**
   *  Starts the parser on a separate thread.
   * <P>
   *  The path is assumned to be a file.  To parser a URL use the start(InputSource source) method.
   *
   *  @param  path  Path to the XML file to be parsed.
   */
  public void start(String path)
  throws ParserConfigurationException, SAXException, IOException, IllegalArgumentException {
    // The absolute path is needed because the system id must be a URI; a relative path would not
    // form a valid file URL.
    start(new InputSource("file://" + new File(path).getAbsolutePath()));
  }

  /**
   *  Starts the parser on a separate thread.
   *
   *  @param  source  Description of the file or URL to be read and the global entity resolver.
   */
  public void start(final InputSource source)
  throws ParserConfigurationException, SAXException, IOException, IllegalArgumentException {
    parserThread =
      new Thread() {
        public void run() {
           try {
             // The reader itself is the SAX handler, so every callback runs on this thread and
             // feeds tokens through addToken.
             spf.newSAXParser().parse(source, XMLReader.this);
           }
           catch(Throwable t) {
              try {
                // Type 13 marks a SAX error; addToken sets finished for it, which releases readers
                // waiting at the end of the stream.
                addToken(13, "SAX Error", t);
              }
              catch(Throwable t2) {
                // If even the error token cannot be queued, both exceptions are written to stderr
                // so neither is lost.
                System.err.println(XMLSyntax.getFullExceptionMessage(t2, "", true) +
                                   "\n***\n***" +
                                   " While trying to add token for original exception " +
                                   "***\n***\n" +
                                   XMLSyntax.getFullExceptionMessage(t, "", true));
              }
            }
          }
      };
      parserThread.start();
  }

// ---------------------------------------------------------------------------------------
//  Token/error/exception access methods
// ---------------------------------------------------------------------------------------

  /**
   *  Get the next error token, if errors are being separated from non-errors.  Ordinarily use nextToken().
   *  If error tokens are being separated (via setSeparateErrors(true)) then the client should alternatively call
   *  nextToken() and nextError().
   *
   *  @return  Next error token.
   */
  public synchronized XMLToken nextError()
  throws Exception {

    if(debug)
      System.err.println("nextError()" +
                         " - separateErrors=" + separateErrors +
                         ", tokens.size()=" + tokens.size() +
                         ", finished=" + finished +
                         ", errors.size()=" + errors.size());

   // Don't worry about throwErrors at this point.  We assume that
   // only a well-behaved caller sets separateErrors and only
   // calls this method in an orderly way.

   //
   //  Errors are only handed out once all tokens have been read and the document is finished.
   //
    if(separateErrors && tokens.size() == 0 && finished && errors.size() != 0) {
      // Errors come out in the order they were reported by the parser.
      XMLToken err = (XMLToken) errors.removeFirst();
      return err;
    }

    // Also returns null while tokens remain or parsing continues, so null does not mean there are
    // no errors.
    return null;
  }

  /**
   *  Peek at an error token.
   *
   *  @return  Next error token.
   */
  public synchronized XMLToken peekError()
  throws Exception {

    if(debug)
      System.err.println("nextError()" +
                         " - separateErrors=" + separateErrors +
                         ", tokens.size()=" + tokens.size() +
                         ", finished=" + finished +
                         ", errors.size()=" + errors.size());

   //
   //  Errors are only handed out once all tokens have been read and the document is finished.
   //
    if(separateErrors && tokens.size() == 0 && finished && errors.size() != 0) {
      // Unlike nextError, the error stays at the head of the queue.
      XMLToken err = (XMLToken) errors.getFirst();
      return err;
    }

    return null;
  }

  /**
   *  Skips tokens of the supplied type.
   *
   *  @param  type  Type of tokens to skip
   */
  public synchronized void skipTokens(int type)
  throws Exception {
    skipTokens(new int[]{type});
  }

  /**
   *  Skips tokens whose types are in the supplied array.
   *
   *  @param  types  Types of tokens to skip
   */
  public synchronized void skipTokens(int[] types)
  throws Exception {
    boolean found = false;
    int type = -1;

    // Stops at the first token not in types; peekToken leaves that token unread. A null peek at
    // end of stream would throw a NullPointerException here.
    while (!found) {
      type = peekToken().type;
      found = true;
      for (int i = 0; i < types.length; i++) {
        if (types[i] == type) {
          if(debug) {
            System.err.println("skipTokens(" + getTokenList(types) + ") skipping token of type " +
              XMLToken.getTypeName(type));
          }
          nextToken();
          found = false;
          break;
        }
      }
    }
    if(debug) {
      System.err.println("skipTokens(" + getTokenList(types) + ") " +
        "returning, next token is of type " + XMLToken.getTypeName(type));
    }
  }

  /**
   *  Skips tokens until the next token in the supplied array is returned.
   *
   *  @param  type  Next token
   */
  public XMLToken skipToNextToken(int type)
  throws Exception {
    return skipToNextToken(new int[]{type});
  }

  /**
   *  Skips tokens until the next token in the supplied array is returned.
   *
   *  @param  types  Next token
   */
  public XMLToken skipToNextToken(int[] types)
  throws Exception {
    // Tokens of other types are consumed and discarded until a match; reaching the end of the
    // stream throws instead of returning null.
    while (true) {
      XMLToken token = nextToken();
      if (token == null) {
        throw new XMLReaderException(getLocation() +
        "\n  Unexpected end of token stream, expected one of {" +
            getTokenList(types) + "}");
      }
      for (int i = 0; i < types.length; i++) {
        if (token.type == types[i]) return token;
      }
    }
  }

  /**
   *  Gets the next token, but throws exception if token not of expected type or wrong name.
   *
   *  @param  type  Supplied token type to check
   *  @param  name  Token name to check
   *
   *  @return       Next token
   */
  public XMLToken nextToken(int type, String name)
  throws Exception {
    return nextToken(new int[]{type}, new String[]{name});
  }

  /**
   *  Gets the next token, but throws exception if token not of expected type or wrong name.
   *
   *  @param  types  Supplied token type to check
   *  @param  names  Token names to check
   *
   *  @return       Next token
   */
  public XMLToken nextToken(int[] types, String[] names)
  throws Exception {

    // Check the type
    XMLToken token = nextToken(types);

    // Check the name
    for (int i = 0; i < names.length; i++) {
      // Names are compared ignoring case; a token with a null name, such as a characters token,
      // throws NullPointerException here.
      if (token.name.equalsIgnoreCase(names[i])) {
        return token;
      }
    }

    // A mismatch ends the stream, so later reads return null once the buffer is empty.
    finished = true;
    if(debug) {
      String nameList = "";
      for (int i = 0; i < names.length; i++) {
        if (i > 0) nameList += ", ";
        nameList += names[i];
      }
      System.err.println("nextToken([" + getTokenList(types) + "], [ " +
        nameList + "]) " +
        "rejecting token of type " + XMLToken.getTypeName(
          token.type) +
        " with name \"" + token.name + "\"");
    }

    throw new XMLReaderException(getLocation() +
                                 "\n  Unexpected token type \"" +
                                 XMLToken.getTypeName(token.type) +
                                 "\" (" + token.name + "), expected one of {" +
                                 getTokenList(types) + "}");
  }

  /**
   *  Gets the next token, but throws exception if not of expected type.
   *
   *  @param  type  Supplied token type to check
   *
   *  @return       Next token
   */
  public XMLToken nextToken(int type)
  throws Exception {
    return nextToken(new int[]{type});
  }

  /**
   *  Gets the next token, but throws exception if not one of expected types.
   *
   *  @param  types  Supplied tokens types to check
   *
   *  @return       Next token
   */
  public XMLToken nextToken(int[] types)
  throws Exception {
    // Suppressed token types have already been skipped, so they never count as a mismatch.
    XMLToken token = nextToken();
    if (token == null) {
       throw new XMLReaderException(getLocation() +
              "\n  Unexpected end of token stream, expected one of {" +
              getTokenList(types) + "}");
    }

    for (int i = 0; i < types.length; i++) {
      if (token.type == types[i]) {
        return token;
      }
    }

    // The rejected token is already consumed; marking finished stops the parser thread adding more
    // tokens.
    finished = true;
    if(debug) {
      System.err.println("nextToken(" + getTokenList(types) + ") " +
                         "rejecting token of type " +
                         XMLToken.getTypeName(token.type));
    }
    throw new XMLReaderException(getLocation() +
                                 "\n  Unexpected token type \"" +
                                 XMLToken.getTypeName(token.type) +
                                 "\" (" + token.name + "), expected one of {" +
                                 getTokenList(types) + "}");
  }

  private String getTokenList(int[] types) {
    String typeList = "";

    // A null array gives an empty list rather than an error.
    if (types != null) {
      for (int i = 0; i < types.length; i++) {
        if (i > 0) typeList += ", ";
        typeList += XMLToken.getTypeName(types[i]);
      }
    }

    return typeList;
  }
  
  /**
   *  Gets the next token.  According to the XMLReader configuration, the token may either be from a queue of tokens or errors.
   *
   *  @return  Next token.
   */
  public XMLToken nextToken()
  throws Exception {
    XMLToken token = null;
    // Suppressed tokens are consumed and discarded one at a time; each call to nextSingleToken may
    // block waiting for the parser.
    for (token = nextSingleToken();
         token != null && supressedTokenTypes.contains(new Integer(token.type));
         token = nextSingleToken()) {
      if(debug) System.err.println("nextToken() " +
                                   "skipping " + XMLToken.getTypeName(token.type) + " due to supreseddTokenTypes)");
    }

    return token;
  }

  /**
   *  Gets the next token.
   *
   *  @return  Next token.
   */
  private synchronized XMLToken nextSingleToken()
  throws Exception {

    //
    //  First see if there is a token on the stack.
    //  If not, and the end of the document is not reached, wait for a token.
    //
    if(tokens.size() == 0) {
      if(finished) {
        if(debug) System.err.println("nextSingleToken()" +
                                     " returning null as buffer size = 0 and finished");
        return null;
      }
      else {
        if(debug) System.err.println("nextSingleToken()" +
                                     " sleeping" +
                                     " - buffer size = " + tokens.size());
        // One wait suffices only because addToken notifies when the buffer goes from empty to one
        // token, or close/finish. A spurious wake-up with an empty buffer makes removeFirst throw
        // NoSuchElementException.
        wait();
        if(debug) System.err.println("nextSingleToken()" +
                                     " awoken" +
                                     " - buffer size = " + tokens.size());
      }
    }

    //
    //  Wake up the parser thread if the buffer is full
    //
    if(tokens.size() >= bufferSize) {
      if(debug) System.err.println("nextSingleToken()" +
                                   " notifying" +
                                   " - buffer size = " + tokens.size());
      // Wakes a parser blocked in addToken on a full buffer; after this removal there is room for
      // one more token.
      notify();
    }

    //
    //  Get next token, handling errors (types 10 and above)
    //
    XMLToken token = (XMLToken) tokens.removeFirst();
    // With throwErrors, an error token is consumed and its exception thrown; finished stops
    // further deposits. For types 10 to 12 the datum is a SAXParseException, and for 13 it is
    // whatever Throwable the parser thread caught, which fails the cast if it is not an Exception.
    if(throwErrors &&
       token.type >= 10) {
      finished = true;
      throw (Exception)token.datum;
    }
    if(debug) {
      System.err.println("nextSingleToken()" +
                         " returning token of type " +
                         XMLToken.getTypeName(token.type));
    }

    return token;
  }

  /**
   *  Peeks at the next token, throwing an exception if nessasary.
   *
   *  @return  Next token.
   */
  public XMLToken peekToken()
  throws Exception {
    XMLToken token = null;
    // Unlike nextToken, this loop peeks before each removal, so the returned non-suppressed token
    // stays in the buffer.
    for (token = peekSingleToken();
         token != null && supressedTokenTypes.contains(new Integer(token.type));
         token = peekSingleToken()) {
      if (debug) {
        System.err.println("peekToken() " +
                           "skipping " + XMLToken.getTypeName(token.type) + " due to supreseddTokenTypes)");
      }
      // Removes the suppressed token that was just peeked.
      nextSingleToken();
    }

    return token;
  }

  /**
   *  Peeks at a single token.
   *
   *  @return  Next token.
   */
  private synchronized XMLToken peekSingleToken()
  throws Exception {

    //
    //  First see if there is a token on the stack.
    //  If not, and the end of the document is not reached, wait for a token.
    //
    if(tokens.size() == 0) {
      if(finished) {
        return null;
      }
      else {
        if(debug) System.err.println("peekSingleToken()" +
                                     " sleeping" +
                                     " - buffer size = " + tokens.size());
        wait();
        if(debug) System.err.println("peekSingleToken()" +
                                     " awoken" +
                                     " - buffer size = " + tokens.size());
      }
    }

    //
    //  Check for errors (types 10 and above)
    //
    XMLToken token = (XMLToken) tokens.getFirst();
    // Same error rule as nextSingleToken, but the error token stays in the buffer after being
    // thrown.
    if(throwErrors &&
       token.type >= 10) {
      finished = true;
      throw (Exception)token.datum;
    }
    if(debug) {
      System.err.println("peekSingleToken()" +
                         " returning token of type " +
                         XMLToken.getTypeName(token.type));
    }

    return token;
  }

  /**
   *  Closes the XMLReader, waiting up to one minute for the parser's thread to finish.
   */
  public void close()
  throws XMLReaderException {
    close(60000);
  }

  /**
   *  Closes the XMLReader, waiting up to 'timeout' milliseconds for the parser's thread to finish.
   *
   *  @param  timeout Time to wait for errors following the last token.
   *
   *  @throws XMLReaderException if the parser's thread is still alive after the timeout.
   */
  public void close(int timeout)
  throws XMLReaderException {

    // Holding the lock while draining keeps the parser from depositing between the flag and the
    // drain; it is released before the join so the parser thread can leave addToken.
    synchronized (this) {

      //  Done if already closed
      if(finished) return;

      // Flag the finish
      finished = true;

      // Read all remaining tokens
      try {
        // Reads through nextToken, so with throwErrors an error token ends the drain early; the
        // exception is swallowed.
        while (tokens.size() > 0) {
          if(debug) System.err.println("close(" + timeout +") about to call nextToken()");
          nextToken();
          if(debug) System.err.println("close(" + timeout +") call to nextToken() returned");
        }
      } catch(Exception e) {}
    }

  //  Wait a while for any closing errors
    try {
      if(debug) System.err.println("close(" + timeout +") about to join parser's thread");
      // Requires start() to have been called, since parserThread is null before then.
      parserThread.join(timeout);
      if(debug) System.err.println("close(" + timeout +") joined parser's thread");
    }
    catch (InterruptedException e) {}

    //  Report a parser thread that is still running
    if(parserThread.isAlive()) {
      // Only reached when the join timed out or was interrupted before the parser finished.
      throw new XMLReaderException("Timed out waiting for parser thread to die");
    }
  }
  
// ---------------------------------------------------------------------------------------
//  SAX handler methods
// ---------------------------------------------------------------------------------------

  public InputSource resolveEntity(String publicId, String systemId)
  throws SAXException {
    if(debug)
      System.err.println(getLocation() +
                         "\n  EntityResolver.resolveEntiry(" +
                         publicId + ", " + systemId + ")");

    // Return null to indicate the system default
    return null;
  }

// ---------------------------------------------------------------------------------------
//  DTD handler methods
// ---------------------------------------------------------------------------------------

  /**
   * Receive notification of a notation declaration event.
   *
   * <p>It is up to the application to record the notation for later
   * reference, if necessary;</p>
   *
   * <p>At least one of publicId and systemId must be non-null.</p>
   *
   * <p>Parsers may differ in whether or not they read the notation scope, but marking the notation scope is the recommendation of the
   * specification.  As with unparsed entities, the name of a notation may be used before the notation is declared.</p>
   *
   * @param name The notation name.
   * @param publicId The notation's public identifier, or null if none was given.
   * @param systemId The notation's system identifier, or null if none was given.
   *
   */
  public void notationDecl(String name, String publicId, String systemId) {
    if(debug)
      System.err.println(getLocation() +
                         "\n  DTDHandler.notationDecl(" +
                         name + ", " + publicId + ", " + systemId +
                         ")");

    try {
      // Type 8 carries the notation's public and system ids as a two-element array; either may be
      // null.
      addToken(8, name, new String[]{publicId, systemId});
    } catch(SAXException e) {
      // SAX's DTDHandler methods here do not declare SAXException, so it is wrapped in an
      // unchecked exception.
      throw new RuntimeException("SAXException at " + getLocation() +
                                 "\n  " + XMLSyntax.getFullExceptionMessage(e, "   ", true));
    }
  }

  /**
   *  Receive notification of an unparsed entity declaration event.
   *
   *  <p>Note that the notation name corresponds to a notation reported by the notationDecl() event.  It is up to the application to record the entity
   *     for later reference, if necessary;</p>
   *
   *  <p>The name of the unparsed entities may be used before the entity is declared.  Since entities need not be declared in the DTD Subset, it is
   *     necessary to save unknown entity declarations and check they are actually declared later in the document.</p>
   *
   *  @param name The unparsed entity's name.
   *  @param publicId The entity's public identifier, or null if none was given.
   *  @param systemId The entity's system identifier.
   *  @param notation The name of the associated notation.
   *
   */
  public void unparsedEntityDecl(String name, String publicId, String systemId, String notation) {
    if(debug)
      System.err.println(getLocation() +
                         "\n  DTDHandler.unparsedEntityDecl(" +
                         name + ", " + publicId +  ", " + systemId + ", " + notation +
                         ")");

    try {
      // Type 9 carries public id, system id and notation name, in that order.
      addToken(9, name, new String[]{publicId, systemId, notation});
    } catch(SAXException e) {
      throw new RuntimeException("SAXException at " + getLocation() +
                                 "\n  " + XMLSyntax.getFullExceptionMessage(e, "   ", true));
    }
  }

// ---------------------------------------------------------------------------------------
//  Document handler triggers
// ---------------------------------------------------------------------------------------

  /**
   * Receive a Locator object for document events.
   *
   * <p>SAX parsers are strongly encouraged (though not absolutely required) to supply a locator: if it does so, it must supply the locator
   * to the application by invoking this method before invoking any of the other methods in the DocumentHandler interface.</p>
   *
   * <p>The locator allows the application to determine the end position of any document-related event, even if the parser is not reporting an
   * error.  Typically, the application will use this information for reporting its own errors (such as character content that does not match an
   * application's business rules).</p>
   *
   * <p>The information returned by the locator is probably not sufficient for use with a search engine.</p>
   *
   * <p>Note that the locator will return correct information only during the invocation of the events in this interface.  The application should
   * not attempt to use it at any other time.</p>
   *
   * @param locator an object that can return the location of any SAX document event
   *
   */
  public void setDocumentLocator(Locator locator){
     // The locator is only valid during a callback; tokens store it at creation, and getLocation
     // on another thread reads the parser's current position.
     this.locator = locator;

    if(debug)
      System.err.println(getLocation() +
                         "\n  DocumentHandler.setDocumentLocator()");
  }

  /**
   *  Signals the start of the document.
   */
  public void startDocument()
  throws SAXException {
    if(debug)
      System.err.println(getLocation() +
                         "\n  DocumentHandler.startDocument()");
    // Types 1 and 2 bracket the document; type 2 also sets finished in addToken.
    addToken(1, null, null);
  }

  /**
   *  Signals the end of the document.
   */
  public void endDocument()
  throws SAXException {
    if(debug)
      System.err.println(getLocation() +
                         "\n  DocumentHandler.endDocument()");
    addToken(2, null, null);
  }

  /**
   * Receive notification of the beginning of an element.
   *
   * <p>The Parser will invoke this method at the beginning of every element in the XML document; there will be a corresponding endElement() event
   * for every startElement() event (even when the element is empty).  All of the element's content will be reported, in order, before the
   * corresponding endElement event.</p>
   *
   * <p>If the element name has a namespace prefix, the prefix will still be attached.  Note that the attribute list provided will contain only
   * attributes with explicit values (specified or defaulted): #IMPLIED attributes will be omitted.</p>
   *
   * @param name The element type name.
   * @param attributes The attributes attached to the element, if any.
   *
   */
  public void startElement(String name, AttributeList attributes)
  throws SAXException {
    if(debug) {
      System.err.println(getLocation() +
                         "\n  DocumentHandler.startElement(" +
                         name + (attributes.getLength() == 0 ? ")" : ","));

      // Get current attribute values
      if(attributes.getLength() > 0) {
        for(int i=0, n=attributes.getLength();
            i < n;
            i++)
          System.err.println("                               " +
                             attributes.getType(i) + " " + attributes.getName(i) + " = \"" + attributes.getValue(i) + "\", ");
        System.err.println("                               )");
      }
    }

    // addToken copies the attributes, because the parser may reuse the list after this call
    // returns.
    addToken(3, name, attributes);
  }

  /**
   * Receive notification of the end of an element.
   *
   * <p>The Parser will invoke this method at the end of every element in the XML document; there will be a corresponding startElement() event for
   * every endElement() event (even when the element is empty).</p>
   *
   * <p>If the element name has a namespace prefix, the prefix will still be attached to the name.</p>
   *
   * @param name The element type name
   *
   */
  public void endElement(String name)
  throws SAXException {
    if(debug)
      System.err.println(getLocation() +
                         "\n  DocumentHandler.endElement(" +
                         name + ")");
    addToken(4, name, null);
  }

  /**
   * Receive notification of character data.
   *
   * <p>The Parser will call this method to report each chunk of character data.  SAX parsers may return all contiguous character data in a single
   * chunk, or they may split it into several chunks; however, all of the characters in any single event must come from the same external entity
   * so that the Locator provides useful information.</p>
   *
   * <p>The application must not attempt to read from the array outside of the specified range.</p>
   *
   * <p>Individual characters may consist of more than one Java char value.  There are two important cases where this happens, because characters
   * can't be represented in just sixteen bits.  In one case, characters are represented in a <em>Surrogate Pair</em>, using two special Unicode
   * values. Such characters are in the so-called <em>Astral Planes</em>, with a code point above U+FFFF.  A second case involves composite
   * characters, such as a base character combining with one or more accent characters.</p>
   *
   * <p> Your code should not assume that algorithms using char-at-a-time idioms will be working in character units; in some cases they will
   * split characters.  This is relevant for most XML applications data.</p>
   *
   * @param chars The characters from the XML document.
   * @param start The start position in the array.
   * @param length The number of characters to read from the array.
   *
   */
  public void characters(char[] chars, int start, int length)
  throws SAXException {
    if(debug)
      System.err.println(getLocation() +
                         "\n  DocumentHandler.characters(\"" +
                         XMLSyntax.getAsciiEscapeString(new String(chars, start, length)) + "\")");
    // The parser may reuse the char buffer after the call returns, so only the given range is
    // copied before queuing. For example start 4 and length 3 copy chars 4 to 6.
    char[] copy = new char[length];
    System.arraycopy(chars, start, copy, 0, length);
    addToken(5, null, copy);
  }

  /**
   * Receive notification of ignorable whitespace in element content.
   *
   * <p>Validating Parsers must use this method to report each chunk of ignorable whitespace (see the W3C XML 1.0 recommendation, section 2.10):
   * non-validating parsers may also use this method if they are capable of parsing and using content models.</p>
   *
   * <p>SAX parsers may return all contiguous whitespace in a single chunk, or they may split it into several chunks; however, all of the
   * characters in any single event must come from the same external entity, so that the Locator provides useful information.</p>
   *
   * <p>The application must not attempt to read from the array outside of the specified range.</p>
   *
   * @param chars The whitespace characters from the XML document.
   * @param start The start position in the array.
   * @param length The number of characters to read from the array.
   *
   */
  public void ignorableWhitespace(char[] chars, int start, int length)
  throws SAXException {
    if(debug)
      System.err.println(getLocation() +
                         "\n  DocumentHandler.ignorableWhitespace(" +
                         XMLSyntax.getAsciiEscapeString(new String(chars, start, length)) + "\")");
    // Copied for the same reason as characters(); addToken drops type 6 when ignorable whitespace
    // is suppressed.
    char[] copy = new char[length];
    System.arraycopy(chars, start, copy, 0, length);
    addToken(6, null, copy);
  }

  /**
   * Receive notification of a processing instruction.
   *
   * <p>The Parser will invoke this method once for each processing instruction found: note that processing instructions may occur before or after
   * the main document element.</p>
   *
   * <p>A SAX parser should never report an XML declaration (XML 1.0, section 2.8) or a text declaration (XML 1.0, section 4.3.1) using this
   * method.</p>
   *
   * @param target The processing instruction target.
   * @param data The processing instruction data, or null if none was supplied.
   *
   */
  public void processingInstruction(String target, String data)
  throws SAXException {
    if(debug)
      System.err.println(getLocation() +
                         "\n  DocumentHandler.processingInstruction(" +
                         target + ", " + XMLSyntax.getAsciiEscapeString(data) + ")");
    // Type 7 keeps the target as the name and the data string, which may be null, as the value.
    addToken(7, target, data);
  }

// ---------------------------------------------------------------------------------------
//  Error triggers
// ---------------------------------------------------------------------------------------

  /**
   *  Receives warnings.
   *
   *  @param e  Exception
   */
  public void warning(SAXParseException e)
  throws SAXException {
    if(debug) {
      System.err.println(getLocation() +
                         "\n  ErrorHandler.warning(" + e.getClass().getName() + ",");
      System.err.println("                       " + e.getMessage() + ")");
    }
    // Types 10 to 12 are warning, error and fatal error; all count as errors for throwErrors and
    // separateErrors.
    addToken(10, "Warning", e);
  }

  /**
   *  Receives possibly recoverable errors.
   *
   *  @param e  Exception
   */
  public void error(SAXParseException e)
  throws SAXException {
    if(debug) {
      System.err.println(getLocation() +
                         "\n  ErrorHandler.error(" + e.getClass().getName() + ",");
      System.err.println("                     " + e.getMessage() + ")");
    }
    addToken(11, "Error", e);
  }

  /**
   *  Receives fatal errors.
   *
   *  @param e  Exception
   */
  public void fatalError(SAXParseException e)
  throws SAXException {
    if(debug) {
      System.err.println(getLocation() +
                         "\n  ErrorHandler.fatalError(" + e.getClass().getName() + ",");
      System.err.println("                          " + e.getMessage() + ")");
    }
    addToken(12, "Fatal Error", e);
  }

// ---------------------------------------------------------------------------------------
//  Token buffer access methods
// ---------------------------------------------------------------------------------------

  /**
   *  Adds a token to the stack, waiting if necessary on a full stack.  Once the thread is notified of an end-of-document event or SAX error
   *  the token stack is locked from new deposits.
   *
   *  @param  type       Token type
   *  @param  name       Token name
   *  @param  datum      Token value
   *
   */
  private synchronized void addToken(int type, String name, Object datum)
  throws SAXException {

    //  Error types are 10 and above; 13 is a SAX error, which always goes to the token buffer
    if(separateErrors &&
       type >= 10 &&
       type != 13) {

      // If strategy is to separate errors out, put it there
      errors.add(new XMLToken(locator, type, name, datum));
      if(debug)System.err.println("addToken() adding error to error list - errors = " + errors.size());
    }
    else {

      //  Check state
      if(finished) {

        // If finished then ignore
        if(debug)System.err.println("addToken() token dropped");
        return;
      }

      //  Drop ignorable white-space, if request
      if(type == 6 && supressIgnorableWhitespace) {
        if(debug)System.err.println("addToken() ignoreable whitespace dropped");
        return ;
      }

      //  Sleep if buffer is full
      if(tokens.size() >= bufferSize) {
        try {
          if(debug)System.err.println("addToken() sleeping");
          wait();
          if(debug)System.err.println("addToken() awoken");
        }
        catch (InterruptedException e) {
          throw new SAXException(getLocation(), e);
        }
      }

      //  If the buffer was empty, notify any readers
      if(tokens.size() == 0) {
        if(debug)System.err.println("addToken() notifying");
        notify();
      }

      //  Add token
      if(datum instanceof AttributeList)
        datum = new AttributeListImpl((AttributeList)datum);
      tokens.add(new XMLToken(locator, type, name, datum));
      if(debug)System.err.println("addToken() token added - buffer size = " + tokens.size());
    }

    //  Last token/error: SAX error or end of document
    if(type == 13 ||
       type == 2) {
      finished = true;
    }
  }

// ---------------------------------------------------------------------------------------
//  Utility
// ---------------------------------------------------------------------------------------

  /**
   *  Returns the locator as a string
   */
  private String getLocation() {
    // Before setDocumentLocator, or with parsers that supply none, the location is reported as
    // null.
    if(locator == null) return "null : ";

    String pubId = locator.getPublicId();
    String sysId = locator.getSystemId();

    // Ids that are null are left out; for example a system id file:/a.xml at line 3, column 7
    // gives "file:/a.xml : 3:7".
    return (pubId == null ? "" : pubId + " : ") +
           (sysId == null ? "" : sysId + " : ") +
           locator.getLineNumber() + ":" + locator.getColumnNumber();
  }

  /**
   *  Returns a string of spaces (' ') the same length as useed for location.
   */
  private String getLocationPad() {
    StringBuffer buf = new StringBuffer();
    // The length is that of the current location, which changes as parsing proceeds.
    for(int i=0, n=getLocation().length(); i < n; i++)
      buf.append(' ');
    return buf.toString();
  }

}
