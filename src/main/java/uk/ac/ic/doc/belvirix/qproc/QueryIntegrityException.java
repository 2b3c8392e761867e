package uk.ac.ic.doc.belvirix.qproc;

import uk.ac.ic.doc.automed.AutoMedException;

/**
 * Exception class for reporting errors found during the analysis of
 * a query.
 * <p>
 * This exception should only be used to notify bad or illegal 
 * representation of a query/subquery.
 * 
 */
public class QueryIntegrityException
	extends AutoMedException {
	/**
	 * Constructor for exceptions.
	 * 
	 * @param pExMessage the detail message.
	 * @param pWrappedEx an exception which is the cause of the exception.
	 */
	public QueryIntegrityException(String pExMessage, Throwable pWrappedEx) {
		// Wraps an underlying cause, such as a QProcException, so its stack trace stays attached.
		super(pExMessage, pWrappedEx);
	}

	/**
	 * Used when there is no underlying exception, for example for an atom that is neither a
	 * variable nor a constant.
	 */
	public QueryIntegrityException(String pExMessage) {
		super(pExMessage);
	}
}
