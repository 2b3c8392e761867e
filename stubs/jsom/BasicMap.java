// Stand-in written for this project: replaces jsom.BasicMap of the JSOM self-organising map
// library, which no package registry serves.
package jsom;

import jsom.data.Data;
import jsom.data.DoublePattern;
import jsom.data.IntegerPattern;
import jsom.data.Pattern;

/**
 * A map built from three tables of the same size, one row per node: the lattice places
 * ({@link DoublePattern}s of equal length), the initial model vectors ({@link DoublePattern}s of
 * equal length) and the neighbours ({@link IntegerPattern}s of node indices). The tables are
 * copied, so the map does not change them and later changes to them do not reach the map.
 */
public class BasicMap implements Map {

	private final Entry[] nodes;
	private final Entry[] models;
	private final int[][] neighbors;
	private final double span;

	/**
	 * @param lattice the lattice place of each node
	 * @param initializer the initial model vector of each node
	 * @param neighborhood the adjacent nodes of each node
	 */
	public BasicMap(Data lattice, Data initializer, Data neighborhood) {
		int n = lattice.count();
		if (initializer.count() != n || neighborhood.count() != n)
			throw new IllegalArgumentException("tables differ in size: lattice " + n
					+ ", models " + initializer.count() + ", neighbours " + neighborhood.count());
		if (n == 0)
			throw new IllegalArgumentException("a map needs at least one node");
		nodes = new Entry[n];
		models = new Entry[n];
		neighbors = new int[n][];
		int latticeDim = -1;
		int modelDim = -1;
		for (int i = 0; i < n; i++) {
			double[] place = vector(lattice.get(i), "lattice", i);
			double[] model = vector(initializer.get(i), "model", i);
			if (i == 0) {
				latticeDim = place.length;
				modelDim = model.length;
			}
			if (place.length != latticeDim || model.length != modelDim)
				throw new IllegalArgumentException("node " + i + " differs in dimension from node 0");
			nodes[i] = new Entry(i, new DoublePattern(place.clone()));
			models[i] = new Entry(i, new DoublePattern(model.clone()));

			Pattern adjacent = neighborhood.get(i);
			if (!(adjacent instanceof IntegerPattern))
				throw new IllegalArgumentException("neighbours of node " + i
						+ " are not an IntegerPattern");
			int[] indices = ((IntegerPattern) adjacent).pattern.clone();
			for (int k = 0; k < indices.length; k++)
				if (indices[k] < 0 || indices[k] >= n)
					throw new IllegalArgumentException("node " + i + " has neighbour "
							+ indices[k] + " outside the map");
			neighbors[i] = indices;
		}

		double widest = 0;
		for (int d = 0; d < latticeDim; d++) {
			double min = Double.POSITIVE_INFINITY;
			double max = Double.NEGATIVE_INFINITY;
			for (int i = 0; i < n; i++) {
				double x = place(i)[d];
				min = Math.min(min, x);
				max = Math.max(max, x);
			}
			widest = Math.max(widest, max - min);
		}
		span = widest;
	}

	private static double[] vector(Pattern p, String table, int i) {
		if (!(p instanceof DoublePattern) || ((DoublePattern) p).pattern == null)
			throw new IllegalArgumentException(table + " pattern of node " + i
					+ " is not a DoublePattern");
		return ((DoublePattern) p).pattern;
	}

	private double[] place(int i) {
		return ((DoublePattern) nodes[i].getPattern()).pattern;
	}

	public int count() {
		return nodes.length;
	}

	public Entry getNode(int i) {
		return nodes[i];
	}

	public Entry getModel(int i) {
		return models[i];
	}

	public int[] getNeighbors(int i) {
		return neighbors[i];
	}

	public double getLatticeDistance(int i, int j) {
		double[] a = place(i);
		double[] b = place(j);
		double sum = 0;
		for (int d = 0; d < a.length; d++)
			sum += (a[d] - b[d]) * (a[d] - b[d]);
		return Math.sqrt(sum);
	}

	public double getLatticeSpan() {
		return span;
	}
}
