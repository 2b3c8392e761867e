/*
 * Scores how well elements of two schemas match by training one Naive Bayes classifier per schema
 * on sampled instance values, then classifying the other schema's values with it. The constructor
 * first gathers every distinct value from both sides into one vector, so a single nominal
 * attribute can hold any value either classifier will later see. It then builds class labels for
 * each side, trains both classifiers and hands the two direction maps to setBidirectionalDegrees.
 * Each map is keyed by pairs whose first element comes from the classified side and whose second
 * is recovered from a class label of the trained side.
 */
package uk.ac.ic.doc.automed.matching.modules.bidirectionalmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

import uk.ac.ic.doc.automed.matching.MatchException;
import uk.ac.ic.doc.automed.matching.SchemaElement;
import uk.ac.ic.doc.automed.matching.SchemaElementPair;
import uk.ac.ic.doc.automed.matching.UninstantiatedException;
import uk.ac.ic.doc.automed.matching.Util;
import uk.ac.ic.doc.automed.matching.modules.AbstractModule;

import weka.classifiers.Classifier;
import weka.classifiers.bayes.NaiveBayes;
import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;

public class NaiveBayesModule extends AbstractModule{

	/**
	 * Number of training rows each element aims to contribute; elements with fewer values repeat
	 * them, as trainClassifier shows.
	 */
	private int sampleSize = 100;

	public NaiveBayesModule(SchemaElement[] first, SchemaElement[] second) 
		throws UninstantiatedException, Exception, MatchException {

		ArrayList firstElements = new ArrayList(Arrays.asList(first));
		ArrayList secondElements = new ArrayList(Arrays.asList(second));

		// The capacity guesses sampleSize values per element, but putInstances adds only distinct
		// values, so the vector is trimmed once both sides are in.
		FastVector allInstancesValues = new FastVector(
				(firstElements.size()+secondElements.size())*sampleSize); 

		putInstances(firstElements, allInstancesValues);
		putInstances(secondElements, allInstancesValues);

		
		allInstancesValues.trimToSize();
		FastVector elementClassForFirst = getClasses(firstElements); 
		FastVector elementClassForSecond = getClasses(secondElements); 

		NaiveBayes classifier1 = new NaiveBayes(); 
		NaiveBayes classifier2 = new NaiveBayes(); 

		// The returned Instances keep the attribute definitions, whose class values are the
		// trained side's labels; getSimilarities needs them to turn a class index back into an
		// element.
		Instances first2Second = 
			trainClassifier(allInstancesValues, elementClassForFirst, 
								firstElements, classifier1); 

		Instances second2First = 
			trainClassifier(allInstancesValues, elementClassForSecond, secondElements, 
							classifier2);

		// First-schema values go through the classifier trained on the second schema and the
		// reverse, so each map holds pairs ordered (classified element, labelled element).
		setBidirectionalDegrees(getSimilarities(firstElements, classifier2, second2First), 
							getSimilarities(secondElements, classifier1, first2Second));
	}


	/**
	 * Averages the class distribution over all values of each element, then rescales the nonzero
	 * averages into degrees between 0.1 and 0.9.
	 */
	private Hashtable getSimilarities(ArrayList source, Classifier classifier, 
							Instances classes) throws MatchException {

		int numClasses = classes.numClasses();

		Hashtable result = new Hashtable(); 

		for (Iterator eIt = source.iterator(); eIt.hasNext(); ) {

			boolean evaluated = false; 
			SchemaElement element = (SchemaElement)eIt.next(); 
			// Elements without instances get no entries, matching the filter used when the labels
			// and training rows were built.
			if (element.numOfInstances() <= 0) continue; 
			System.out.println(element);
			
			String[] elementValues = element.getInstances(); 
			double[] distr = new double[numClasses]; 

			for (int j = 0; j < elementValues.length; j++) {

				Instance toTry = new Instance(20); 
				toTry.setDataset(classes); 
				// Setting a nominal value by string works only for values already in the
				// attribute; putInstances added both schemas' values so that this lookup can
				// succeed.
				toTry.setValue(0, elementValues[j]); 

				try {
					// A value the classifier rejects is printed and skipped; the element is
					// dropped only if every one of its values fails.
					double dist[] = classifier.distributionForInstance(toTry); 
					for (int i=0; i<dist.length; i++)
						if (dist[i] >= 0.001) distr[i] += dist[i]; 
					evaluated = true; 
				} catch (Exception e) {
					e.printStackTrace(); 
				}
			}

			if (!evaluated) continue; 

			// After this loop maxSim holds the smallest nonzero average and minSim the largest.
			double maxSim = 1; 
			double minSim = -1; 
			for (int i=0; i<distr.length; i++) {
				// The divisor counts every value, including any whose classification failed.
				distr[i] = distr[i]/(double)elementValues.length; 
				if (distr[i] != 0 && distr[i] < maxSim) 
					maxSim = distr[i]; 
				if (distr[i] > minSim) 
					minSim = distr[i]; 
			}

			for (int i=0; i<distr.length; i++) {
				SchemaElement otherElement = SchemaElement.getElement(
						classes.classAttribute().value(i), true); 
				double degree = 0; 
				// Example: averages 0.2, 0.5 and 0.3 give 0.2 and 0.5 as the bounds, so 0.3 scores
				// 0.1+0.8*(0.1/0.3)≈0.37; a class averaging 0 gets degree 0 but is still stored.
				if (distr[i] > 0 && minSim == maxSim) degree = 1; 
				else if (distr[i] > 0) degree = 
						0.1+0.8*((distr[i]-maxSim)/(minSim-maxSim));
				SchemaElementPair elementPair = new SchemaElementPair(element, otherElement); 
				result.put(elementPair, new Double(degree)); 
				System.out.println("\t "+elementPair+": "+degree); 
			}
		}
				
		return result;  
	}


	/**
	 * Builds a two-attribute dataset (value, element label) with the label as class, fills it with
	 * sampled values and trains the given classifier on it.
	 */
	private Instances trainClassifier(FastVector allInstancesValues, FastVector elementClass, 
				ArrayList elements, Classifier classifier) throws Exception {


		FastVector fvAttributes = new FastVector(2);
		fvAttributes.addElement(new Attribute("instance" , allInstancesValues));
		fvAttributes.addElement(new Attribute("schemaelement", elementClass)); 

		Instances trainingSet = new Instances("all", fvAttributes, allInstancesValues.size()); 
		trainingSet.setClassIndex(trainingSet.numAttributes()-1); 

		for (Iterator eIt = elements.iterator(); eIt.hasNext(); ) {


			SchemaElement element = (SchemaElement)eIt.next(); 
			if (element.numOfInstances() <= 0) continue; 
			System.out.println(element);

			uk.ac.ic.doc.automed.matching.Instance[] elementInstances = element.getInstancesSorted();

			// Elements with at least sampleSize values contribute the last sampleSize entries of
			// the sorted array.
			if (elementInstances.length >= sampleSize) 
				for (int i=0; i<sampleSize; i++) {
		
					String value = elementInstances[elementInstances.length-1-i].getValue(); 
					Instance instance = new Instance(2); 
					instance.setDataset(trainingSet); 
					instance.setValue(0, value); 
					// The label matches the string getClasses made for this element, so it is a
					// valid class value.
					instance.setClassValue(String.valueOf(element.getSchemaObject().hashCode())); 
					trainingSet.add(instance); 
				}
			else {

				// Integer division: 30 values with sampleSize 100 repeat each value 3 times for 90
				// rows.
				int numTimes = sampleSize/elementInstances.length; 
				for (int i=0; i<elementInstances.length; i++) { 
					String value = elementInstances[elementInstances.length-1-i].getValue(); 
					for (int j=0; j<numTimes; j++) {
						Instance instance = new Instance(2); 
						instance.setDataset(trainingSet); 
						instance.setValue(0, value); 
						instance.setClassValue(String.valueOf(element.getSchemaObject().hashCode())); 
						trainingSet.add(instance); 
					}
				}
				
			}
		}

		Util.printDate("building..."); 
		classifier.buildClassifier(trainingSet); 
		Util.printDate("finished building..."); 

		return trainingSet; 
	}


	private void putInstances(ArrayList source, FastVector instances) throws MatchException {

		for (Iterator eIt = source.iterator(); eIt.hasNext(); ) {
			SchemaElement element = (SchemaElement)eIt.next(); 
			if (element.numOfInstances() <= 0) continue; 
			String values[] = element.getInstances(); 
			for (int i=0; i<values.length; i++) {
				if (instances.indexOf(values[i]) == -1)
				instances.addElement(values[i]); 
			}
		}
	}

	/**
	 * Labels are the string form of each schema object's hashCode, skipping elements without
	 * instances, the same way trainClassifier labels its rows.
	 */
	private FastVector getClasses(ArrayList source) throws MatchException {

		FastVector result = new FastVector(source.size()); 

		for (Iterator eIt = source.iterator(); eIt.hasNext(); ) {
			SchemaElement element = (SchemaElement)eIt.next(); 
			if (element.numOfInstances() <= 0) continue;  

			result.addElement(String.valueOf(element.getSchemaObject().hashCode())); 
		}

		return result;  
	}
}
