// Stand-in written for this project: replaces weka.core.Instances of the Weka 3.2-3.4 API
// (no Weka dependency).
package weka.core;

import java.util.ArrayList;

/**
 * A data set: a name, a list of {@link Attribute}s, optionally one of them marked as the class,
 * and the rows ({@link Instance}s) added to it.
 */
public class Instances {

	private final String name;
	private final Attribute[] attributes;
	private final ArrayList<Instance> rows;
	private int classIndex = -1;

	/**
	 * Creates an empty data set.
	 *
	 * @param name the data set name
	 * @param attInfo the attributes, each an {@link Attribute}
	 * @param capacity the expected number of rows
	 */
	public Instances(String name, FastVector attInfo, int capacity) {
		this.name = name;
		attributes = new Attribute[attInfo.size()];
		for (int i = 0; i < attributes.length; i++)
			attributes[i] = (Attribute) attInfo.elementAt(i);
		rows = new ArrayList<Instance>(Math.max(0, capacity));
	}

	/**
	 * @return the number of attributes
	 */
	public int numAttributes() {
		return attributes.length;
	}

	/**
	 * @param index the attribute's position
	 * @return the attribute
	 */
	public Attribute attribute(int index) {
		return attributes[index];
	}

	/**
	 * Marks an attribute as the class.
	 *
	 * @param classIndex the attribute's position, or -1 for none
	 */
	public void setClassIndex(int classIndex) {
		if (classIndex < -1 || classIndex >= attributes.length)
			throw new IllegalArgumentException("no attribute at " + classIndex);
		this.classIndex = classIndex;
	}

	/**
	 * @return the position of the class attribute, or -1 if none is set
	 */
	public int classIndex() {
		return classIndex;
	}

	/**
	 * @return the class attribute
	 * @throws IllegalStateException if no class attribute is set
	 */
	public Attribute classAttribute() {
		if (classIndex < 0)
			throw new IllegalStateException("class index not set");
		return attributes[classIndex];
	}

	/**
	 * @return the number of values of the class attribute
	 */
	public int numClasses() {
		return classAttribute().numValues();
	}

	/**
	 * Adds a copy of a row, belonging to this data set.
	 *
	 * @param instance the row; it is not changed
	 */
	public void add(Instance instance) {
		Instance copy = new Instance(instance);
		copy.setDataset(this);
		rows.add(copy);
	}

	/**
	 * @return the number of rows
	 */
	public int numInstances() {
		return rows.size();
	}

	/**
	 * @param index the row's position
	 * @return the row
	 */
	public Instance instance(int index) {
		return rows.get(index);
	}

	public String toString() {
		return name + " (" + attributes.length + " attributes, " + rows.size() + " rows)";
	}
}
