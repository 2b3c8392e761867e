// Stand-in written for this project: replaces weka.core.Attribute of the Weka 3.2-3.4 API
// (nominal attributes only; no Weka dependency).
package weka.core;

import java.util.HashMap;

/**
 * A nominal attribute: a name and a fixed list of distinct string values. An {@link Instance}
 * stores a value of this attribute as the value's position in the list.
 */
public class Attribute {

	private final String name;
	private final String[] values;
	private final HashMap<String, Integer> indexOfValue;

	/**
	 * Creates a nominal attribute. The value list is copied, so later changes to
	 * <code>values</code> do not affect the attribute.
	 *
	 * @param name the attribute name
	 * @param values the values, each turned into a string with toString(); they must be distinct
	 */
	public Attribute(String name, FastVector values) {
		this.name = name;
		this.values = new String[values.size()];
		this.indexOfValue = new HashMap<String, Integer>(values.size() * 2);
		for (int i = 0; i < values.size(); i++) {
			String value = String.valueOf(values.elementAt(i));
			if (indexOfValue.put(value, Integer.valueOf(i)) != null)
				throw new IllegalArgumentException("attribute " + name
						+ ": value listed twice: " + value);
			this.values[i] = value;
		}
	}

	/**
	 * @return the attribute name
	 */
	public String name() {
		return name;
	}

	/**
	 * @return the number of values
	 */
	public int numValues() {
		return values.length;
	}

	/**
	 * Returns the value at a position.
	 *
	 * @param index the position, from 0 to numValues() - 1
	 * @return the value
	 */
	public String value(int index) {
		return values[index];
	}

	/**
	 * Returns the position of a value, or -1 if it is not one of this attribute's values.
	 *
	 * @param value the value
	 * @return its position, or -1
	 */
	public int indexOfValue(String value) {
		Integer index = indexOfValue.get(value);
		return index == null ? -1 : index.intValue();
	}

	public String toString() {
		return name;
	}
}
