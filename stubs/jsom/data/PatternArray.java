// Stand-in written for this project: shared base of the generated data tables of the JSOM
// self-organising map library, which no package registry serves.
package jsom.data;

/**
 * A {@link Data} held in an array, filled by the subclass's constructor.
 */
abstract class PatternArray implements Data {

	protected final Pattern[] patterns;

	PatternArray(int count) {
		if (count < 0)
			throw new IllegalArgumentException("negative size: " + count);
		patterns = new Pattern[count];
	}

	/**
	 * Checks a lattice size and returns its number of nodes.
	 */
	static int nodes(int rows, int columns) {
		if (rows <= 0 || columns <= 0)
			throw new IllegalArgumentException("lattice must have at least one row and column: "
					+ rows + " x " + columns);
		return rows * columns;
	}

	public int count() {
		return patterns.length;
	}

	public Pattern get(int i) {
		return patterns[i];
	}

	public void set(int i, Pattern p) {
		patterns[i] = p;
	}
}
