// Stand-in written for this project: replaces weka.core.FastVector of the Weka 3.2-3.4 API
// (no Weka dependency).
package weka.core;

/**
 * A growable list of objects, used to pass attribute lists and nominal value lists to
 * {@link Attribute} and {@link Instances}.
 */
public class FastVector {

	private Object[] elements;
	private int size = 0;

	/**
	 * Creates an empty list with room for <code>capacity</code> elements.
	 *
	 * @param capacity the initial capacity; it grows as needed
	 */
	public FastVector(int capacity) {
		if (capacity < 0)
			throw new IllegalArgumentException("negative capacity: " + capacity);
		elements = new Object[capacity];
	}

	/**
	 * Appends an element at the end of the list.
	 *
	 * @param element the element to add
	 */
	public void addElement(Object element) {
		if (size == elements.length) {
			Object[] grown = new Object[Math.max(10, elements.length * 2)];
			System.arraycopy(elements, 0, grown, 0, size);
			elements = grown;
		}
		elements[size++] = element;
	}

	/**
	 * Returns the element at a position.
	 *
	 * @param index the position, from 0 to size() - 1
	 * @return the element
	 */
	public Object elementAt(int index) {
		if (index < 0 || index >= size)
			throw new ArrayIndexOutOfBoundsException(index);
		return elements[index];
	}

	/**
	 * Returns the position of the first element equal to <code>element</code>, or -1.
	 *
	 * @param element the element to look for; may be null
	 * @return its position, or -1 if absent
	 */
	public int indexOf(Object element) {
		for (int i = 0; i < size; i++) {
			if (element == null ? elements[i] == null : element.equals(elements[i]))
				return i;
		}
		return -1;
	}

	/**
	 * @return the number of elements
	 */
	public int size() {
		return size;
	}

	/**
	 * Shrinks the capacity to the number of elements.
	 */
	public void trimToSize() {
		if (elements.length != size) {
			Object[] trimmed = new Object[size];
			System.arraycopy(elements, 0, trimmed, 0, size);
			elements = trimmed;
		}
	}
}
