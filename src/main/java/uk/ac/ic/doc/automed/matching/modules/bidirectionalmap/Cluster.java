package uk.ac.ic.doc.automed.matching.modules.bidirectionalmap;

import java.util.ArrayList;
import java.util.Iterator;

import jsom.data.DoublePattern;

import uk.ac.ic.doc.automed.matching.modules.ElementVectorRepresentation;

/**
 * This class represents a class of a clusterer.
 * A cluster is associated to a vector, and represents
 * a set of more specific classes.
 */
public class Cluster extends DoublePattern
{
	ArrayList elements = null;

	/**
	 * The only constructor.
	 */
	public Cluster()
	{
		// Starts empty. The first addElement sets the vector length.
		super(new double[0]);	
	}

	/**
	 * This method adds an element to this cluster.
     * The associated vector is updated, calculating the 
	 * mean of all the elements of the cluster.
	 *
     * @param p the new point to add to the cluster
	 */
	public void addElement(ElementVectorRepresentation p)
	{
		// Later elements are expected to have the same size as the first.
		if (elements == null)
		{
			elements = new ArrayList();
		}

		elements.add(p);

		int size = elements.size();
		int length = p.getSize();
		if (pattern.length == 0)
		{
			pattern = new double[length];
		}

		// The mean is recomputed over all elements on each add. For example, [1,3] and [3,5] give
		// [2,4].
		for (int i=0; i<length; i++)
		{
			double value = 0;
			for (Iterator j=elements.iterator(); j.hasNext();)
			{
				ElementVectorRepresentation vp = 
					(ElementVectorRepresentation) j.next();
				value += vp.pattern[i];	
			}
			pattern[i] = value/size;
		}
	}
	
	/**
	 * This method returns the array of patterns contained in this cluster.
	 *
     * @return the array of patterns contained in this cluster
	 */
	public ElementVectorRepresentation[] getElements()
	{
		// Holds only elements added through addElement.
		return (ElementVectorRepresentation[]) 
			elements.toArray(new ElementVectorRepresentation[0]);
	}

	/**
	 * This method returns a copy of the vector associated to the cluster.
	 *
     * @return a copy of the vector associated to the cluster
	 */
	public double[] getPattern()
	{
		// Returns a copy, so callers cannot alter the cluster vector.
		return (double[]) pattern.clone();
	}

	/**
	 * This method returns a string representation 
     * of the vector associated to the cluster.
	 *
     * @return a string representation 
     * of the vector associated to the cluster
	 */
	public String toString()
	{
		String s = "";
		for(int i=0; i<pattern.length; i++)
		{
			s += pattern[i]+" ";
		}
		return s;
	}
}
