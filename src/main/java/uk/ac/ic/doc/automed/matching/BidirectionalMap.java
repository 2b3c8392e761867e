package uk.ac.ic.doc.automed.matching;

import uk.ac.ic.doc.automed.matching.relationships.Disjointness;
import uk.ac.ic.doc.automed.matching.relationships.Equivalence;
import uk.ac.ic.doc.automed.matching.relationships.Overlapness;
import uk.ac.ic.doc.automed.matching.relationships.SemanticRelationship;
import uk.ac.ic.doc.automed.matching.relationships.Subset;
import uk.ac.ic.doc.automed.matching.relationships.Superset;

/**
 * Maps a bidirectional degree to a semantic relationship with three bounds.
 * A direction reaching the upper bound means the elements of one side are
 * within the other: both directions give Equivalence, the forward one alone
 * Subset, the backward one alone Superset. Otherwise the elements overlap if
 * one direction reaches the middle bound or both reach the lower bound, and
 * are disjoint if not.
 */
public class BidirectionalMap
{
	private double upper;
	private double middle;
	private double lower;

	public BidirectionalMap(double upper, double middle, double lower)
	{
		this.upper = upper;
		this.middle = middle;
		this.lower = lower;
	}

	public SemanticRelationship getRelationship(BidirectionalDegree d)
	{
		double f = d.getForward();
		double b = d.getBackward();

		// The upper bound must be checked before the others. With bounds 0.8, 0.6 and 0.4: (0.9,
		// 0.5) is Subset, (0.7, 0.3) and (0.45, 0.45) are Overlapness, and (0.5, 0.3) is
		// Disjointness.
		if (f >= upper && b >= upper)
			return Equivalence.INSTANCE;
		if (f >= upper)
			return Subset.INSTANCE;
		if (b >= upper)
			return Superset.INSTANCE;
		if (f >= middle || b >= middle || (f >= lower && b >= lower))
			return Overlapness.INSTANCE;
		return Disjointness.INSTANCE;
	}
}
