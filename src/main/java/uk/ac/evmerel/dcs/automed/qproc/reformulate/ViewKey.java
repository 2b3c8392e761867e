package uk.ac.evmerel.dcs.automed.qproc.reformulate;

import uk.ac.evmerel.dcs.automed.qproc.iql.SchemeInfo;

/**
 * The key of a view in a view map: the scheme the view defines, equal to another key for the
 * same scheme of the same schema.
 */
public class ViewKey {

	private final SchemeInfo key;

	public ViewKey(SchemeInfo si) {
		key = si;
	}

	public SchemeInfo getKey() {
		return key;
	}

	public boolean equals(Object o) {
		// Equality and hash come from the SchemeInfo alone, so two keys for the same scheme find
		// the same view.
		return o instanceof ViewKey && key.equals(((ViewKey) o).key);
	}

	public int hashCode() {
		return key.hashCode();
	}

	public String toString() {
		// This text appears in the "No data source defines" message.
		return key.getSchemeNamesStringWithOBID();
	}
}
