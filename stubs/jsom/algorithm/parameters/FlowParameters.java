// Stand-in written for this project: replaces jsom.algorithm.parameters.FlowParameters of the
// JSOM self-organising map library, which no package registry serves.
package jsom.algorithm.parameters;

/**
 * The settings of a {@link jsom.algorithm.FlowAlgorithm} training run.
 */
public class FlowParameters {

	private final int iterations;
	private final Metric metric;
	private final ModelUpdater updater;
	private final Neighborhood neighborhood;
	private final PatternSelector selector;

	/**
	 * @param iterations the number of training steps; not negative
	 * @param metric picks the winning node for an input
	 * @param updater moves models toward the input
	 * @param neighborhood weighs each node's move by its distance from the winner
	 * @param selector chooses the input of each step
	 */
	public FlowParameters(int iterations, Metric metric, ModelUpdater updater,
			Neighborhood neighborhood, PatternSelector selector) {
		if (iterations < 0)
			throw new IllegalArgumentException("negative iterations: " + iterations);
		if (metric == null || updater == null || neighborhood == null || selector == null)
			throw new NullPointerException("a training parameter was null");
		this.iterations = iterations;
		this.metric = metric;
		this.updater = updater;
		this.neighborhood = neighborhood;
		this.selector = selector;
	}

	public int getIterations() {
		return iterations;
	}

	public Metric getMetric() {
		return metric;
	}

	public ModelUpdater getUpdater() {
		return updater;
	}

	public Neighborhood getNeighborhood() {
		return neighborhood;
	}

	public PatternSelector getSelector() {
		return selector;
	}
}
