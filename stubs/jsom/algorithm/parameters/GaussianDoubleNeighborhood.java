// Stand-in written for this project: replaces
// jsom.algorithm.parameters.GaussianDoubleNeighborhood of the JSOM self-organising map library,
// which no package registry serves.
package jsom.algorithm.parameters;

import jsom.Map;

/**
 * A Gaussian neighbourhood over lattice distance d from the winner:
 * rate(t) * exp(-d^2 / (2 width(t)^2)). The width shrinks exponentially over the learning
 * rate's iterations, from half the lattice span (the map orders globally) to 1 (only the
 * winner and its adjacent nodes move).
 */
public class GaussianDoubleNeighborhood implements Neighborhood {

	/** Weights below this fraction of the rate are treated as 0. */
	private static final double NEGLIGIBLE = 1e-3;

	private final LearningRate learningRate;

	private GaussianDoubleNeighborhood(LearningRate learningRate) {
		this.learningRate = learningRate;
	}

	/**
	 * @param learningRate the learning rate; its iterations also set how fast the width shrinks
	 * @return the neighbourhood
	 */
	public static GaussianDoubleNeighborhood getInstance(LearningRate learningRate) {
		if (learningRate == null)
			throw new NullPointerException("learning rate was null");
		return new GaussianDoubleNeighborhood(learningRate);
	}

	/**
	 * Width and rate of one iteration of one map, kept because a training step asks for them
	 * once per updated node. The object is immutable, so sharing the neighbourhood between
	 * threads is safe.
	 */
	private static final class Step {
		final Map map;
		final int iteration;
		final double width;
		final double rate;

		Step(Map map, int iteration, double width, double rate) {
			this.map = map;
			this.iteration = iteration;
			this.width = width;
			this.rate = rate;
		}
	}

	private volatile Step last = null;

	private Step step(Map map, int iteration) {
		Step s = last;
		if (s != null && s.map == map && s.iteration == iteration)
			return s;
		double start = Math.max(1.0, map.getLatticeSpan() / 2);
		double t = Math.min(1.0, Math.max(0.0,
				iteration / (double) learningRate.getIterations()));
		s = new Step(map, iteration, start * Math.pow(1.0 / start, t),
				learningRate.getRate(iteration));
		last = s;
		return s;
	}

	public double getWeight(Map map, int winner, int node, int iteration) {
		Step s = step(map, iteration);
		double d = map.getLatticeDistance(winner, node);
		return s.rate * Math.exp(-d * d / (2 * s.width * s.width));
	}

	public double getRadius(Map map, int iteration) {
		return step(map, iteration).width * Math.sqrt(2 * Math.log(1 / NEGLIGIBLE));
	}
}
