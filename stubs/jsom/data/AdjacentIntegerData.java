// Stand-in written for this project: replaces jsom.data.AdjacentIntegerData of the JSOM
// self-organising map library, which no package registry serves.
package jsom.data;

/**
 * The neighbours of each node of a rectangular map lattice, numbered as in
 * {@link LatticeDoubleData}. The pattern of a node is an {@link IntegerPattern} holding the
 * indices of the nodes directly above, below, left and right of it (fewer at the edges).
 */
public class AdjacentIntegerData extends PatternArray {

	/**
	 * @param rows the number of rows
	 * @param columns the number of columns
	 */
	public AdjacentIntegerData(int rows, int columns) {
		super(nodes(rows, columns));
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				int[] found = new int[4];
				int n = 0;
				if (r > 0)
					found[n++] = (r - 1) * columns + c;
				if (r < rows - 1)
					found[n++] = (r + 1) * columns + c;
				if (c > 0)
					found[n++] = r * columns + c - 1;
				if (c < columns - 1)
					found[n++] = r * columns + c + 1;
				int[] neighbours = new int[n];
				System.arraycopy(found, 0, neighbours, 0, n);
				patterns[r * columns + c] = new IntegerPattern(neighbours);
			}
		}
	}
}
