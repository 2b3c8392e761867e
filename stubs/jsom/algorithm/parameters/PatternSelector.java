// Stand-in written for this project: the input selection type of the JSOM self-organising map
// library, which no package registry serves.
package jsom.algorithm.parameters;

import jsom.data.Data;

/**
 * Chooses the training input for each iteration.
 */
public interface PatternSelector {

	/**
	 * @param data the training data; not empty
	 * @param iteration the training iteration, from 0
	 * @return the index of the pattern to train on
	 */
	int select(Data data, int iteration);
}
