// Stand-in written for this project: replaces jsom.data.RandomDoubleData of the JSOM
// self-organising map library, which no package registry serves.
package jsom.data;

import java.util.Random;

/**
 * Random initial model vectors for the nodes of a rows x columns map: one
 * {@link DoublePattern} per node, with components drawn uniformly from [0, 1) and then scaled
 * to length 1, as a map that compares by dot product needs. Each instance draws new values.
 */
public class RandomDoubleData extends PatternArray {

	/**
	 * @param rows the number of rows of the map
	 * @param columns the number of columns of the map
	 * @param dimension the length of each vector
	 */
	public RandomDoubleData(int rows, int columns, int dimension) {
		super(nodes(rows, columns));
		if (dimension <= 0)
			throw new IllegalArgumentException("dimension must be positive: " + dimension);
		Random random = new Random();
		for (int i = 0; i < patterns.length; i++) {
			double[] v = new double[dimension];
			double norm = 0;
			for (int k = 0; k < dimension; k++) {
				v[k] = random.nextDouble();
				norm += v[k] * v[k];
			}
			norm = Math.sqrt(norm);
			for (int k = 0; k < dimension; k++)
				v[k] = norm > 0 ? v[k] / norm : 1 / Math.sqrt(dimension);
			patterns[i] = new DoublePattern(v);
		}
	}
}
