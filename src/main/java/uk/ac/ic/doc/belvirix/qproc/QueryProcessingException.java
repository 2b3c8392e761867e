/*
 * Checked AutoMed exception that performQuery declares for query processing failures, with an
 * optional cause.
 */
package uk.ac.ic.doc.belvirix.qproc;

import uk.ac.ic.doc.automed.AutoMedException;

public class QueryProcessingException extends AutoMedException {

	public QueryProcessingException(String message, Throwable cause) {
        super(message, cause);
    }

    public QueryProcessingException(String message) {
        super(message);
    }
}
