// Stand-in written for this project: a pattern type of the JSOM self-organising map library
// (which no package registry serves), used by AdjacentIntegerData.
package jsom.data;

/**
 * A vector of ints, such as the indices of a node's neighbours. The array is public and not
 * copied.
 */
public class IntegerPattern implements Pattern {

	/** The vector. */
	public int[] pattern;

	/**
	 * @param pattern the vector; it is kept, not copied
	 */
	public IntegerPattern(int[] pattern) {
		this.pattern = pattern;
	}

	public String toString() {
		return java.util.Arrays.toString(pattern);
	}
}
