package uk.ac.ic.doc.automed.matching.modules.bidirectionalmap;

import java.util.ArrayList;

import uk.ac.ic.doc.automed.matching.modules.ElementVectorRepresentation;

/**
 * This abstract class represents a generic clusterer, which implements
 * a technique for pattern analysis.
 */
public abstract class Clusterer
{
	/**
	 * A list of the added ElementVectorRepresentions.
	 */
	protected ArrayList patterns = null;
	/**
	 * The classes of the clusterer.
	 */
	protected Cluster[] clusters = null;

	/**
	 * The size of the pattern used.
	 */
	protected int patternSize = -1;

	/**
	 * The only constructor.
	 */
	public Clusterer()
	{
	}

	/**
	 * This method adds an ElementVectorRepresention, sent as 
	 * a parameter.
	 *
     * @param r	the pattern to add
	 */
	public void addElement(ElementVectorRepresentation r)
	{
		if (patterns == null)
		{
			patterns = new ArrayList();
		}
		patterns.add(r);
	}

	/**
	 * This method can be invoked to add to the clusterer an array of 
	 * ElementVectorRepresentions.
	 *
     * @param p	the patterns to add
	 */
	public void addElements(ElementVectorRepresentation[] p)
	{
		// Created before the loop, so an empty array still leaves a non-null list.
		if (patterns == null)
		{
			patterns = new ArrayList();
		}

		for (int i=0; i<p.length; i++)
		{
			addElement(p[i]);	
		}
	}

	/**
	 * This method must be implemented to make the clustering.
	 */
	public abstract void createClusters();

	/**
	 * This method returns the clusters created using all the patterns 
     * sent to the clusterer.
	 *
	 * @return the clusters created using all the patterns 
     * sent to the clusterer
	 */
	public Cluster[] getClusters()
	{
		// Null until createClusters has filled it.
		return clusters;
	}

	/**
	 * This method returns the size of the patterns of the clusterer.
	 *
	 * @return	the size of the patterns
	 */
	public int getPatternSize()
	{
		return patternSize;	
	}

	/**
	 * This method returns a list of the patterns initially sent to 
     * the clusterer.
	 *
     * @return a list of the patterns initially sent to the clusterer
	 */
	public ArrayList getElements()
	{
		// Returns the live list, not a copy, or null if nothing was added.
		return patterns;
	}
}
