// Stand-in written for this project: replaces weka.classifiers.bayes.NaiveBayes of the Weka
// 3.2-3.4 API, for nominal attributes (no Weka dependency).
package weka.classifiers.bayes;

import java.util.Arrays;

import weka.classifiers.DistributionClassifier;
import weka.core.Attribute;
import weka.core.Instance;
import weka.core.Instances;

/**
 * Naive Bayes over nominal attributes. Building counts, per class, how often each value of each
 * attribute occurs; every count starts at 1 (Laplace smoothing), so a value never seen with a
 * class lowers that class's probability but does not rule it out. A row is scored as
 * P(class) times the product of P(value | class) over its non-missing attributes, normalised
 * over the classes. Training rows with a missing class are skipped, and missing attribute
 * values are left out of both the counts and the product.
 */
public class NaiveBayes extends DistributionClassifier {

	/** The training set's attributes; only their definitions are kept. */
	private Instances header = null;

	/** Smoothed log P(class). */
	private double[] logPrior;

	/** [attribute][class][value]: smoothed log P(value | class); null for the class attribute. */
	private double[][][] logLikelihood;

	/**
	 * Creates an unbuilt classifier.
	 */
	public NaiveBayes() {
	}

	public void buildClassifier(Instances data) throws Exception {
		if (data.classIndex() < 0)
			throw new Exception("NaiveBayes: the class attribute is not set");
		int classIndex = data.classIndex();
		int numClasses = data.numClasses();
		if (numClasses == 0)
			throw new Exception("NaiveBayes: the class attribute has no values");
		int numAttributes = data.numAttributes();

		// Counts start at 1 for Laplace smoothing.
		double[] classCounts = new double[numClasses];
		double[][][] counts = new double[numAttributes][][];
		for (int a = 0; a < numAttributes; a++) {
			if (a == classIndex)
				continue;
			counts[a] = new double[numClasses][data.attribute(a).numValues()];
			for (int c = 0; c < numClasses; c++)
				Arrays.fill(counts[a][c], 1);
		}
		Arrays.fill(classCounts, 1);

		for (int r = 0; r < data.numInstances(); r++) {
			Instance row = data.instance(r);
			if (row.isMissing(classIndex))
				continue;
			int c = (int) row.value(classIndex);
			classCounts[c]++;
			for (int a = 0; a < numAttributes; a++) {
				if (a != classIndex && !row.isMissing(a))
					counts[a][c][(int) row.value(a)]++;
			}
		}

		double total = 0;
		for (int c = 0; c < numClasses; c++)
			total += classCounts[c];
		logPrior = new double[numClasses];
		for (int c = 0; c < numClasses; c++)
			logPrior[c] = Math.log(classCounts[c] / total);

		logLikelihood = new double[numAttributes][][];
		for (int a = 0; a < numAttributes; a++) {
			if (a == classIndex)
				continue;
			logLikelihood[a] = new double[numClasses][];
			for (int c = 0; c < numClasses; c++) {
				double[] n = counts[a][c];
				double sum = 0;
				for (int v = 0; v < n.length; v++)
					sum += n[v];
				double[] l = new double[n.length];
				for (int v = 0; v < n.length; v++)
					l[v] = Math.log(n[v] / sum);
				logLikelihood[a][c] = l;
			}
		}
		header = data;
	}

	public double[] distributionForInstance(Instance instance) throws Exception {
		if (header == null)
			throw new Exception("NaiveBayes: the classifier has not been built");
		int classIndex = header.classIndex();
		int numClasses = logPrior.length;

		// Sums of logs, so many attributes cannot underflow the product.
		double[] score = logPrior.clone();
		for (int a = 0; a < header.numAttributes(); a++) {
			if (a == classIndex || instance.isMissing(a))
				continue;
			double value = instance.value(a);
			Attribute attribute = header.attribute(a);
			if (value < 0 || value >= attribute.numValues() || value != Math.floor(value))
				throw new Exception("NaiveBayes: value " + value + " is out of range for attribute "
						+ attribute.name());
			for (int c = 0; c < numClasses; c++)
				score[c] += logLikelihood[a][c][(int) value];
		}

		double max = Double.NEGATIVE_INFINITY;
		for (int c = 0; c < numClasses; c++)
			max = Math.max(max, score[c]);
		double sum = 0;
		double[] distribution = new double[numClasses];
		for (int c = 0; c < numClasses; c++) {
			distribution[c] = Math.exp(score[c] - max);
			sum += distribution[c];
		}
		for (int c = 0; c < numClasses; c++)
			distribution[c] /= sum;
		return distribution;
	}

	public String toString() {
		if (header == null)
			return "NaiveBayes: not built";
		return "NaiveBayes: " + logPrior.length + " classes, " + (header.numAttributes() - 1)
				+ " attributes";
	}
}
