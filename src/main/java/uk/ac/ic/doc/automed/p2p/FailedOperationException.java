package uk.ac.ic.doc.automed.p2p;

/**
 * Thrown when a peer answered a request but what it sent could not be rebuilt in the local
 * repository.
 */
public class FailedOperationException extends P2PException {

	/**
	 * The cause keeps the underlying failure, so its stack trace is not lost.
	 */
	public FailedOperationException(String message, Throwable cause) {
		super(message, cause);
	}
}
