// Stand-in written for this project: replaces org.xmlmiddleware.schemas.dtds.Group of the
// XML-DBMS DTD parser, which no registry serves.
package org.xmlmiddleware.schemas.dtds;

import java.util.Vector;

/**
 * A choice or sequence in a content model. Its members are {@link Particle}s, in the order
 * the DTD gives them.
 */
public class Group extends Particle {

	/** The particles of the group, each a {@link Reference} or a nested <code>Group</code>. */
	public Vector members = new Vector();

	/**
	 * @param type	{@link Particle#TYPE_CHOICE} or {@link Particle#TYPE_SEQUENCE}
	 */
	public Group(int type) {
		super(type);
		if (type != TYPE_CHOICE && type != TYPE_SEQUENCE)
			throw new IllegalArgumentException("A group is a choice or a sequence, not type " + type);
	}
}
