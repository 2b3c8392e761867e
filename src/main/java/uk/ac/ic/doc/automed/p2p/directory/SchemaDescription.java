package uk.ac.ic.doc.automed.p2p.directory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A public schema as the directory knows it: its name, description, and structure (the XML of
 * the schema's object tree). Two descriptions are equal when they name the same schema.
 */
public class SchemaDescription implements P2PDirectoryObject {

	/**
	 * The columns of public_schema_info, in the order of {@link #getAsList()}.
	 */
	private static final List METADATA = Arrays.asList(new String[] { "name", "description", "structure" });

	public String name;

	public String description;

	public String structure;

	public SchemaDescription(String name, String description, String structure) {
		this.name = name;
		this.description = description;
		this.structure = structure;
	}

	/**
	 * @param row values of a reply's result
	 * @param metadata their column names; other columns are left out
	 */
	public static SchemaDescription createFrom(List row, List metadata) {
		// Slots follow METADATA's order of name, description, structure. A column the row lacks
		// leaves its slot null, and of repeated columns the last one wins.
		String[] values = new String[METADATA.size()];
		for (int i = 0; i < metadata.size(); i++) {
			// Only the incoming name is lower-cased; METADATA is all lower case, so "NAME" or
			// "Name" both fill slot 0.
			int at = METADATA.indexOf(String.valueOf(metadata.get(i)).toLowerCase());
			if (at >= 0)
				values[at] = PeerDescription.text(row.get(i));
		}
		return new SchemaDescription(values[0], values[1], values[2]);
	}

	/**
	 * @param rows rows of the directory repository, each a Map from column name to value
	 */
	public static List convertIntoObjects(Vector rows) {
		List result = new ArrayList();
		for (Iterator it = rows.iterator(); it.hasNext();) {
			Map row = (Map) it.next();
			result.add(new SchemaDescription(PeerDescription.text(row.get("name")),
					PeerDescription.text(row.get("description")), PeerDescription.text(row.get("structure"))));
		}
		return result;
	}

	/**
	 * Stores the schema in the directory repository, replacing one of the same name.
	 */
	public boolean persist() throws SQLException {
		return P2PDirectoryRepository.getRepository().addSchema(name, description, structure);
	}

	public String getName() {
		return name;
	}

	public List getAsList() {
		// A fresh fixed-size list in METADATA order, which cannot be added to or shrunk.
		return Arrays.asList(new String[] { name, description, structure });
	}

	public List getMetaData() {
		return METADATA;
	}

	public boolean equals(Object o) {
		// String.valueOf turns a null name into "null", so it equals another null name and also
		// the name "null".
		return o instanceof SchemaDescription
				&& String.valueOf(name).equals(String.valueOf(((SchemaDescription) o).name));
	}

	/**
	 * Uses the same String.valueOf form as equals, so equal descriptions always share a hash.
	 */
	public int hashCode() {
		return String.valueOf(name).hashCode();
	}

	public String toString() {
		// A null name gives null here, unlike equals and hashCode.
		return name;
	}
}
