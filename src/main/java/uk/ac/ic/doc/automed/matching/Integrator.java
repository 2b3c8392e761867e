package uk.ac.ic.doc.automed.matching;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.matching.relationships.Disjointness;
import uk.ac.ic.doc.automed.matching.relationships.Overlapness;
import uk.ac.ic.doc.automed.matching.relationships.SemanticRelationship;
import uk.ac.ic.doc.automed.matching.relationships.Subset;
import uk.ac.ic.doc.automed.matching.relationships.Superset;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;

/**
 * Integrates schemas from the semantic relationships between their
 * elements. This class keeps the relationships and finds the related
 * elements; subclasses transform the schemas of one data model.
 */
public abstract class Integrator
{
	/** the Subset and Superset relationships **/
	protected ArrayList subsumptions = new ArrayList();

	/** the Overlapness relationships **/
	protected ArrayList overlaps = new ArrayList();

	/** the Disjointness relationships **/
	protected ArrayList disjoints = new ArrayList();

	// every relationship, keyed by its pair (pairs are equal in either order)
	private HashMap relationships = new HashMap();

	/**
	 * @param	schemas	the schemas to integrate
	 * @exception	IntegratorException	if the schemas cannot be integrated
	 * by this integrator
	 */
	public abstract void setSchemas(Schema[] schemas) throws IntegratorException;

	/**
	 * @return	the schemas as they stand after the steps done so far
	 */
	public abstract Schema[] getSchemas();

	/** Merges the schemas into one **/
	public abstract void mergeSchemas();

	/** Renames elements so that only related elements share a name **/
	public abstract void resolveNamingConflicts() throws IntegratorException, IntegrityException;

	/** Restructures the merged schema according to the relationships **/
	public abstract void resolveStructuralConflicts() throws IntegratorException, IntegrityException;

	/**
	 * Sets the relationships between the elements of the schemas, replacing
	 * any set before. A pair given twice keeps its last relationship.
	 */
	public void setRelationships(SchemaElementPairRelationship[] rels)
	{
		subsumptions.clear();
		overlaps.clear();
		disjoints.clear();
		relationships.clear();
		for (int i=0; i<rels.length; i++)
		{
			SemanticRelationship rel = rels[i].getRelationship();
			// Relationships are matched by identity with the shared INSTANCE objects. Any other
			// kind is kept only in the map below.
			if (rel == Subset.INSTANCE || rel == Superset.INSTANCE)
				subsumptions.add(rels[i]);
			else if (rel == Overlapness.INSTANCE)
				overlaps.add(rels[i]);
			else if (rel == Disjointness.INSTANCE)
				disjoints.add(rels[i]);
			// Key and value are the same object. A later relationship for an equal pair, in either
			// order, replaces the earlier one in the map, but the lists above keep both.
			relationships.put(rels[i], rels[i]);
		}
	}

	/**
	 * Returns the relationship from the first element of pair to the second,
	 * or null if they are not related.
	 */
	protected SemanticRelationship getRelationship(SchemaElementPair pair)
	{
		SchemaElementPairRelationship spr = (SchemaElementPairRelationship)relationships.get(pair);
		if (spr == null)
			return null;
		// The map matches pairs in either order, so the stored pair may run from the second
		// element to the first. The relationship is therefore read from pair's first element
		// rather than taken from spr as stored.
		return DegreeCombinator.getRelationshipFrom(spr, pair.getFirstElement());
	}

	/**
	 * Returns the pairs (element of os1, element of os2) related by rel, if
	 * every object of os1 and of os2 is in one of them; otherwise, or if
	 * either array is null, an empty list.
	 */
	protected ArrayList areRelated(SchemaObject[] os1, SchemaObject[] os2,
		SemanticRelationship rel, boolean atomic)
	{
		// For a null array findRelated already gives an empty list, which is returned as is.
		ArrayList pairs = findRelated(os1, os2, rel, atomic);
		if (os1 == null || os2 == null)
			return pairs;
		SchemaElementPair[] found = (SchemaElementPair[])pairs.toArray(new SchemaElementPair[0]);
		SchemaElement[] es1 = getElements(os1, atomic);
		SchemaElement[] es2 = getElements(os2, atomic);
		// One uncovered element on either side empties the whole result. Example: elements {a, b}
		// and {c} with only (a, c) related give an empty list, because b is in no pair.
		for (int i=0; i<es1.length; i++)
			if (!existsIn(es1[i], found, 0))
				return new ArrayList();
		for (int i=0; i<es2.length; i++)
			if (!existsIn(es2[i], found, 1))
				return new ArrayList();
		return pairs;
	}

	/**
	 * Returns the pairs (element of os1, element of os2) related by rel,
	 * an empty list if either array is null.
	 */
	protected ArrayList findRelated(SchemaObject[] os1, SchemaObject[] os2,
		SemanticRelationship rel, boolean atomic)
	{
		ArrayList pairs = new ArrayList();
		SchemaElement[] es1 = getElements(os1, atomic);
		SchemaElement[] es2 = getElements(os2, atomic);
		for (int i=0; i<es1.length; i++)
			for (int j=0; j<es2.length; j++)
			{
				SchemaElementPair pair = new SchemaElementPair(es1[i], es2[j]);
				// Unrelated pairs give null and never match. rel is compared by identity.
				if (getRelationship(pair) == rel)
					pairs.add(pair);
			}
		return pairs;
	}

	/**
	 * Chooses pairs that use each element once: first from the key pairs,
	 * which must then cover every element they hold, then from rels.
	 *
	 * @param	rels	the related pairs
	 * @param	pkPairs	the related pairs of key elements
	 * @return	the chosen pairs, none if pkPairs is empty or cannot cover
	 * 			its elements one to one
	 */
	protected SchemaElementPair[] selectPairs(ArrayList rels, ArrayList pkPairs)
	{
		ArrayList chosen = new ArrayList();
		HashSet used1 = new HashSet();
		HashSet used2 = new HashSet();
		// Key pairs are chosen first so they have first claim on every element.
		choose(pkPairs, chosen, used1, used2);
		for (Iterator it=pkPairs.iterator(); it.hasNext();)
		{
			SchemaElementPair pair = (SchemaElementPair)it.next();
			// A key pair skipped for sharing an element fails the whole selection. Example: key
			// pairs (a, c) and (b, c) choose (a, c), then skip (b, c) since c is used, and b is
			// left unused.
			if (!used1.contains(pair.getFirstElement()) || !used2.contains(pair.getSecondElement()))
				return new SchemaElementPair[0];
		}
		// With empty pkPairs nothing is returned, even when rels holds pairs.
		if (chosen.isEmpty())
			return new SchemaElementPair[0];
		choose(rels, chosen, used1, used2);
		return (SchemaElementPair[])chosen.toArray(new SchemaElementPair[0]);
	}

	/**
	 * Chooses, for each key element in turn, a pair of rels holding it on the
	 * given side and an element not chosen yet on the other.
	 *
	 * @param	rels	the related pairs
	 * @param	pkElems	the key elements
	 * @param	side	0 if the key elements are first in the pairs, 1 if second
	 * @return	the chosen pairs, none if some key element has no pair or there
	 * 			are no key elements
	 */
	protected SchemaElementPair[] selectPairs(ArrayList rels, SchemaElement[] pkElems, int side)
	{
		SchemaElementPair[] chosen = new SchemaElementPair[pkElems.length];
		HashSet used = new HashSet();
		for (int i=0; i<pkElems.length; i++)
		{
			// Greedy in rels order with no backtracking: the first pair whose other element is
			// still free wins. Example: rels (k1, a), (k1, b), (k2, a) give a to k1, and k2 then
			// finds no free partner, so none are returned.
			for (Iterator it=rels.iterator(); it.hasNext() && chosen[i] == null;)
			{
				SchemaElementPair pair = (SchemaElementPair)it.next();
				SchemaElement other = pair.getElement(1-side);
				if (pair.getElement(side).equals(pkElems[i]) && !used.contains(other))
				{
					chosen[i] = pair;
					used.add(other);
				}
			}
			if (chosen[i] == null)
				return new SchemaElementPair[0];
		}
		return chosen;
	}

	/**
	 * Returns true if e is the element on the given side (0 first, 1 second)
	 * of one of pairs.
	 */
	protected boolean existsIn(SchemaElement e, SchemaElementPair[] pairs, int side)
	{
		for (int i=0; i<pairs.length; i++)
			if (pairs[i].getElement(side).equals(e))
				return true;
		return false;
	}

	/**
	 * Returns the schema elements of the objects, none if os is null.
	 */
	protected static SchemaElement[] getElements(SchemaObject[] os, boolean atomic)
	{
		if (os == null)
			return new SchemaElement[0];
		SchemaElement[] elements = new SchemaElement[os.length];
		for (int i=0; i<os.length; i++)
			elements[i] = SchemaElement.getElement(os[i], atomic);
		return elements;
	}

	// adds to chosen the pairs whose elements are not used yet, marking them used
	private static void choose(ArrayList pairs, ArrayList chosen, HashSet used1, HashSet used2)
	{
		for (Iterator it=pairs.iterator(); it.hasNext();)
		{
			SchemaElementPair pair = (SchemaElementPair)it.next();
			// A pair sharing either element with an earlier chosen pair is skipped, so the result
			// is one to one.
			if (!used1.contains(pair.getFirstElement()) && !used2.contains(pair.getSecondElement()))
			{
				chosen.add(pair);
				used1.add(pair.getFirstElement());
				used2.add(pair.getSecondElement());
			}
		}
	}
}
