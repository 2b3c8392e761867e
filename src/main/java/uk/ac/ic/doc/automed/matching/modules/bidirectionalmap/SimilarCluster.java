package uk.ac.ic.doc.automed.matching.modules.bidirectionalmap;

import uk.ac.ic.doc.automed.matching.modules.ElementVectorRepresentation;

/**
 * This class represents a cluster with its similarity degree to a
 * classified vector.
 */
public class SimilarCluster
{
	private Cluster cluster;
	private double degree;

	/**
	 * @param	cluster	the cluster
	 * @param	degree	the similarity degree
	 */
	public SimilarCluster(Cluster cluster, double degree)
	{
		this.cluster = cluster;
		this.degree = degree;
	}

	/**
	 * @return	the elements of the cluster
	 */
	public ElementVectorRepresentation[] getElements()
	{
		// Delegates to the wrapped cluster; a null cluster passed to the constructor fails here,
		// not at construction.
		return cluster.getElements();
	}

	public double getSimilarityDegree()
	{
		return degree;
	}

	public void setSimilarityDegree(double degree)
	{
		this.degree = degree;
	}
}
