package uk.ac.ic.doc.automed.p2p.directory;

import java.util.EventListener;

import uk.ac.ic.doc.automed.p2p.communication.CommunicationException;

/**
 * Told by the directory of each {@link PeerEvent}; register it with P2PDirectory.addEventListener.
 */
public interface PeerEventListener extends EventListener {

	/**
	 * A CommunicationException raised while acting on the event is left for the caller to handle.
	 */
	public void performAction(PeerEvent event) throws CommunicationException;
}
