package uk.ac.ic.doc.automed.matching;

import java.util.ArrayList;
import java.util.Iterator;

import uk.ac.ic.doc.automed.matching.modules.AbstractModule;

/**
 * Combines the bidirectional degrees that several matching modules found
 * for every pair of elements from two schemas: each direction of a pair
 * gets the average of the modules' degrees for it.
 */
public class Filter
{
	private SchemaElement[] first;
	private SchemaElement[] second;
	/**
	 * Holds only AbstractModule objects, since getAverageDegree casts each element. The order
	 * modules are added in does not change the averages.
	 */
	private ArrayList modules = new ArrayList();

	/**
	 * @param	s1	the elements of the first schema
	 * @param	s2	the elements of the second schema
	 */
	public Filter(SchemaElement[] s1, SchemaElement[] s2)
	{
		first = s1;
		second = s2;
	}

	public void addModule(AbstractModule module)
	{
		modules.add(module);
	}

	/**
	 * Returns every pair (first schema element, second schema element) with
	 * the average degrees of the modules. Pairs no module has a degree for
	 * are left out.
	 */
	public SimilarSchemaElementPair[] getAllPairs()
	{
		ArrayList pairs = new ArrayList();
		for (int i=0; i<first.length; i++)
		{
			for (int j=0; j<second.length; j++)
			{
				// The degree comes back oriented from first[i] to second[j], whatever order a
				// module stored the pair in.
				BidirectionalDegree d = getAverageDegree(modules, first[i], second[j]);
				if (d != null)
					pairs.add(new SimilarSchemaElementPair(first[i], second[j], d));
			}
		}
		return (SimilarSchemaElementPair[])pairs.toArray(new SimilarSchemaElementPair[0]);
	}

	/**
	 * Returns the pairs of getAllPairs whose forward and backward degrees
	 * add up to threshold at least.
	 */
	public SimilarSchemaElementPair[] getCompatibles(double threshold)
	{
		SimilarSchemaElementPair[] all = getAllPairs();
		ArrayList pairs = new ArrayList();
		for (int i=0; i<all.length; i++)
		{
			BidirectionalDegree d = all[i].getDegree();
			// The sum of both directions is tested, so a weak direction can be made up by a strong
			// one. Example: 0.9 forward and 0.2 backward give 1.1, which passes a threshold of
			// 1.0.
			if (d.getForward() + d.getBackward() >= threshold)
				pairs.add(all[i]);
		}
		return (SimilarSchemaElementPair[])pairs.toArray(new SimilarSchemaElementPair[0]);
	}

	/**
	 * Returns the degree a module found from a to b (forward) and from b to
	 * a (backward), or null if it found none.
	 */
	static BidirectionalDegree getDegree(AbstractModule module, SchemaElement a, SchemaElement b)
	{
		// pairs are equal in either order, so the module may hold the pair as (b, a)
		SimilarSchemaElementPair sp = module.getBidirectionalSimilarity(new SchemaElementPair(a, b));
		if (sp == null)
			return null;
		BidirectionalDegree d = sp.getDegree();
		if (sp.getFirstElement().equals(a))
			return d;
		// The module holds the pair as (b, a), so its forward and backward are swapped to read
		// from a to b.
		return new BidirectionalDegree(d.getBackward(), d.getForward());
	}

	/**
	 * Returns the average of the degrees the modules found from a to b, or
	 * null if none found any.
	 */
	static BidirectionalDegree getAverageDegree(ArrayList modules, SchemaElement a, SchemaElement b)
	{
		double forward = 0;
		double backward = 0;
		int n = 0;
		for (Iterator it=modules.iterator(); it.hasNext();)
		{
			BidirectionalDegree d = getDegree((AbstractModule)it.next(), a, b);
			if (d != null)
			{
				forward += d.getForward();
				backward += d.getBackward();
				n++;
			}
		}
		if (n == 0)
			return null;
		// Modules with no degree are left out of n, so they do not pull the average down. Example:
		// forward degrees 0.8 and 0.4 from two of three modules give 0.6.
		return new BidirectionalDegree(forward / n, backward / n);
	}
}
