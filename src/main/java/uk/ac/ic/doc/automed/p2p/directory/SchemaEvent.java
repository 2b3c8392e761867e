package uk.ac.ic.doc.automed.p2p.directory;

import java.util.EventObject;

/**
 * Raised by the directory when a peer publishes a schema (action 1).
 */
public class SchemaEvent extends EventObject {

	/**
	 * Only 1, a published schema, is named; the constructor accepts any value.
	 */
	private int action;

	private SchemaDescription schemaDescription;

	private PeerDescription peerDescription;

	public SchemaEvent(int action, SchemaDescription schemaDescription, PeerDescription peerDescription, Object source) {
		super(source);
		this.action = action;
		this.schemaDescription = schemaDescription;
		this.peerDescription = peerDescription;
	}

	public int getAction() {
		return action;
	}

	/**
	 * @return the peer that published the schema
	 */
	public PeerDescription getPeerDescription() {
		return peerDescription;
	}

	public String getSchemaName() {
		// Throws NullPointerException when the event was built with no schema description.
		return schemaDescription.getName();
	}
}
