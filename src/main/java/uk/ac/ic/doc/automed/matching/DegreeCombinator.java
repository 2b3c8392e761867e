package uk.ac.ic.doc.automed.matching;

import java.util.ArrayList;
import java.util.HashMap;

import uk.ac.ic.doc.automed.matching.modules.AbstractModule;
import uk.ac.ic.doc.automed.matching.modules.bidirectionalmap.CheckExistenceModule;
import uk.ac.ic.doc.automed.matching.modules.bidirectionalmap.NumberInstancesModule;
import uk.ac.ic.doc.automed.matching.modules.bidirectionalmap.PrecisionModule;
import uk.ac.ic.doc.automed.matching.relationships.SemanticRelationship;
import uk.ac.ic.doc.automed.matching.relationships.Subset;
import uk.ac.ic.doc.automed.matching.relationships.Superset;

/**
 * Turns scored pairs of schema elements into semantic relationships. The
 * combined degree of a pair gives its relationship; when that is a Subset
 * or Superset, the number of instances, existence and precision modules,
 * the ones that tell which side holds the other, settle the direction:
 * each of them votes for the direction its own degree maps to, and a
 * majority against the combined degree turns the relationship round.
 */
public class DegreeCombinator
{
	private SimilarSchemaElementPair[] pairs;
	/**
	 * Fixed slots: 0 for number of instances, 1 for existence, 2 for precision. A slot never set
	 * stays null and is skipped.
	 */
	private AbstractModule[] directionModules = new AbstractModule[3];

	/**
	 * @param	pairs	the scored pairs
	 */
	public DegreeCombinator(SimilarSchemaElementPair[] pairs)
	{
		this.pairs = pairs;
	}

	public void setNumberInstancesModule(NumberInstancesModule module)
	{
		directionModules[0] = module;
	}

	public void setExistenceModule(CheckExistenceModule module)
	{
		directionModules[1] = module;
	}

	public void setPrecisionModule(PrecisionModule module)
	{
		directionModules[2] = module;
	}

	/**
	 * Returns one relationship per pair, in the order of the pairs.
	 *
	 * @param	map	maps degrees to relationships
	 * @exception	RelationshipConflictException	if a pair comes twice,
	 * in either order, with relationships that disagree
	 */
	public SchemaElementPairRelationship[] getRelationships(BidirectionalMap map)
		throws RelationshipConflictException
	{
		ArrayList result = new ArrayList();
		HashMap found = new HashMap();
		for (int i=0; i<pairs.length; i++)
		{
			SchemaElement a = pairs[i].getFirstElement();
			SchemaElement b = pairs[i].getSecondElement();
			SemanticRelationship rel = map.getRelationship(pairs[i].getDegree());

			if (rel == Subset.INSTANCE || rel == Superset.INSTANCE)
			{
				// A tie, including when no module has a degree, keeps the combined relationship.
				// Two Subset votes against one Superset give +1 and Subset.
				int votes = 0;	// for Subset minus for Superset
				for (int m=0; m<directionModules.length; m++)
				{
					if (directionModules[m] == null)
						continue;
					BidirectionalDegree d = Filter.getDegree(directionModules[m], a, b);
					if (d == null)
						continue;
					// A vote of any other relationship counts neither way.
					SemanticRelationship vote = map.getRelationship(d);
					if (vote == Subset.INSTANCE)
						votes++;
					else if (vote == Superset.INSTANCE)
						votes--;
				}
				if (votes > 0)
					rel = Subset.INSTANCE;
				else if (votes < 0)
					rel = Superset.INSTANCE;
			}

			SchemaElementPairRelationship spr = new SchemaElementPairRelationship(a, b, rel);
			// Finding the reversed pair here rests on the equals and hashCode of
			// SchemaElementPairRelationship.
			SchemaElementPairRelationship earlier = (SchemaElementPairRelationship)found.get(spr);
			// Both entries are read from a, so (a, b) Subset and (b, a) Superset agree.
			if (earlier != null && getRelationshipFrom(earlier, a) != rel)
				throw new RelationshipConflictException("Pair "+spr+" is also found as "+earlier);
			found.put(spr, spr);
			// Agreeing repeats are kept, so there is still one result per pair.
			result.add(spr);
		}
		return (SchemaElementPairRelationship[])result.toArray(new SchemaElementPairRelationship[0]);
	}

	/**
	 * Returns the relationship of spr read from its element a: Subset and
	 * Superset swap when a is its second element.
	 */
	static SemanticRelationship getRelationshipFrom(SchemaElementPairRelationship spr, SchemaElement a)
	{
		SemanticRelationship rel = spr.getRelationship();
		// The element is matched with equals.
		if (spr.getFirstElement().equals(a))
			return rel;
		if (rel == Subset.INSTANCE)
			return Superset.INSTANCE;
		if (rel == Superset.INSTANCE)
			return Subset.INSTANCE;
		// Relationships other than Subset and Superset read the same from either side.
		return rel;
	}
}
