package uk.ac.ic.doc.automed.p2p;

import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage;
import uk.ac.ic.doc.automed.p2p.util.Util;

/**
 * Thrown when the reply to a request has the performative error.
 */
public class ErrorReplyException extends UnsuccessfulReplyException {

	/**
	 * @param reply the error reply; its context and description make the message
	 */
	public ErrorReplyException(AbstractMessage reply) {
		// If the description comes back null, String.valueOf gives the text "null", so the message
		// still has a description part.
		super(reply.getContext(), String.valueOf(Util.getOptionalString(reply.getContent(), "description")));
	}

	public ErrorReplyException(String context, String description) {
		super(context, description);
	}
}
