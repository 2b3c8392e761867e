package uk.ac.ic.doc.automed.matching.modules;

import it.zenvetec.cs.belief.Frame;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import uk.ac.ic.doc.automed.matching.BidirectionalDegree;
import uk.ac.ic.doc.automed.matching.SchemaElementPair;
import uk.ac.ic.doc.automed.matching.SimilarSchemaElementPair;
import uk.ac.ic.doc.automed.matching.UncertainSchemaElementPair;
import uk.ac.ic.doc.automed.matching.UninstantiatedException;
import uk.ac.ic.doc.automed.matching.relationships.Compatibility;
import uk.ac.ic.doc.automed.matching.relationships.Disjointness;
import uk.ac.ic.doc.automed.matching.relationships.Equivalence;
import uk.ac.ic.doc.automed.matching.relationships.Incompatibility;
import uk.ac.ic.doc.automed.matching.relationships.Overlapness;
import uk.ac.ic.doc.automed.matching.relationships.Subset;
import uk.ac.ic.doc.automed.matching.relationships.Superset;

/**
 * This class represents a basic matching module.
 */
public abstract class AbstractModule
{
	/**
	 * The semantic mappings used by this matching module.
	 */
	public static final String[] semanticMappingNames = 
	{
		Incompatibility.INSTANCE.getName(), 
		Equivalence.INSTANCE.getName(), 
		Subset.INSTANCE.getName(), 
		Superset.INSTANCE.getName(), 
		Overlapness.INSTANCE.getName(), 
		Disjointness.INSTANCE.getName(), 
		Compatibility.INSTANCE.getName()
	};

	/**
	 * The belief frame created from the semantic mapping names.
	 */
	public static final Frame frame = new Frame(semanticMappingNames);

	/**
	 * The found uncertain correspondences.
	 */
    UncertainSchemaElementPair[] usrs = null;

	/**
	 * This method sets the found uncertain correspondences.
	 *
	 * @param	usrs	the uncertain correspondences
	 */
    public void setUSRs(UncertainSchemaElementPair[] usrs)
    {
		this.usrs = usrs;
    }

	/**
	 * This method returns the found uncertain correspondences.
	 *
	 * @return	the uncertain correspondences
	 */
    public UncertainSchemaElementPair[] getUSRs()
    {
		return usrs;
    }

	/**
	 * The schema element pairs and the found bidirectional similarity 
	 * degrees.
	 */
	protected Hashtable bidirectionalDegrees = null;

	/**
	 * This method sets the found bidirectional similarity degrees.
	 *
	 * @param	degrees1	an hashtable of pairs schema element / similarity 
     * degree from the first to the second schema
	 * @param	degrees2	an hashtable of pairs schema element / similarity 
     * degree from the second to the first schema
	 */
	public void setBidirectionalDegrees(Hashtable degrees1, Hashtable degrees2)
	{
		// Replaces any earlier degrees. Only pairs present in both tables survive; see
		// getBidirectionalDegrees.
		bidirectionalDegrees = getBidirectionalDegrees(degrees1, degrees2);
	}

	/**
	 * This method builds the bidirectional similarity degrees from the
	 * degrees of both directions.
	 *
	 * @param	degrees1	an hashtable of pairs schema element / similarity 
     * degree from the first to the second schema
	 * @param	degrees2	an hashtable of pairs schema element / similarity 
     * degree from the second to the first schema
	 * @return	an hashtable of pairs schema element / bidirectional degree
	 */
	public static Hashtable getBidirectionalDegrees(Hashtable degrees1, 
		Hashtable degrees2)
	{
		// Always returns a table, never null. A null table in either direction gives an empty
		// result.
		Hashtable newDegrees = new Hashtable();
		
		if (degrees1 == null || degrees2 == null)
		{
			return newDegrees;
		}

		Enumeration i = degrees1.keys();
		while (i.hasMoreElements())
		{
			Object so = i.nextElement();
			// Pairs are matched across the two tables by key equality. A pair missing from the
			// backward table is logged and dropped.
			if (!degrees2.containsKey(so))
			{
				System.out.println("ERROR backward doesn't contain key:"+so);
				continue;
			}
			// Values in both tables must be Double, or the cast fails.
			Double bidirectional1 = (Double) degrees1.get(so);
			Double bidirectional2 = (Double) degrees2.get(so);
			// Keys must be SchemaElementPair. The result is keyed by the forward table's key
			// object.
			SchemaElementPair sp = (SchemaElementPair) so;
			SimilarSchemaElementPair bd = 
				new SimilarSchemaElementPair
				(
					sp,
					new BidirectionalDegree
					(
						bidirectional1.doubleValue(),
						bidirectional2.doubleValue() 
					)
				);
			newDegrees.put(so, bd);	
		}

		// This pass only reports pairs found only in the backward table; it never adds them, so
		// they are absent from the result.
		Enumeration j = degrees2.keys();
		while (j.hasMoreElements())
		{
			Object so = j.nextElement();
			if (!degrees1.containsKey(so))
			{
				System.out.println("ERROR forward doesn't contain key:"+so);
			}
		}

		return newDegrees;
	}

	/**
	 * This method gets a vector of the association schema element pair / 
     * bidirectional degrees.
	 *
	 * @return	a vector of the association schema element pair /  
     * bidirectional degrees
	 */
	public SimilarSchemaElementPair[] getBidirectionalDegrees()
	{
		// Hashtable gives no order, so the array order is unspecified.
		return (SimilarSchemaElementPair[]) bidirectionalDegrees.values().
			toArray(new SimilarSchemaElementPair[0]);
	}

	/**
	 * This method gets the bidirectional degrees between two 
     * schema elements.
	 *
	 * @param	sp	a schema element pair
	 * @return	the bidirectional degrees between two schema elements
	 */
	public SimilarSchemaElementPair getBidirectionalSimilarity(SchemaElementPair 
		sp)
	{
		// Returns null for a pair without degrees in both directions.
		return (SimilarSchemaElementPair) bidirectionalDegrees.get(sp);
	}

	/**
	 * This method saves the found bidirectional similarity degrees
	 * in a file.
	 *
	 * @param	fn	the file name
	 * @exception	UninstantiatedException	if the degrees have not been
     * calculated yet
	 * @exception	IOException	if a problem arise saving the file
	 */
	public void saveDegrees(String fn)
		throws UninstantiatedException, IOException
	{
		// Null only until setBidirectionalDegrees runs. An empty table is still written.
		if (bidirectionalDegrees == null)
		{
			throw new UninstantiatedException("NULL degrees to save in "+fn);
		}

		SimilarSchemaElementPair.writeSimilarSchemaElementPairs(fn, 
			(SimilarSchemaElementPair[]) 
			bidirectionalDegrees.values().
				toArray(new SimilarSchemaElementPair[0]));
	}
}
