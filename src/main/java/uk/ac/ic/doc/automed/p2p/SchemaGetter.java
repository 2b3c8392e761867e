package uk.ac.ic.doc.automed.p2p;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.p2p.tree.AutoMedTreeException;
import uk.ac.ic.doc.automed.p2p.tree.ModelObjectBuilder;
import uk.ac.ic.doc.automed.p2p.tree.ObjectBuilder;
import uk.ac.ic.doc.automed.p2p.tree.Root;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * Fetches a public schema from the directory service and builds it in the local repository, with
 * the models it uses.
 */
public class SchemaGetter {

	private AutoMedPeer peer;

	/**
	 * @param peer the local peer
	 */
	public SchemaGetter(AutoMedPeer peer) {
		this.peer = peer;
	}

	/**
	 * @param name name of the public schema
	 * @return the schema, as built in the local repository
	 * @throws UnsuccessfulReplyException the directory does not have the schema or its models
	 * @throws FailedOperationException the schema or a model could not be built locally
	 */
	public Schema getSchema(String name) throws IOException, AutoMedException {
		MessageHandler handler = peer.getMessageHandler();
		Map profile = handler.getPublicSchema(name);
		// Key "1" holds the model names passed to getModels, and key "0" holds the schema's object
		// tree.
		String modelNames = (String) profile.get("1");
		try {
			// Models are built first, so they exist locally before the schema that uses them. A
			// null or empty name list skips this step.
			if (modelNames != null && modelNames.length() > 0) {
				Map models = handler.getModels(modelNames);
				for (Iterator it = models.values().iterator(); it.hasNext();)
					new ModelObjectBuilder((Root) it.next()).createAutoMedObjectsFromTree(false);
			}
			return (Schema) new ObjectBuilder((Root) profile.get("0")).createAutoMedObjectsFromTree().get(0);
		} catch (AutoMedTreeException e) {
			// Only tree-building failures are wrapped here. Directory failures propagate as they
			// are.
			throw new FailedOperationException("Unable to build public schema " + name + " from its description", e);
		}
	}

	/**
	 * Fetches the public schema of the same name as the given one.
	 */
	public Schema getSchema(Schema schema) throws IOException, AutoMedException {
		return getSchema(schema.getName());
	}
}
