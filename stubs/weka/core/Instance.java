// Stand-in written for this project: replaces weka.core.Instance of the Weka 3.2-3.4 API, where
// Instance is a class (no Weka dependency).
package weka.core;

import java.util.Arrays;

/**
 * One row of data: a value per attribute, stored as a double. A nominal value is stored as its
 * position in the attribute's value list; a value never set is missing. Values are set by name
 * through the {@link Instances} the row belongs to, given with {@link #setDataset(Instances)}.
 */
public class Instance {

	private double[] values;
	private Instances dataset = null;

	/**
	 * Creates a row of <code>numAttributes</code> missing values. The number may be larger than
	 * the number of attributes of the data set; the extra places stay unused.
	 *
	 * @param numAttributes the number of values
	 */
	public Instance(int numAttributes) {
		values = new double[numAttributes];
		Arrays.fill(values, Double.NaN);
	}

	/**
	 * Copies another row, values and data set.
	 */
	Instance(Instance other) {
		values = other.values.clone();
		dataset = other.dataset;
	}

	/**
	 * Sets the data set whose attributes give the meaning of this row's values. The row is not
	 * added to it.
	 *
	 * @param instances the data set
	 */
	public void setDataset(Instances instances) {
		dataset = instances;
	}

	/**
	 * @return the data set of this row, or null
	 */
	public Instances dataset() {
		return dataset;
	}

	/**
	 * Sets a nominal value by name.
	 *
	 * @param attIndex the attribute's position in the data set
	 * @param value one of the attribute's values
	 * @throws IllegalArgumentException if the value is not one of the attribute's values
	 */
	public void setValue(int attIndex, String value) {
		if (dataset == null)
			throw new IllegalStateException("instance has no data set");
		Attribute attribute = dataset.attribute(attIndex);
		int index = attribute.indexOfValue(value);
		if (index < 0)
			throw new IllegalArgumentException("value " + value
					+ " is not defined for attribute " + attribute.name());
		setValue(attIndex, (double) index);
	}

	/**
	 * Sets the value of the data set's class attribute by name.
	 *
	 * @param value one of the class attribute's values
	 */
	public void setClassValue(String value) {
		if (dataset == null)
			throw new IllegalStateException("instance has no data set");
		if (dataset.classIndex() < 0)
			throw new IllegalStateException("data set has no class attribute");
		setValue(dataset.classIndex(), value);
	}

	void setValue(int attIndex, double value) {
		if (attIndex >= values.length) {
			double[] grown = new double[attIndex + 1];
			Arrays.fill(grown, Double.NaN);
			System.arraycopy(values, 0, grown, 0, values.length);
			values = grown;
		}
		values[attIndex] = value;
	}

	/**
	 * Returns a stored value: for a nominal attribute, the position of the value.
	 *
	 * @param attIndex the attribute's position
	 * @return the value, or NaN if missing
	 */
	public double value(int attIndex) {
		return attIndex < values.length ? values[attIndex] : Double.NaN;
	}

	/**
	 * @param attIndex the attribute's position
	 * @return whether the value is missing
	 */
	public boolean isMissing(int attIndex) {
		return Double.isNaN(value(attIndex));
	}

	/**
	 * Shows the values by name when the data set is known, with "?" for a missing value.
	 */
	public String toString() {
		StringBuilder s = new StringBuilder();
		int n = dataset == null ? values.length : dataset.numAttributes();
		for (int i = 0; i < n; i++) {
			if (i > 0)
				s.append(',');
			if (isMissing(i))
				s.append('?');
			else if (dataset == null)
				s.append(values[i]);
			else
				s.append(dataset.attribute(i).value((int) values[i]));
		}
		return s.toString();
	}
}
