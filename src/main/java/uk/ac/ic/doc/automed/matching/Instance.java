package uk.ac.ic.doc.automed.matching;

import java.util.Comparator;

/**
 * A distinct instance value of a schema element with the number of times
 * it occurs. As a Comparator it orders instances by that number, the most
 * frequent last.
 */
public class Instance implements Comparator
{
	private String value;
	private int count;

	/** Creates an instance used only as a comparator **/
	public Instance()
	{
	}

	public Instance(String value, int count)
	{
		this.value = value;
		this.count = count;
	}

	public String getValue()
	{
		return value;
	}

	public int compare(Object o1, Object o2)
	{
		// Integer.compare cannot overflow as subtracting two counts could. Equal counts give 0.
		return Integer.compare(((Instance)o1).count, ((Instance)o2).count);
	}
}
