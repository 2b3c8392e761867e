package uk.ac.ic.doc.automed.matching.relationships;

/**
 * The relationship stating that the two elements are related in some way.
 */
public final class Compatibility extends SemanticRelationship
{
	public static final Compatibility INSTANCE = new Compatibility();

	/**
	 * The private constructor keeps INSTANCE the only object of this class, which is what makes
	 * comparison by reference valid.
	 */
	private Compatibility()
	{
		// Strength 0 ties with Disjointness and Incompatibility, so isStronger is false between
		// any two of them.
		super("Compatibility", 0);
	}
}
