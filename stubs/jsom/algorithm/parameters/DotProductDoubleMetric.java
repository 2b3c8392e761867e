// Stand-in written for this project: replaces jsom.algorithm.parameters.DotProductDoubleMetric
// of the JSOM self-organising map library, which no package registry serves.
package jsom.algorithm.parameters;

import jsom.data.DoublePattern;
import jsom.data.Pattern;

/**
 * The dot product of two {@link DoublePattern}s. Against models of length 1 (as
 * {@link FlowDoubleModelUpdater} keeps them) the highest dot product is the model pointing most
 * nearly in the input's direction.
 */
public class DotProductDoubleMetric implements Metric {

	private static final DotProductDoubleMetric INSTANCE = new DotProductDoubleMetric();

	private DotProductDoubleMetric() {
	}

	/**
	 * @return the metric; it has no state, so one object serves all callers
	 */
	public static DotProductDoubleMetric getInstance() {
		return INSTANCE;
	}

	public double compare(Pattern a, Pattern b) {
		double[] x = ((DoublePattern) a).pattern;
		double[] y = ((DoublePattern) b).pattern;
		if (x.length != y.length)
			throw new IllegalArgumentException("patterns differ in length: " + x.length
					+ " and " + y.length);
		double sum = 0;
		for (int i = 0; i < x.length; i++)
			sum += x[i] * y[i];
		return sum;
	}
}
