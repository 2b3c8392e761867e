package uk.ac.ic.doc.automed.p2p.messages.applicationlayer;

import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage;

/**
 * A message of one protocol (hello, schema registration, brokered query, ...) seen through its
 * own fields, and turned into or read from the {@link AbstractMessage} that goes on the wire.
 */
public interface ApplicationMessage {

	/**
	 * @return the performative of the abstract message, e.g. "advertise"
	 */
	public String getPerformative();

	/**
	 * @return the context of the abstract message, e.g. "hello"
	 */
	public String getContext();

	/**
	 * Builds the abstract message that carries this message's fields as its content.
	 */
	public AbstractMessage getAbstractMessage();

	/**
	 * Reads this message's fields from the content of an abstract message.
	 * 
	 * @return the message filled in, or null if the content lacks a field
	 */
	public ApplicationMessage createFrom(AbstractMessage message);
}
