/*
 * Thrown when query results cannot be combined, such as ASG results with different tuple counts.
 */
package uk.ac.ic.doc.belvirix.qproc;

import uk.ac.ic.doc.automed.AutoMedException;

public class QueryResultException extends AutoMedException {

	public QueryResultException(String message, Throwable cause) {
        super(message, cause);
    }

    public QueryResultException(String message) {
        super(message);
    }
}
