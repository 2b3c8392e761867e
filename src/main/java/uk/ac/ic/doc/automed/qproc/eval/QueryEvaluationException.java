package uk.ac.ic.doc.automed.qproc.eval;

import uk.ac.ic.doc.automed.AutoMedException;

/**
 * Thrown by the query evaluation service when something has gone wrong.
 */
public class QueryEvaluationException extends AutoMedException {
	public QueryEvaluationException(String s) {
		super(s);
	}
	
	/**
	 * Keeps the underlying exception as the cause; the one-argument form records only the message.
	 */
	public QueryEvaluationException(String s, Exception e) {
		super(s, e);
	}
}
