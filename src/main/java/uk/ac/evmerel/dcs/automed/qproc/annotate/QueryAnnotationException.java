package uk.ac.evmerel.dcs.automed.qproc.annotate;

import uk.ac.ic.doc.automed.AutoMedException;

/**
 * The annotation phase could not mark the sub-queries the data sources answer.
 */
public class QueryAnnotationException extends AutoMedException {
	public QueryAnnotationException(String msg) {
		super(msg);
	}

	/**
	 * cause is the failure of annotate or of a schema or wrapper lookup.
	 */
	public QueryAnnotationException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
