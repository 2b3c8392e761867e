package uk.ac.ic.doc.automed.matching.relationships;

/**
 * The relationship stating that the instances of the second element are among those of the first.
 */
public final class Superset extends SemanticRelationship
{
	public static final Superset INSTANCE = new Superset();

	private Superset()
	{
		// Strength 2 equals Subset's, so neither is stronger than the other.
		super("Superset", 2);
	}
}
