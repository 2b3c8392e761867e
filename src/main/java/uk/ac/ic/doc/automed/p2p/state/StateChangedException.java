/*
 * Signals a peer state change rejected by the state handler, with a message and optional cause.
 */
package uk.ac.ic.doc.automed.p2p.state;

import uk.ac.ic.doc.automed.AutoMedException;

public class StateChangedException extends AutoMedException {
	public StateChangedException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public StateChangedException(String message) {
	    super(message);
	}
}
