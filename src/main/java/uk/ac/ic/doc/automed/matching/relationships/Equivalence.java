package uk.ac.ic.doc.automed.matching.relationships;

/**
 * The relationship stating that the two elements have the same instances.
 */
public final class Equivalence extends SemanticRelationship
{
	public static final Equivalence INSTANCE = new Equivalence();

	private Equivalence()
	{
		// Strength 3 is the highest, so Equivalence is stronger than every other kind.
		super("Equivalence", 3);
	}
}
