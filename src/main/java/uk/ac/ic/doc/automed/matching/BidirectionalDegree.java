package uk.ac.ic.doc.automed.matching;

/**
 * The similarity degrees of a pair of schema elements in both directions:
 * forward from the first element to the second, backward from the second
 * to the first. Degrees sort by their sum, the highest first.
 */
public class BidirectionalDegree implements Comparable
{
	private double forward;
	private double backward;

	public BidirectionalDegree(double forward, double backward)
	{
		this.forward = forward;
		this.backward = backward;
	}

	public double getForward()
	{
		return forward;
	}

	public double getBackward()
	{
		return backward;
	}

	public int compareTo(Object o)
	{
		BidirectionalDegree d = (BidirectionalDegree)o;
		// The arguments are reversed, so the higher sum sorts first: (0.9, 0.8) comes before (0.5,
		// 0.5). Equal sums compare as 0 even when the directions differ, as with (1, 0) and (0,
		// 1).
		return Double.compare(d.forward + d.backward, forward + backward);
	}

	public String toString()
	{
		return "("+forward+", "+backward+")";
	}
}
