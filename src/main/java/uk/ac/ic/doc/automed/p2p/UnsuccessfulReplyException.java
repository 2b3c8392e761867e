package uk.ac.ic.doc.automed.p2p;

/**
 * Thrown when a peer, the registry or the directory does not answer a request as asked: it
 * replied fail or error, replied something unexpected, or did not reply at all (the cause is then
 * the CommunicationException).
 */
public class UnsuccessfulReplyException extends P2PException {

	public UnsuccessfulReplyException() {
		super();
	}

	/**
	 * @param context the context of the request
	 * @param description what went wrong
	 */
	public UnsuccessfulReplyException(String context, String description) {
		// For example, context q1 and description timeout give "Unsuccessful reply in context q1:
		// timeout".
		super("Unsuccessful reply in context " + context + ": " + description);
	}

	public UnsuccessfulReplyException(String message, Throwable cause) {
		super(message, cause);
	}
}
