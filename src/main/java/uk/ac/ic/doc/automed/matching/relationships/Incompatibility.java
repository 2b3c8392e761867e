package uk.ac.ic.doc.automed.matching.relationships;

/**
 * The relationship stating that the two elements are not related.
 */
public final class Incompatibility extends SemanticRelationship
{
	public static final Incompatibility INSTANCE = new Incompatibility();

	private Incompatibility()
	{
		// Strength 0 ties with Compatibility and Disjointness as the weakest kinds.
		super("Incompatibility", 0);
	}
}
