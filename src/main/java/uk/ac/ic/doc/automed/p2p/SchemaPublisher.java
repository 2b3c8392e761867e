package uk.ac.ic.doc.automed.p2p;

import java.io.IOException;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * Publishes a schema of the local repository to the directory service, as a schema the peer
 * implements, with the models it uses that the directory lacks.
 */
public class SchemaPublisher {

	private AutoMedPeer peer;

	/**
	 * @param peer the local peer
	 */
	public SchemaPublisher(AutoMedPeer peer) {
		this.peer = peer;
	}

	/**
	 * @param schemaName a schema of the local repository
	 * @param description the text the directory shows for it
	 */
	public void publishSchema(String schemaName, String description) throws IOException, AutoMedException {
		// The schema is looked up in the local repository by name and published under this peer's
		// name.
		peer.getMessageHandler().publishSchema(peer.getName(), Schema.getSchema(schemaName), description);
	}
}
