package uk.ac.ic.doc.automed.p2p.tree;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import uk.ac.ic.doc.automed.p2p.directory.P2PDirectoryRepository;
import uk.ac.ic.doc.automed.reps.DataSource;
import uk.ac.ic.doc.automed.reps.PathwayAbstraction;

/**
 * Stores in the directory repository the pathways a peer advertises: a tree holding
 * PathwayAbstractions from the peer's public schema and the DataSource they lead to.
 */
public class PathwayAbstractObjectBuilder extends ObjectBuilder {

	private String peerName;

	private P2PDirectoryRepository repository;

	public PathwayAbstractObjectBuilder(Root tree, String peerName, P2PDirectoryRepository repository) {
		super(tree);
		this.peerName = peerName;
		this.repository = repository;
	}

	/**
	 * Adds the data source, a pathway row per PathwayAbstraction and a transformation row per
	 * transformation of each pathway.
	 * @return the simple value maps of the stored pathway abstractions
	 */
	public List createAutoMedObjectsFromTree() throws AutoMedTreeException {
		List result = new ArrayList();
		ObjectCollection pathways = tree.getCollectionForClass(PathwayAbstraction.class);
		ObjectCollection sources = tree.getCollectionForClass(DataSource.class);
		// If either collection is missing, nothing is stored and the returned list is empty.
		if (pathways == null || sources == null)
			return result;
		// Only the first DataSource of the tree is used; every pathway is stored against its name,
		// type and capability.
		Map source = ((AutoMedObject) sources.getChildren().get(0)).getSimpleValueMap();
		String sourceName = (String) source.get("data_source");
		List objects = pathways.getChildren();
		try {
			for (int i = 0; i < objects.size(); i++) {
				AutoMedObject pathway = (AutoMedObject) objects.get(i);
				Map values = pathway.getSimpleValueMap();
				String publicSchema = (String) values.get("from_schema");
				String abstraction = pathway.getKey().getKeyId();
				// Called once per pathway, because the public schema the data source row is keyed
				// with comes from that pathway.
				repository.addDataSource(peerName, publicSchema, sourceName, (String) source.get("type"),
						(String) source.get("capability"));
				repository.addPathway(new Object[] {peerName, publicSchema, sourceName, abstraction, new Float(0)});
				ValueList transformations = (ValueList) pathway.getFieldValue("transformations");
				// A pathway without a transformations field still gets its pathway row, just no
				// transformation rows.
				List steps = transformations == null ? new ArrayList() : tree.getAutoMedObjects(transformations.getChildren());
				for (int j = 0; j < steps.size(); j++) {
					Map t = ((AutoMedObject) steps.get(j)).getSimpleValueMap();
					// The step index orders the transformations, as "0", "1" and so on. to_object
					// falls back to from_object, then to an empty string.
					repository.addPathwayTranformation(new Object[] {abstraction, String.valueOf(j), t.get("from_schema"),
							t.get("to_schema"), t.getOrDefault("to_object", t.getOrDefault("from_object", "")),
							t.get("action"), t.getOrDefault("function", ""), t.getOrDefault("constraint", ""), "0"});
				}
				result.add(values);
			}
		} catch (SQLException e) {
			// Rows added before the failure are not undone here.
			throw new AutoMedTreeException(e);
		}
		return result;
	}
}
