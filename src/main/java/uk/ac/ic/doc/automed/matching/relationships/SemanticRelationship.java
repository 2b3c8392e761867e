package uk.ac.ic.doc.automed.matching.relationships;

/**
 * A semantic relationship between two schema elements. Each kind has a
 * single instance, so relationships are compared by reference.
 *
 * Strength orders the relationships by how much they say about the
 * elements: Equivalence is the strongest, Subset and Superset come next
 * (neither stronger than the other), then Overlapness; Disjointness,
 * Compatibility and Incompatibility are the weakest.
 */
public abstract class SemanticRelationship
{
	private String name;
	private int strength;

	/**
	 * @param	name	the name shown for this relationship
	 * @param	strength	its rank in the strength order
	 */
	protected SemanticRelationship(String name, int strength)
	{
		this.name = name;
		this.strength = strength;
	}

	/**
	 * @return	the name of this relationship
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @param	rel	another relationship
	 * @return	true if this relationship is strictly stronger than rel
	 */
	public boolean isStronger(SemanticRelationship rel)
	{
		// The comparison is strict, so equal strengths give false both ways. For example, Subset
		// (2) and Superset (2) are each not stronger than the other, and the order is partial.
		return strength > rel.strength;
	}

	public String toString()
	{
		return name;
	}
}
