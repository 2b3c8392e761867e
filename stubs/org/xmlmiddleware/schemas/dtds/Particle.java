// Stand-in written for this project: replaces org.xmlmiddleware.schemas.dtds.Particle of the
// XML-DBMS DTD parser, which no registry serves.
package org.xmlmiddleware.schemas.dtds;

/**
 * One part of an element type's content model: a reference to an element type, or a choice
 * or sequence group of further particles. The two flags give the particle's cardinality:
 * no suffix is required and not repeatable, <code>?</code> neither, <code>*</code>
 * repeatable only, <code>+</code> both.
 */
public abstract class Particle {

	/** The particle is a {@link Reference} to an element type. */
	public static final int TYPE_ELEMENTTYPEREF = 1;
	/** The particle is a choice {@link Group}: <code>(a | b)</code>. */
	public static final int TYPE_CHOICE = 2;
	/** The particle is a sequence {@link Group}: <code>(a, b)</code>. */
	public static final int TYPE_SEQUENCE = 3;

	/** One of the TYPE_ constants. */
	public int type;

	/** True when the particle may occur more than once (<code>*</code> or <code>+</code>). */
	public boolean isRepeatable;

	/** True when the particle must occur at least once (no suffix or <code>+</code>). */
	public boolean isRequired;

	protected Particle(int type) {
		this.type = type;
		this.isRequired = true;
	}
}
