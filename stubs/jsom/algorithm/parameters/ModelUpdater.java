// Stand-in written for this project: the model update rule type of the JSOM self-organising map
// library, which no package registry serves.
package jsom.algorithm.parameters;

import jsom.data.Pattern;

/**
 * Moves a node's model vector toward a training input.
 */
public interface ModelUpdater {

	/**
	 * Changes <code>model</code> in place.
	 *
	 * @param model the model vector of a node
	 * @param input the training input
	 * @param weight how far to move, from 0 (not at all) to 1 (all the way)
	 */
	void update(Pattern model, Pattern input, double weight);
}
