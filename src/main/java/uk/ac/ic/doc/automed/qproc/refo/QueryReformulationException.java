package uk.ac.ic.doc.automed.qproc.refo;

import uk.ac.ic.doc.automed.AutoMedException;

/**
 * Thrown by the query reformulation service when something has gone wrong.
 */
public class QueryReformulationException extends AutoMedException {
	public QueryReformulationException(String s) {
		super(s);
	}

	/**
	 * The cause is handed to AutoMedException together with the message.
	 */
	public QueryReformulationException(String s, Exception e) {
		super(s, e);
	}
}
