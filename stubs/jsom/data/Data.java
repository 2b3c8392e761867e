// Stand-in written for this project: replaces jsom.data.Data of the JSOM self-organising map
// library, which no package registry serves.
package jsom.data;

/**
 * An indexed set of patterns: the training data of a map, or one of the tables a map is built
 * from (lattice positions, initial models, neighbours).
 */
public interface Data {

	/**
	 * @return the number of patterns
	 */
	int count();

	/**
	 * @param i the position, from 0 to count() - 1
	 * @return the pattern at that position
	 */
	Pattern get(int i);

	/**
	 * Replaces the pattern at a position.
	 *
	 * @param i the position, from 0 to count() - 1
	 * @param p the new pattern
	 */
	void set(int i, Pattern p);
}
