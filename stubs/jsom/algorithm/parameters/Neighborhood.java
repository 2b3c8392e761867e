// Stand-in written for this project: the neighbourhood function type of the JSOM
// self-organising map library, which no package registry serves.
package jsom.algorithm.parameters;

import jsom.Map;

/**
 * How much a training step moves each node's model, given the winning node.
 */
public interface Neighborhood {

	/**
	 * @param map the map being trained
	 * @param winner the index of the winning node
	 * @param node the index of the node to update
	 * @param iteration the training iteration, from 0
	 * @return the weight for the model update, from 0 to 1
	 */
	double getWeight(Map map, int winner, int node, int iteration);

	/**
	 * @param map the map being trained
	 * @param iteration the training iteration, from 0
	 * @return the lattice distance from the winner beyond which weights are negligible, so
	 *         those nodes need not be updated
	 */
	double getRadius(Map map, int iteration);
}
