package uk.ac.ic.doc.automed.p2p.directory;

import java.util.EventObject;

/**
 * Raised by the directory when a peer is registered (action 1) or updated (action 2).
 */
public class PeerEvent extends EventObject {

	/**
	 * 1 when the peer was registered, 2 when it was updated; the constructor accepts any value
	 * unchecked.
	 */
	private int action;

	private PeerDescription peerDescription;

	public PeerEvent(int action, PeerDescription peerDescription, Object source) {
		super(source);
		this.action = action;
		this.peerDescription = peerDescription;
	}

	public int getAction() {
		return action;
	}

	public PeerDescription getPeerDescription() {
		return peerDescription;
	}
}
