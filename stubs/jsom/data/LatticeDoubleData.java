// Stand-in written for this project: replaces jsom.data.LatticeDoubleData of the JSOM
// self-organising map library, which no package registry serves.
package jsom.data;

/**
 * The places of the nodes of a rectangular map lattice. Node <code>r * columns + c</code> is
 * in row <code>r</code> and column <code>c</code>, and its pattern is the
 * {@link DoublePattern} <code>{r, c}</code>; neighbouring nodes are 1 apart.
 */
public class LatticeDoubleData extends PatternArray {

	/**
	 * @param rows the number of rows
	 * @param columns the number of columns
	 */
	public LatticeDoubleData(int rows, int columns) {
		super(nodes(rows, columns));
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < columns; c++)
				patterns[r * columns + c] = new DoublePattern(new double[] {r, c});
	}
}
