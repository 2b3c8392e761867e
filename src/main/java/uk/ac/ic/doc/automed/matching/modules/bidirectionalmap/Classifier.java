package uk.ac.ic.doc.automed.matching.modules.bidirectionalmap;

import uk.ac.ic.doc.automed.matching.modules.ElementVectorRepresentation;

/**
 * This interface represents a classifier, which finds how similar a
 * vector is to each class of a clusterer.
 */
public interface Classifier
{
	/**
	 * @param p	the pattern to classify
	 * @return	the clusters with their similarity degree to p
	 */
	public SimilarCluster[] classify(ElementVectorRepresentation p);
}
