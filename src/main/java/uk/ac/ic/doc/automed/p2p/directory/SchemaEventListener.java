package uk.ac.ic.doc.automed.p2p.directory;

import java.util.EventListener;

import uk.ac.ic.doc.automed.p2p.communication.CommunicationException;

/**
 * Told by the directory of each {@link SchemaEvent}; register it with P2PDirectory.addEventListener.
 */
public interface SchemaEventListener extends EventListener {

	/**
	 * A CommunicationException raised while handling the event is left for the caller.
	 */
	public void performAction(SchemaEvent event) throws CommunicationException;
}
