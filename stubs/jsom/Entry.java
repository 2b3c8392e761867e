// Stand-in written for this project: the node/model handle of the JSOM self-organising map
// library, which no package registry serves.
package jsom;

import jsom.data.Pattern;

/**
 * One pattern of a {@link Map} at one node: either the node's place on the lattice
 * ({@link Map#getNode(int)}) or its model vector ({@link Map#getModel(int)}). A map returns the
 * same entry object for a node every time, so entries can serve as hash keys.
 */
public class Entry {

	private final int index;
	private final Pattern pattern;

	Entry(int index, Pattern pattern) {
		this.index = index;
		this.pattern = pattern;
	}

	/**
	 * @return the node's index in the map
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @return the pattern; for a model it is the map's own vector, changed in place by training
	 */
	public Pattern getPattern() {
		return pattern;
	}

	public String toString() {
		return index + ": " + pattern;
	}
}
