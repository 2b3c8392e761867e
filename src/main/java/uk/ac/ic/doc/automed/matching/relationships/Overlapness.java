package uk.ac.ic.doc.automed.matching.relationships;

/**
 * The relationship stating that the two elements share some instances.
 */
public final class Overlapness extends SemanticRelationship
{
	public static final Overlapness INSTANCE = new Overlapness();

	private Overlapness()
	{
		// Strength 1 ranks it above the three weakest kinds and below Subset and Superset.
		super("Overlapness", 1);
	}
}
