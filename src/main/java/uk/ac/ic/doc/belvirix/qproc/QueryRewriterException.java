package uk.ac.ic.doc.belvirix.qproc;

import uk.ac.ic.doc.automed.AutoMedException;

/**
 * An exception thrown when a query cannot be rewritten over views or an extent.
 *
 */
public class QueryRewriterException extends AutoMedException {

	/**
	 * Initialises a QueryRewriterException instance.
	 * @param msg message of the exception
	 * @param cause the cause of the exception
	 */
	public QueryRewriterException(String msg, Throwable cause) {
		// Keeps the cause, so callers can reach the analysis or parse failure underneath.
		super(msg, cause);
	}

	/**
	 * Initialises a QueryRewriterException instance with only the message
	 * field set.
	 * @param msg message of the exception
	 */
	public QueryRewriterException(String msg) {
		super(msg);
	}
}
