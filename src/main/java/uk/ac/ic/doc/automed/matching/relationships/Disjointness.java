package uk.ac.ic.doc.automed.matching.relationships;

/**
 * The relationship stating that the two elements share no instances.
 */
public final class Disjointness extends SemanticRelationship
{
	public static final Disjointness INSTANCE = new Disjointness();

	private Disjointness()
	{
		// Strength 0 makes this one of the three weakest kinds; Overlapness and above are
		// stronger.
		super("Disjointness", 0);
	}
}
