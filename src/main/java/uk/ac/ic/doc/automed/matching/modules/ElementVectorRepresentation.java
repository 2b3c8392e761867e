package uk.ac.ic.doc.automed.matching.modules;

import jsom.data.DoublePattern;

import uk.ac.ic.doc.automed.matching.SchemaElement;

/**
 * This class represents a sort of histogram of a schema element, 
 * created from the instances.
 */
public class ElementVectorRepresentation extends DoublePattern
{
	private SchemaElement element = null;

	/**
	 * The only constructor.
	 *
	 * @param	e		the source schema element
	 * @param	pattern the values associated to the schema element
	 */
	public ElementVectorRepresentation(SchemaElement e, double[] pattern)
	{
		super(pattern);

		element = e;
	}

	/**
	 * This method returns the source schema element.
	 *
	 * @return the source schema element
	 */
	public SchemaElement getElement()
	{
		return element;	
	}

	/**
	 * This method returns the size of the pattern.
	 *
	 * @return the size of the pattern
	 */
	public int getSize()
	{
		// Reads the length without cloning the pattern.
		return pattern.length;	
	}

	/**
	 * This method returns the pattern contained.
	 *
	 * @return	the pattern contained
	 */
	public double[] getPattern()
	{
		// Returns a copy, so callers cannot alter the stored pattern.
		return (double[]) pattern.clone();
	}

	/**
	 * This method returns a string representation of this object.
	 *
	 * @return	a string representation of this object
	 */
	public String toString()
	{
		// The element comes first, then each value followed by a space, e.g. "e: 0.5 1.0 ".
		String s = ""+element+": ";
		for (int i=0; i<pattern.length; i++)
		{
			s += pattern[i]+" ";
		}

		return s;
	}
}
