package uk.ac.ic.doc.automed.p2p.messages.abstractlayer;

import uk.ac.ic.doc.automed.AutoMedException;

/**
 * Thrown when a message lacks a field it must have, or when bytes or an XML document received do
 * not form a message.
 */
public class MalformedMessageException extends AutoMedException {

	public MalformedMessageException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure, such as an unreadable object tree, as the cause.
	 */
	public MalformedMessageException(String message, Throwable cause) {
		super(message, cause);
	}
}
