// Stand-in written for this project: replaces jsom.algorithm.FlowAlgorithm of the JSOM
// self-organising map library, which no package registry serves.
package jsom.algorithm;

import java.util.Arrays;

import jsom.Map;
import jsom.algorithm.parameters.FlowParameters;
import jsom.algorithm.parameters.Metric;
import jsom.algorithm.parameters.ModelUpdater;
import jsom.algorithm.parameters.Neighborhood;
import jsom.data.Data;
import jsom.data.Pattern;

/**
 * Online Kohonen training. Each iteration takes one input chosen by the selector, finds the
 * winning node (the model the metric rates highest; ties go to the lowest index) and moves the
 * models of the winner and of the nodes around it toward the input, each by the
 * neighbourhood's weight for its lattice distance from the winner. The nodes around the winner
 * are found by walking the map's adjacency outward from it, up to the neighbourhood's radius.
 */
public class FlowAlgorithm implements Algorithm {

	private final Data data;
	private final Map map;
	private final FlowParameters parameters;

	/**
	 * @param data the training inputs
	 * @param map the map to train; its models are changed in place
	 * @param parameters the training settings
	 */
	public FlowAlgorithm(Data data, Map map, FlowParameters parameters) {
		if (data == null || map == null || parameters == null)
			throw new NullPointerException("data, map and parameters are required");
		this.data = data;
		this.map = map;
		this.parameters = parameters;
	}

	/**
	 * Trains the map; with no inputs it does nothing.
	 */
	public void start() {
		if (data.count() == 0)
			return;
		Metric metric = parameters.getMetric();
		ModelUpdater updater = parameters.getUpdater();
		Neighborhood neighborhood = parameters.getNeighborhood();
		int nodes = map.count();

		// Breadth-first walk state; visitedAt[n] holds the last iteration that reached node n.
		int[] queue = new int[nodes];
		int[] visitedAt = new int[nodes];
		Arrays.fill(visitedAt, -1);

		for (int t = 0; t < parameters.getIterations(); t++) {
			Pattern input = data.get(parameters.getSelector().select(data, t));

			int winner = 0;
			double best = Double.NEGATIVE_INFINITY;
			for (int n = 0; n < nodes; n++) {
				double similarity = metric.compare(input, map.getModel(n).getPattern());
				if (similarity > best) {
					best = similarity;
					winner = n;
				}
			}

			double radius = neighborhood.getRadius(map, t);
			int head = 0;
			int tail = 0;
			queue[tail++] = winner;
			visitedAt[winner] = t;
			while (head < tail) {
				int n = queue[head++];
				updater.update(map.getModel(n).getPattern(), input,
						neighborhood.getWeight(map, winner, n, t));
				int[] adjacent = map.getNeighbors(n);
				for (int k = 0; k < adjacent.length; k++) {
					int m = adjacent[k];
					if (visitedAt[m] != t && map.getLatticeDistance(winner, m) <= radius) {
						visitedAt[m] = t;
						queue[tail++] = m;
					}
				}
			}
		}
	}
}
