package uk.ac.ic.doc.automed.matching;

/**
 * The range min..max of the values of a schema element, or of their
 * lengths. The bounds are either both numbers or both strings.
 */
public class Range
{
	private Comparable min;
	private Comparable max;

	public Range(Double min, Double max)
	{
		this.min = min;
		this.max = max;
	}

	public Range(String min, String max)
	{
		this.min = min;
		this.max = max;
	}

	/**
	 * Compares this range with another of the same kind. Ranges sharing
	 * only an end point overlap.
	 *
	 * @param	r	the other range
	 * @return	1 if the ranges are equal, 2 if this range lies inside r,
	 * 			3 if this range contains r, 4 if they overlap, 5 if they are disjoint
	 */
	public int compare(Range r)
	{
		// Both bounds of r must be the same kind as these. Comparing a Double bound with a String
		// one throws ClassCastException.
		int minCmp = min.compareTo(r.min);
		int maxCmp = max.compareTo(r.max);

		if (minCmp == 0 && maxCmp == 0)
			return 1;
		// These tests are strict, so ranges sharing an end point are not disjoint: 1..3 and 3..5
		// give 4.
		if (max.compareTo(r.min) < 0 || r.max.compareTo(min) < 0)
			return 5;
		if (minCmp >= 0 && maxCmp <= 0)
			return 2;
		if (minCmp <= 0 && maxCmp >= 0)
			return 3;
		return 4;
	}
}
