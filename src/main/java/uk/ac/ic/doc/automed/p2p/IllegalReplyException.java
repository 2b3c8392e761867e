package uk.ac.ic.doc.automed.p2p;

import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage;

/**
 * Thrown when a reply arrives but is not the one expected: no reply, another performative, or
 * content that cannot be read.
 */
public class IllegalReplyException extends UnsuccessfulReplyException {

	public IllegalReplyException() {
		super();
	}

	public IllegalReplyException(String context, String description) {
		super(context, description);
	}

	/**
	 * The message names the performative actually received. The reply must not be null.
	 */
	public IllegalReplyException(AbstractMessage reply) {
		super(reply.getContext(), "unexpected reply " + reply.getPerformative());
	}
}
