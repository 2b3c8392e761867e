package uk.ac.ic.doc.automed.qproc.opti;

import uk.ac.ic.doc.automed.AutoMedException;

/**
 * Thrown by the query optimisation service when something has gone wrong.
 */
public class QueryOptimisationException extends AutoMedException {
	public QueryOptimisationException(String s) {
		super(s);
	}
	
	/**
	 * Keeps the underlying exception as the cause; the one-argument form records only the message.
	 */
	public QueryOptimisationException(String s, Exception e) {
		super(s, e);
	}
}
