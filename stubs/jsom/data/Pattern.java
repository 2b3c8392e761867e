// Stand-in written for this project: replaces jsom.data.Pattern of the JSOM self-organising map
// library, which no package registry serves.
package jsom.data;

/**
 * A data item a self-organising map works on: an input vector, a model vector or a node's
 * place on the lattice. It has no members of its own; see {@link DoublePattern} and
 * {@link IntegerPattern}.
 */
public interface Pattern {
}
