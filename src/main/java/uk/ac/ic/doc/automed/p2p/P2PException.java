/*
 * Exception type for peer-to-peer failures, extending AutoMedException; its four constructors pass
 * any message and cause straight to the superclass.
 */
package uk.ac.ic.doc.automed.p2p;

import uk.ac.ic.doc.automed.AutoMedException;

public class P2PException extends AutoMedException {

	public P2PException() {
		super();
	}

	public P2PException(String message) {
		super(message);
	}

	public P2PException(Throwable cause) {
		super(cause);
	}

	public P2PException(String message, Throwable cause) {
		super(message, cause);
	}

}
