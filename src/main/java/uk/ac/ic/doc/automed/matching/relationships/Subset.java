package uk.ac.ic.doc.automed.matching.relationships;

/**
 * The relationship stating that the instances of the first element are among those of the second.
 */
public final class Subset extends SemanticRelationship
{
	public static final Subset INSTANCE = new Subset();

	private Subset()
	{
		// Strength 2 equals Superset's, so neither is stronger than the other.
		super("Subset", 2);
	}
}
