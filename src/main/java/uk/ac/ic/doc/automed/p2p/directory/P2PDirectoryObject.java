package uk.ac.ic.doc.automed.p2p.directory;

import java.util.List;

/**
 * An entry of the directory as it travels in a reply: one row of values, and the names of their
 * columns.
 */
public interface P2PDirectoryObject {

	/**
	 * @return the values, in the order of {@link #getMetaData()}
	 */
	public List getAsList();

	/**
	 * @return the column names
	 */
	public List getMetaData();
}
