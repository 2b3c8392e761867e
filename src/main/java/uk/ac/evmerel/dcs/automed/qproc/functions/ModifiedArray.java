package uk.ac.evmerel.dcs.automed.qproc.functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.functions.comparison.Comparisons;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;

/**
 * The elements of a List, Bag or Set graph as an array, indexed from 1, for the collection
 * functions that sort, remove duplicates, subtract and group, then build a graph again.
 */
public class ModifiedArray {

	/**
	 * The elements are shared with the source graph, not copied.
	 */
	private List elements = new ArrayList();

	public ModifiedArray() {
	}

	/**
	 * Takes the elements of an evaluated collection <code>((Cons a) ((Cons b) Nil))</code>
	 * (BCons/BNil, SCons/SNil alike); the elements are not copied.
	 */
	public ModifiedArray(Cell collection) {
		// The loop follows each tail until Nil, which is not an application. For Cons a (Cons b
		// Nil), the elements are a and b.
		for (Cell c = collection; c.isApply(); c = c.r())
			elements.add(c.l().r());
	}

	public int size() {
		return elements.size();
	}

	/**
	 * @param i from 1 to size().
	 */
	public Cell at(int i) {
		// at(1) is the first element.
		return (Cell) elements.get(i - 1);
	}

	public void add(Cell c) {
		elements.add(c);
	}

	/**
	 * Sorts the elements from small to large by Comparisons.compareNodes; equal elements keep
	 * their order.
	 *
	 * @throws QProcException if two elements cannot be compared.
	 */
	public void sort() throws QProcException {
		try {
			// Collections.sort is stable. The unchecked Incomparable carries the comparator's
			// checked exception out of the sort.
			Collections.sort(elements, ORDER);
		} catch (Incomparable e) {
			throw e.cause;
		}
	}

	/**
	 * @return the elements without repeats, each at its first occurrence.
	 */
	public ModifiedArray removeDuplicates() throws QProcException {
		ModifiedArray result = new ModifiedArray();
		// Duplicates are elements that compareNodes finds equal (result 0), not elements equal by
		// equals().
		TreeSet seen = new TreeSet(ORDER);
		try {
			for (Iterator i = elements.iterator(); i.hasNext();) {
				Cell c = (Cell) i.next();
				if (seen.add(c))
					result.add(c);
			}
		} catch (Incomparable e) {
			throw e.cause;
		}
		return result;
	}

	/**
	 * @return the elements that do not occur in other (no occurrence of them is kept).
	 */
	public ModifiedArray monus(ModifiedArray other) throws QProcException {
		ModifiedArray result = new ModifiedArray();
		TreeSet remove = new TreeSet(ORDER);
		try {
			// Every occurrence of an element that equals something in other is dropped, so [a,a,b]
			// monus [a] gives [b].
			remove.addAll(other.elements);
			for (Iterator i = elements.iterator(); i.hasNext();) {
				Cell c = (Cell) i.next();
				if (!remove.contains(c))
					result.add(c);
			}
		} catch (Incomparable e) {
			throw e.cause;
		}
		return result;
	}

	/**
	 * Groups sorted pairs <code>{k,v}</code>: the result holds one pair <code>{k, vs}</code> per
	 * key, where vs is the collection (of kind colType) of the values of k, in order.
	 *
	 * @throws QProcException if an element is not a pair.
	 */
	public ModifiedArray grouplist(String colType) throws QProcException {
		ModifiedArray result = new ModifiedArray();
		// The elements must be sorted by key, or equal keys form separate groups. For example,
		// [{1,x},{1,y},{2,z}] gives [{1,[x,y]},{2,[z]}].
		int i = 1;
		while (i <= size()) {
			Cell key = key(at(i));
			ModifiedArray values = new ModifiedArray();
			while (i <= size() && Comparisons.compareNodes(key(at(i)), key) == 0)
				values.add(at(i++).r());
			result.add(new Cell(new Cell(new Cell(Cell.CONSTRUCTOR, "Tuple2"), key), values.returnGraph(colType)));
		}
		return result;
	}

	private static Cell key(Cell pair) throws QProcException {
		if (!pair.representsPair())
			throw new QProcException("Not a pair: " + new ASG(pair));
		return pair.l().r();
	}

	/**
	 * @param colType "List", "Bag" or "Set".
	 * @return the graph of the collection of kind colType holding the elements in order.
	 */
	public Cell returnGraph(String colType) {
		// toASGCollection gets its own list, not elements.
		ArrayList items = new ArrayList(elements);
		return ASG.toASGCollection(items, colType).root();
	}

	/** Comparisons.compareNodes as a Comparator; its exception is carried out unchecked. */
	private static final Comparator ORDER = new Comparator() {
		public int compare(Object a, Object b) {
			try {
				return Comparisons.compareNodes((Cell) a, (Cell) b);
			} catch (QProcException e) {
				// A Comparator cannot throw a checked exception, so the exception is wrapped here
				// and unwrapped by the callers.
				throw new Incomparable(e);
			}
		}
	};

	private static class Incomparable extends RuntimeException {
		private final QProcException cause;

		Incomparable(QProcException cause) {
			this.cause = cause;
		}
	}
}
