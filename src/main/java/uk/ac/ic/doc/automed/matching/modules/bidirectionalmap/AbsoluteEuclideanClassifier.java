package uk.ac.ic.doc.automed.matching.modules.bidirectionalmap;

import java.util.ArrayList;

import jsom.data.DoublePattern;

import uk.ac.ic.doc.automed.matching.modules.ElementVectorRepresentation;

/**
 * This class represents a classifier which findes the similarity between
 * two vector using the normalised Euclidean distance.
 * A query is classified in all the classes available, with a similarity
 * degree between 0 (if the distance is maximum) and 1 (if the distance is 0).
 */
public class AbsoluteEuclideanClassifier implements Classifier
{
	Cluster[] clusters = null;
	double maxDistance = 0.0;

    /**
     * @param clusters	the clusters used to classify
     * @param maxDistance	the maximum distance between two vectors
     */
    public AbsoluteEuclideanClassifier(Cluster[] clusters, double maxDistance)
    {
		this.maxDistance = maxDistance;
		this.clusters = clusters;
    }

	/**
	 * This method returns a list of SimilarClusters in which
	 * a vector is classified with their similarity degree.
	 *
	 * @param p	the pattern to classify
	 * @return	a list of SimilarClusters in which
	 * 			a vector is classified with their similarity degree
	 */
	public SimilarCluster[] classify(ElementVectorRepresentation p)
	{
		ArrayList classified = new ArrayList();
		Cluster[] clusters = this.clusters;
		for (int i=0; i<clusters.length; i++)
		{
			double degree = compare(clusters[i], p);
			classified.add(new SimilarCluster(clusters[i], degree));
		}
		return (SimilarCluster[]) classified.toArray(new SimilarCluster[0]); 
	}

	/**
	 * Lengths must match. Different lengths give degree 0.0, the same as the farthest vector.
	 */
	private double compare(DoublePattern a, DoublePattern b)
	{
		if (a.pattern.length != b.pattern.length)
		{
			System.out.println("ERROR different lengths");
			return 0.0;
		}

		double sum = 0.0;
		for (int i=0; i<a.pattern.length; i++)
		{
			sum += Math.pow(a.pattern[i]-b.pattern[i], 2);
		}
		sum = Math.sqrt(sum);

		// The degree is 1 at distance 0 and falls linearly. For example, with maxDistance 2 and
		// distance 1 the degree is (2-1)/2 = 0.5. A distance above maxDistance makes it negative.
		return (maxDistance-sum)/maxDistance;
	}
}
