// Stand-in written for this project: replaces weka.classifiers.DistributionClassifier of the
// Weka 3.2-3.4 API (no Weka dependency).
package weka.classifiers;

import weka.core.Instance;
import weka.core.Instances;

/**
 * A classifier that, once built from a training set with a nominal class, gives for a new row
 * a probability for each class value.
 */
public abstract class DistributionClassifier {

	/**
	 * Builds the classifier from a training set whose class attribute is set.
	 *
	 * @param data the training set
	 * @throws Exception if the classifier cannot be built from the data
	 */
	public abstract void buildClassifier(Instances data) throws Exception;

	/**
	 * Predicts the class of a row.
	 *
	 * @param instance a row with the same attributes as the training set
	 * @return one probability per class value, in the order of the class attribute's values,
	 *         summing to 1
	 * @throws Exception if the classifier is not built or the row does not fit it
	 */
	public abstract double[] distributionForInstance(Instance instance) throws Exception;
}
