// Stand-in written for this project: replaces jsom.data.DoublePattern of the JSOM
// self-organising map library, which no package registry serves.
package jsom.data;

/**
 * A vector of doubles. The array is public and not copied, so subclasses and the map
 * algorithms read and change it in place. Two patterns are equal only if they are the same
 * object, so equal vectors stay apart in sets and as map keys.
 */
public class DoublePattern implements Pattern {

	/** The vector. */
	public double[] pattern;

	/**
	 * @param pattern the vector; it is kept, not copied
	 */
	public DoublePattern(double[] pattern) {
		this.pattern = pattern;
	}

	public String toString() {
		return java.util.Arrays.toString(pattern);
	}
}
