/*
 * Signals a malformed query; ASGQuery's factory methods wrap any constructor failure in it.
 */
package uk.ac.ic.doc.automed.qproc;

import uk.ac.ic.doc.automed.AutoMedException;

public class QueryFormatException extends AutoMedException {
	public QueryFormatException(String errMsg, Throwable e){
		super(errMsg, e);
	}
	
	public QueryFormatException(String errMsg) {
		super(errMsg);
	}
	
}
