/*
 * Builds similarity evidence between schema elements from statistics of their instance values. The
 * array and list constructors turn each side's elements into numeric feature vectors (mean,
 * getMedium result and standard deviation, each scaled by the value range) and character-frequency
 * vectors. They obtain relative degrees from ClustererClassifier in each direction, merge the
 * numeric and textual results per direction and store both through setBidirectionalDegrees. The
 * pair constructor instead gives each pair a mass potential over the inherited frame, based on
 * matching data type patterns and equal averages.
 */
package uk.ac.ic.doc.automed.matching.modules.bidirectionalmap;

import it.zenvetec.cs.belief.MassPotential;
import it.zenvetec.cs.belief.Proposition;
import it.zenvetec.cs.belief.TreeMassPotential;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import uk.ac.ic.doc.automed.matching.Averages;
import uk.ac.ic.doc.automed.matching.MatchException;
import uk.ac.ic.doc.automed.matching.SchemaElement;
import uk.ac.ic.doc.automed.matching.SchemaElementPair;
import uk.ac.ic.doc.automed.matching.SimilarSchemaElementPair;
import uk.ac.ic.doc.automed.matching.UncertainSchemaElementPair;
import uk.ac.ic.doc.automed.matching.UninstantiatedException;
import uk.ac.ic.doc.automed.matching.Util;
import uk.ac.ic.doc.automed.matching.modules.AbstractModule;
import uk.ac.ic.doc.automed.matching.modules.ElementVectorRepresentation;

public class StatisticsModule extends AbstractModule {

	/**
	 * Character counts are divided by MAX_CHARS / 2, which is 100 under integer division with the
	 * default; it is public and not final, so changing it rescales every later non-numerical
	 * vector.
	 */
	public static int MAX_CHARS = 200;
	/**
	 * The characters whose average appearance per instance fills the non-numerical vector, one
	 * slot each in this order.
	 */
	public static final char[] features = { ' ', ',', ':', '@', '-', '(', ')'};

	public StatisticsModule(SchemaElement[] ses1, SchemaElement[] ses2)
			throws UninstantiatedException, MatchException {

		ArrayList nums1 = getNumericalVectors(ses1);
		ArrayList nums2 = getNumericalVectors(ses2);

		ArrayList strs1 = getNonNumericalVectors(ses1);
		ArrayList strs2 = getNonNumericalVectors(ses2);

		// The first schema is the source here and the second below, giving one table per
		// direction; numeric and textual vectors are classified separately and then merged.
		Hashtable degs1 = SimilarSchemaElementPair.merge(
				ClustererClassifier.getRelativeDegrees(nums1, nums2),
				ClustererClassifier.getRelativeDegrees(strs1, strs2));
		Hashtable degs2 = SimilarSchemaElementPair.merge(
				ClustererClassifier.getRelativeDegrees(nums2, nums1),
				ClustererClassifier.getRelativeDegrees(strs2, strs1));

		this.setBidirectionalDegrees(degs1, degs2);
	}

	/**
	 * Constructs the module from the data type patterns and averages of
	 * the elements of each pair.
	 * @param pairs
	 * @throws UninstantiatedException
	 */
	public StatisticsModule(SchemaElementPair[] pairs)
			throws UninstantiatedException {
		
		UncertainSchemaElementPair[] res = new UncertainSchemaElementPair[pairs.length];
		
		for(int i = 0; i < pairs.length; i++){

			SchemaElement ses1 = pairs[i].getFirstElement();
			SchemaElement ses2 = pairs[i].getSecondElement();

			Integer dt1 = ses1.getDtPattern();
			Integer dt2 = ses2.getDtPattern();
			
			Averages avg1 = ses1.getAverages();
			Averages avg2 = ses2.getAverages();
			
			// Starts as the whole frame and carries all 1000 units unless the data type patterns
			// match.
			Proposition both = new Proposition(frame);
			both.setAll();
			MassPotential mp = new TreeMassPotential(frame);

			if(avg1 != null && avg2 != null){

				// With matching data type patterns, equal averages give 300 units to the
				// proposition holding only element 1 and 700 to the whole frame, while differing
				// averages remove element 1 and put all 1000 on the rest; differing patterns and
				// missing averages leave all mass on the whole frame.
				if(dt1.equals(dt2)){
					if(avg1.equals(avg2)){
						Proposition avgsEq = new Proposition(frame);
						avgsEq.set(1);
						
						MassPotential avgsEqMP = new TreeMassPotential(frame);
						
						avgsEqMP.addEvidence(both, 700);
						avgsEqMP.addEvidence(avgsEq, 300);
						
						res[i] = new UncertainSchemaElementPair(pairs[i], avgsEqMP);
						
						// Skips the shared assignment below, which would otherwise overwrite this
						// result.
						continue;
					}
					else if(!avg1.equals(avg2)){
						both.unset(1);
					}
				}
				
				mp.addEvidence(both, 1000);
				res[i] = new UncertainSchemaElementPair(pairs[i], mp);

			}
			else{
				mp.addEvidence(both, 1000);
				res[i] = new UncertainSchemaElementPair(pairs[i], mp);
			}
				
		}
		
		// Every pair gets an entry on every path through the loop, so res has no gaps when stored.
		this.setUSRs(res);
	}
	

	/**
	 * Returns null for a null or empty schema, since the list is only created when there is at
	 * least one element. Elements with no instances or with data type 2 are left out; any other
	 * element may also appear in the numerical list if its instances yield numbers.
	 */
	private ArrayList getNonNumericalVectors(SchemaElement[] schema)
			throws UninstantiatedException, MatchException {
		if (schema == null)
			return null;

		ArrayList schemaVectors = null;
		if (schema.length > 0)
			schemaVectors = new ArrayList();

		for (int i = 0; i < schema.length; i++) {

			SchemaElement currentElement = schema[i];
			if (currentElement.numOfInstances() <= 0)
				continue;

			String[] instances = currentElement.getInstances();
			int dt = currentElement.getDataType();

			if (dt != 2) {
				double[] features4currentElement = new double[features.length];

				// Each slot is the average count of one feature character per instance divided by
				// MAX_CHARS / 2.
				for (int j = 0; j < features.length; j++) {
					features4currentElement[j] = Util.getAverageAppearances(
							instances, features[j])
							/ (MAX_CHARS / 2);
				}

				schemaVectors.add(new ElementVectorRepresentation(
						currentElement, features4currentElement));

				continue;
			}
		}
		return schemaVectors;
	}

	/**
	 * The data type is read but not used: any element whose instances yield at least one number
	 * gets a vector and the rest are skipped; null or empty input gives null.
	 */
	private ArrayList getNumericalVectors(SchemaElement[] schema)
			throws UninstantiatedException, MatchException {
		if (schema == null)
			return null;

		ArrayList schemaVectors = null;
		if (schema.length > 0)
			schemaVectors = new ArrayList();

		for (int i = 0; i < schema.length; i++) {

			SchemaElement currentElement = schema[i];
			if (currentElement.numOfInstances() <= 0)
				continue;

			String[] instances = currentElement.getInstances();
			int dt = currentElement.getDataType();
			double[] numbers = Util.getNumbers(instances);

			if (numbers.length == 0)
				continue;

			double avg = Util.getAverage(numbers);
			double medium = Util.getMedium(numbers);
			double std = Util.getStandardDeviation(numbers, avg);
			double max = Util.getMaximum(numbers);
			double min = Util.getMinimum(numbers);

			// Slot 0 holds the scaled mean, slot 1 the scaled getMedium result and slot 2 the
			// scaled standard deviation.
			double[] features4currentElement = new double[3];

			// With numbers 2, 4 and 9 the range is 7 and the mean 5 scales to 3/7, about 0.43; a
			// zero range would divide by zero, hence the fixed 0.5 values.
			if (max == min) {
				// all numbers are equal (e.g. a single instance), so put
				// some middle values in the collection
				// i.e avgScaled, mediumScaled, stdScaled = 0.5

				features4currentElement[0] = 0.5;
				features4currentElement[1] = 0.5;
				features4currentElement[2] = 0.5;
			} else {
				// otherwise put 0 or more so as negative values are
				// not reflected negatively on the measurement (average,
				// std etc shouldn't be negative anyway)
				features4currentElement[0] = (avg - min) / (max - min);
				features4currentElement[1] = (medium - min) / (max - min);
				features4currentElement[2] = std / (max - min);
			}
			schemaVectors.add(new ElementVectorRepresentation(currentElement,
					features4currentElement));
		}
		return schemaVectors;
	}

	/**
	 * Same as getNonNumericalVectors(SchemaElement[] schema), for a list.
	 * 
	 * @see uk.ac.ic.doc.automed.matching.modules.bidirectionalmap.StatisticsModule#getNonNumericalVectors(SchemaElement[]
	 *      schema)
	 * 
	 * @param schema
	 * @return
	 * @throws UninstantiatedException
	 * @throws MatchException
	 */
	private ArrayList getNonNumericalVectors(ArrayList schema)
			throws UninstantiatedException, MatchException {
		// Entries must be SchemaElement instances or the cast below throws ClassCastException.
		if (schema == null)
			return null;

		ArrayList schemaVectors = null;
		if (schema.size() > 0)
			schemaVectors = new ArrayList();

		for (Iterator i = schema.iterator(); i.hasNext();) {

			SchemaElement currentElement = (SchemaElement) i.next();
			if (currentElement.numOfInstances() <= 0)
				continue;

			String[] instances = currentElement.getInstances();
			int dt = currentElement.getDataType();

			if (dt != 2) {
				double[] features4currentElement = new double[features.length];

				for (int j = 0; j < features.length; j++) {
					features4currentElement[j] = Util.getAverageAppearances(
							instances, features[j])
							/ (MAX_CHARS / 2);
				}

				schemaVectors.add(new ElementVectorRepresentation(
						currentElement, features4currentElement));

				continue;
			}
		}
		return schemaVectors;
	}

	/**
	 * Same as getNumericalVectors(SchemaElement[] schema), for a list.
	 * 
	 * @see uk.ac.ic.doc.automed.matching.modules.bidirectionalmap.StatisticsModule#getNumericalVectors(SchemaElement[]
	 *      schema)
	 * 
	 * @param schema
	 * @return
	 * @throws UninstantiatedException
	 * @throws MatchException
	 */
	private ArrayList getNumericalVectors(ArrayList schema)
			throws UninstantiatedException, MatchException {
		// As in the array version, a null or empty list gives null rather than an empty list, and
		// the list constructor passes that result on to ClustererClassifier.
		if (schema == null)
			return null;

		ArrayList schemaVectors = null;
		if (schema.size() > 0)
			schemaVectors = new ArrayList();

		for (Iterator i = schema.iterator(); i.hasNext();) {

			SchemaElement currentElement = (SchemaElement) i.next();
			if (currentElement.numOfInstances() <= 0)
				continue;

			String[] instances = currentElement.getInstances();
			int dt = currentElement.getDataType();
			double[] numbers = Util.getNumbers(instances);

			if (numbers.length == 0)
				continue;

			double avg = Util.getAverage(numbers);
			double medium = Util.getMedium(numbers);
			double std = Util.getStandardDeviation(numbers, avg);
			double max = Util.getMaximum(numbers);
			double min = Util.getMinimum(numbers);

			double[] features4currentElement = new double[3];

			if (max == min) {
				// all numbers are equal (e.g. a single instance), so put
				// some middle values in the collection
				// i.e avgScaled, mediumScaled, stdScaled = 0.5

				features4currentElement[0] = 0.5;
				features4currentElement[1] = 0.5;
				features4currentElement[2] = 0.5;
			} else {
				// otherwise put 0 or more so as negative values are
				// not reflected negatively on the measurement (average,
				// std etc shouldn't be negative anyway)
				features4currentElement[0] = (avg - min) / (max - min);
				features4currentElement[1] = (medium - min) / (max - min);
				features4currentElement[2] = std / (max - min);
			}
			schemaVectors.add(new ElementVectorRepresentation(currentElement,
					features4currentElement));
		}
		return schemaVectors;
	}

	/**
	 * Same steps as the array constructor, using the list helpers, so both lists must hold
	 * SchemaElement entries.
	 */
	public StatisticsModule(ArrayList ses1, ArrayList ses2)
			throws UninstantiatedException, MatchException {

		ArrayList nums1 = getNumericalVectors(ses1);
		ArrayList nums2 = getNumericalVectors(ses2);

		ArrayList strs1 = getNonNumericalVectors(ses1);
		ArrayList strs2 = getNonNumericalVectors(ses2);

		Hashtable degs1 = SimilarSchemaElementPair.merge(
				ClustererClassifier.getRelativeDegrees(nums1, nums2),
				ClustererClassifier.getRelativeDegrees(strs1, strs2));
		Hashtable degs2 = SimilarSchemaElementPair.merge(
				ClustererClassifier.getRelativeDegrees(nums2, nums1),
				ClustererClassifier.getRelativeDegrees(strs2, strs1));

		this.setBidirectionalDegrees(degs1, degs2);
	}
}
