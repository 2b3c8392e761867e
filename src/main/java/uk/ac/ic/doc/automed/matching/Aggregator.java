package uk.ac.ic.doc.automed.matching;

import java.util.ArrayList;

import uk.ac.ic.doc.automed.matching.modules.AbstractModule;

/**
 * Rescores pairs of schema elements. The degrees of the non-auxiliary
 * modules are averaged; the auxiliary modules then only move the result a
 * tenth of the way toward their own average, enough to tell apart pairs
 * the other modules score alike.
 */
public class Aggregator
{
	private static final double AUXILIARY_WEIGHT = 0.1;

	private SimilarSchemaElementPair[] pairs;
	private ArrayList nonAuxiliary = new ArrayList();
	private ArrayList auxiliary = new ArrayList();

	/**
	 * @param	pairs	the pairs to rescore
	 */
	public Aggregator(SimilarSchemaElementPair[] pairs)
	{
		this.pairs = pairs;
	}

	public void addNonAuxiliaryModule(AbstractModule module)
	{
		nonAuxiliary.add(module);
	}

	public void addAuxiliaryModule(AbstractModule module)
	{
		auxiliary.add(module);
	}

	/**
	 * Returns the pairs with their new degrees. A pair none of the
	 * non-auxiliary modules has a degree for keeps its own as their average.
	 */
	public SimilarSchemaElementPair[] getPairs()
	{
		// New pairs are returned. The array given is not changed.
		SimilarSchemaElementPair[] result = new SimilarSchemaElementPair[pairs.length];
		for (int i=0; i<pairs.length; i++)
		{
			SchemaElement a = pairs[i].getFirstElement();
			SchemaElement b = pairs[i].getSecondElement();
			BidirectionalDegree main = Filter.getAverageDegree(nonAuxiliary, a, b);
			if (main == null)
				main = pairs[i].getDegree();
			BidirectionalDegree aux = Filter.getAverageDegree(auxiliary, a, b);
			// Moves a tenth of the way toward the auxiliary average: forward 0.6 with auxiliary
			// 0.9 becomes 0.63. With no auxiliary degree, the pair is unchanged.
			if (aux != null)
				main = new BidirectionalDegree(
					main.getForward() + AUXILIARY_WEIGHT * (aux.getForward() - main.getForward()),
					main.getBackward() + AUXILIARY_WEIGHT * (aux.getBackward() - main.getBackward()));
			result[i] = new SimilarSchemaElementPair(a, b, main);
		}
		return result;
	}
}
