package uk.ac.ic.doc.automed.matching.modules.bidirectionalmap;

/**
 * A value that can be measured against another of its kind.
 */
public interface ComparableExact
{
	/**
	 * @param	o	a value of the same kind
	 * @return	the signed difference between this value and o: positive
	 * 			when this value is larger, 0 when they are equal
	 */
	public double compareTo(Object o);
}
