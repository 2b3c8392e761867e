// Stand-in written for this project: replaces jsom.Map of the JSOM self-organising map library,
// which no package registry serves.
package jsom;

/**
 * A self-organising map: nodes placed on a lattice, each with a model vector, and the
 * adjacency between nodes. Nodes are numbered from 0 to count() - 1.
 */
public interface Map {

	/**
	 * @return the number of nodes
	 */
	int count();

	/**
	 * @param i the node index
	 * @return the node's place on the lattice; its pattern is a
	 *         {@link jsom.data.DoublePattern} of coordinates
	 */
	Entry getNode(int i);

	/**
	 * @param i the node index
	 * @return the node's model vector; its pattern is a {@link jsom.data.DoublePattern}
	 */
	Entry getModel(int i);

	/**
	 * @param i the node index
	 * @return the indices of the nodes adjacent to node i; the array must not be changed
	 */
	int[] getNeighbors(int i);

	/**
	 * @param i a node index
	 * @param j a node index
	 * @return the Euclidean distance between the two nodes' lattice places
	 */
	double getLatticeDistance(int i, int j);

	/**
	 * @return the largest extent of the lattice along any coordinate (39 for a 40 x 40 grid)
	 */
	double getLatticeSpan();
}
