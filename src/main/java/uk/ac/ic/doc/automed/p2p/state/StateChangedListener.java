package uk.ac.ic.doc.automed.p2p.state;

/**
 * Told by a {@link PeerStateHandler} of each change of the peer's state it accepts.
 */
public interface StateChangedListener {

	/**
	 * Called after the state has changed.
	 * 
	 * @param newState the state the peer is now in, one of the PeerStateHandler.STATE_ values
	 */
	public void performStateAction(int newState);
}
