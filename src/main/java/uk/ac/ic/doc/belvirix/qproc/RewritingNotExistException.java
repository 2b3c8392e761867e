package uk.ac.ic.doc.belvirix.qproc;

/**
 * An exception thrown when a rewriting of a query does not exist.
 *
 */
public class RewritingNotExistException
	extends QueryRewriterException {

	/**
	 * Initialises an RewritingNotExistException instance.
	 * @param msg message of the exception
	 * @param cause the cause of the exception
	 */
	public RewritingNotExistException(String msg, Throwable cause) {
		// Subclass of QueryRewriterException, so existing handlers of that type catch this too.
		super(msg, cause);
	}

	/**
	 * Initialises an RewritingNotExistException instance with only the message 
	 * field set.
	 * @param msg message of the exception
	 */
	public RewritingNotExistException(String msg) {
		super(msg);
	} 
}
