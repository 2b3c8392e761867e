// Stand-in written for this project: replaces jsom.algorithm.parameters.FlowDoubleModelUpdater
// of the JSOM self-organising map library, which no package registry serves.
package jsom.algorithm.parameters;

import jsom.data.DoublePattern;
import jsom.data.Pattern;

/**
 * The update rule of a dot-product map, on {@link DoublePattern}s: the model m moves toward the
 * input's direction x/|x| by the weight h, m + h (x/|x| - m), and is then scaled back to length
 * 1. Only directions matter, so inputs of very different lengths (such as histograms over
 * different numbers of values) weigh the same. A zero input leaves the model unchanged.
 */
public class FlowDoubleModelUpdater implements ModelUpdater {

	private static final FlowDoubleModelUpdater INSTANCE = new FlowDoubleModelUpdater();

	private FlowDoubleModelUpdater() {
	}

	/**
	 * @return the updater; it has no state, so one object serves all callers
	 */
	public static FlowDoubleModelUpdater getInstance() {
		return INSTANCE;
	}

	public void update(Pattern model, Pattern input, double weight) {
		double[] m = ((DoublePattern) model).pattern;
		double[] x = ((DoublePattern) input).pattern;
		if (m.length != x.length)
			throw new IllegalArgumentException("model and input differ in length: " + m.length
					+ " and " + x.length);
		double inputLength = length(x);
		if (inputLength == 0 || weight == 0)
			return;
		for (int i = 0; i < m.length; i++)
			m[i] += weight * (x[i] / inputLength - m[i]);
		double movedLength = length(m);
		for (int i = 0; i < m.length; i++)
			// A model pointing straight away from the input can cancel out; it then takes the
			// input's direction.
			m[i] = movedLength == 0 ? x[i] / inputLength : m[i] / movedLength;
	}

	private static double length(double[] v) {
		double sum = 0;
		for (int i = 0; i < v.length; i++)
			sum += v[i] * v[i];
		return Math.sqrt(sum);
	}
}
