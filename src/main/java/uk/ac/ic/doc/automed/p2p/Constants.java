package uk.ac.ic.doc.automed.p2p;

import uk.ac.ic.doc.automed.p2p.protocol.P2PConstants;

/**
 * The protocol constants of {@link P2PConstants}, and the marks the peers' request listeners share.
 */
public class Constants extends P2PConstants {

	/**
	 * Returned by a RequestListener that has replied to the request, so that no later listener
	 * handles it.
	 */
	public static final byte[] FOUND_NWK_HANDLER_FLAG = new byte[0];

	/**
	 * Status of a peer that is taking part in the network (the default of psActive).
	 */
	public static final String PEER_STATUS_ACTIVE = "ac";
}
