package uk.ac.ic.doc.automed.p2p.directory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A model as the directory knows it: its name, description, and structure (the XML of the
 * model's object tree), with the public schemas that use it.
 */
public class ModelDescription implements P2PDirectoryObject {

	/**
	 * The columns of the model table, in the order of {@link #getAsList()}.
	 */
	private static final List METADATA = Arrays.asList(new String[] { "name", "description", "structure" });

	public String name;

	public String description;

	public String structure;

	private String[] schemaNames;

	public ModelDescription(String name, String description, String structure) {
		this(name, description, structure, null);
	}

	/**
	 * @param schemaNames the public schemas that use the model
	 */
	public ModelDescription(String name, String description, String structure, String[] schemaNames) {
		this.name = name;
		this.description = description;
		this.structure = structure;
		this.schemaNames = schemaNames;
	}

	/**
	 * Columns are matched by lowercased name, so the row's column order may differ from METADATA.
	 * Unknown columns are ignored, and missing ones stay null.
	 */
	public static ModelDescription createFrom(List row, List metadata) {
		String[] values = new String[METADATA.size()];
		for (int i = 0; i < metadata.size(); i++) {
			int at = METADATA.indexOf(String.valueOf(metadata.get(i)).toLowerCase());
			if (at >= 0)
				values[at] = PeerDescription.text(row.get(i));
		}
		// No schema names are set, so persist() on this object stores the model alone.
		return new ModelDescription(values[0], values[1], values[2]);
	}

	/**
	 * @param rows rows of the directory repository, each a Map from column name to value
	 */
	public static List convertIntoObjects(Vector rows) {
		List result = new ArrayList();
		for (Iterator it = rows.iterator(); it.hasNext();) {
			Map row = (Map) it.next();
			result.add(new ModelDescription(PeerDescription.text(row.get("name")),
					PeerDescription.text(row.get("description")), PeerDescription.text(row.get("structure"))));
		}
		return result;
	}

	/**
	 * Stores the model in the directory repository, with the schemas that use it.
	 */
	public boolean persist() throws SQLException {
		P2PDirectoryRepository repository = P2PDirectoryRepository.getRepository();
		if (schemaNames == null)
			return repository.addModel(name, description, structure);
		return repository.addModel(name, description, structure, schemaNames);
	}

	public List getAsList() {
		// Returns a new list on each call, so changing it does not change the fields.
		return Arrays.asList(new String[] { name, description, structure });
	}

	public List getMetaData() {
		return METADATA;
	}
}
