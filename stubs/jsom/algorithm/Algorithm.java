// Stand-in written for this project: replaces jsom.algorithm.Algorithm of the JSOM
// self-organising map library, which no package registry serves.
package jsom.algorithm;

/**
 * A training procedure for a map.
 */
public interface Algorithm {

	/**
	 * Runs the training to the end before returning; the map is then trained.
	 */
	void start();
}
