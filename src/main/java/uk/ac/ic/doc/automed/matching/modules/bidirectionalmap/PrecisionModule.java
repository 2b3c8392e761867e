/*
 * Scores pairs of schema elements by how far the ranges of their instance values overlap. The list
 * and array constructors compute comparePrecision for every pair in both directions and pass the
 * two maps to setBidirectionalDegrees. The pair constructor instead uses each element's
 * precomputed length, numeric and numchar ranges to narrow a proposition over frame, commits mass
 * 1000.0 to it and stores the results through setUSRs. comparePrecision chooses which range to
 * measure from the two data types, and compareRange turns the two ranges into a degree; the min
 * and max helpers scan the instance strings for each bound.
 */
package uk.ac.ic.doc.automed.matching.modules.bidirectionalmap;

import it.zenvetec.cs.belief.MassPotential;
import it.zenvetec.cs.belief.Proposition;
import it.zenvetec.cs.belief.TreeMassPotential;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import uk.ac.ic.doc.automed.matching.MatchException;
import uk.ac.ic.doc.automed.matching.Range;
import uk.ac.ic.doc.automed.matching.SchemaElement;
import uk.ac.ic.doc.automed.matching.SchemaElementPair;
import uk.ac.ic.doc.automed.matching.UncertainSchemaElementPair;
import uk.ac.ic.doc.automed.matching.UninstantiatedException;
import uk.ac.ic.doc.automed.matching.modules.AbstractModule;

public class PrecisionModule extends AbstractModule {
	

	public PrecisionModule(ArrayList first, ArrayList second)
						throws UninstantiatedException {

		setBidirectionalDegrees(getPrecisionDegrees(first, second), 
				getPrecisionDegrees(second, first)); 
	}



	public PrecisionModule(SchemaElement[] first, SchemaElement[] second)
				throws UninstantiatedException {

		setBidirectionalDegrees(getPrecisionDegrees(first, second), 
			getPrecisionDegrees(second, first)); 

	}



	public PrecisionModule(SchemaElementPair[] ePairs)
						throws UninstantiatedException {

		UncertainSchemaElementPair[] uSR = new UncertainSchemaElementPair[ePairs.length]; 

		for (int i=0; i<ePairs.length; i++) {

			SchemaElement first = ePairs[i].getFirstElement(); 
			SchemaElement second = ePairs[i].getSecondElement();

			Integer firstDataType = first.getDtPattern(); 
			Integer secondDataType = second.getDtPattern(); 

			Range firstLengthRange = first.getLengthRange(); 
			Range secondLengthRange = second.getLengthRange(); 

			Range firstNumRange = first.getNumRange(); 
			Range secondNumRange = second.getNumRange(); 

			Range firstNumCharRange = first.getNumCharRange(); 
			Range secondNumCharRange = second.getNumCharRange(); 

			Proposition prop = new Proposition(frame);
			prop.setAll(); 
			MassPotential mass = new TreeMassPotential(frame); 

			// Without length ranges on both sides, the whole proposition gets the mass and none of
			// the type checks below run.
			if (firstLengthRange == null || secondLengthRange == null) {
				mass.addEvidence(prop, 1000.0); 
				uSR[i] = new UncertainSchemaElementPair(ePairs[i], mass); 
				continue; 
			}

			// Results 2 to 5 from Range.compare each unset a different set of members; any other
			// result leaves the proposition whole at this step.
			int lengthOverlap =  
				firstLengthRange.compare(secondLengthRange); 


			if (lengthOverlap == 5) {
				prop.unset(4); prop.unset(2); 
				prop.unset(3); prop.unset(1); 
			}
			if (lengthOverlap == 4) {
				prop.unset(2); prop.unset(3); prop.unset(1);  
			}
			if (lengthOverlap == 2) {
				prop.unset(3); prop.unset(1); 
			}

			if (lengthOverlap == 3) {
				prop.unset(2); prop.unset(1); 
			}

			//number-number
			if (firstDataType.equals(secondDataType)) {
				if (firstDataType == SchemaElement.NUM) {

					int numOverlap = firstNumRange.compare(secondNumRange); 

					if (numOverlap == 5) {
						prop.unset(1); prop.unset(2); 
						prop.unset(3); prop.unset(4); 
					}
					else if (numOverlap == 4) {
						prop.unset(1); prop.unset(2); prop.unset(3); 
					}
					else if (numOverlap == 3) {
						prop.unset(2); prop.unset(1); 
					}
					else if (numOverlap == 2) {
						prop.unset(3); prop.unset(1); 
					}
				}
				//character-character
				else if (firstDataType == SchemaElement.CHAR ||
							firstDataType == SchemaElement.NUMCHAR) { 

					int numCharOverlap = firstNumCharRange.compare(secondNumCharRange); 

					if (numCharOverlap == 5) {
						prop.unset(1); prop.unset(2); 
						prop.unset(3); prop.unset(4); 
					}
					else if (numCharOverlap == 4) {
						prop.unset(1); prop.unset(2); prop.unset(3); 
					}
					else if (numCharOverlap == 3) {
						prop.unset(2); prop.unset(1); 
					}
					else if (numCharOverlap == 2) {
						prop.unset(3); prop.unset(1); 
					}
				}
			}

			mass.addEvidence(prop, 1000.0); 
			uSR[i] = new UncertainSchemaElementPair(ePairs[i], mass); 
		}

		setUSRs(uSR);
	}



	/**
	 * A pair whose comparison throws, for instance because an element has no instances or a value
	 * does not parse as a number, is left out of the map instead of failing the whole module.
	 */
	private static Hashtable getPrecisionDegrees(SchemaElement[] first, SchemaElement[] second) {

		Hashtable result = new Hashtable();
		
		for (int i=0; i<first.length; i++) {

			SchemaElement thisElement = first[i]; 

			for (int j=0; j<second.length; j++) {

				SchemaElement otherElement  = second[j]; 
				SchemaElementPair pair = new SchemaElementPair(thisElement, otherElement); 
			
				Double degree = null; 
				try {
					degree = comparePrecision(thisElement, otherElement); 
					System.out.println("degree:"+degree); 
				} catch (Exception e) {
					continue;  
				}
					
				result.put(pair, degree); 
			}
		}

		return result; 
	}

	/**
	 * Same as the array version, iterating over lists.
	 */
	private static Hashtable getPrecisionDegrees(ArrayList first, ArrayList second) {

		Hashtable result = new Hashtable();
		
		for (Iterator it = first.iterator(); it.hasNext(); ) {

			SchemaElement thisElement = (SchemaElement)it.next(); 

			for (Iterator itOther = second.iterator(); itOther.hasNext(); ) {

				SchemaElement otherElement = (SchemaElement)itOther.next(); 
				SchemaElementPair pair = new SchemaElementPair(thisElement, otherElement); 
			
				Double degree = null; 
				try {
					degree = comparePrecision(thisElement, otherElement); 
					System.out.println("degree:"+degree); 
				} catch (Exception e) {
					continue;  
				}
				result.put(pair, degree); 
			}
		}

		return result; 
	}

	/**
	 * Type 1 on both sides compares lexicographic minimum and maximum values, type 2 on both
	 * compares parsed numeric extremes, and any other combination, mixed types included, compares
	 * the shortest and longest value lengths.
	 */
	private static Double comparePrecision(SchemaElement first, SchemaElement second) throws
		UninstantiatedException, MatchException {

		double degree = 0; 

		int dataTypeFirst = first.getDataType(); 
		int dataTypeSecond = second.getDataType(); 
		System.out.println(first+" ---- "+second); 

		// 1: character data, 2: numeric data
		if (dataTypeFirst == 1 && dataTypeFirst == dataTypeSecond) {

			ComparableString minFirst = getMinCharInstance(first); 
			ComparableString maxFirst = getMaxCharInstance(first); 

			ComparableString minSecond = getMinCharInstance(second); 
			ComparableString maxSecond = getMaxCharInstance(second); 

			degree = compareRange(maxFirst, maxSecond, minFirst, minSecond);
		}
		else if (dataTypeFirst == 2 && dataTypeFirst == dataTypeSecond) {
			
			ComparableDouble minFirst = getMinNumInstance(first); 
			ComparableDouble maxFirst = getMaxNumInstance(first); 

			ComparableDouble minSecond = getMinNumInstance(second); 
			ComparableDouble maxSecond = getMaxNumInstance(second); 

			degree = compareRange(maxFirst, maxSecond, minFirst, minSecond);
		}
		else {

			ComparableDouble minFirst = getMinLength(first); 
			ComparableDouble maxFirst = getMaxLength(first); 

			ComparableDouble minSecond = getMinLength(second); 
			ComparableDouble maxSecond = getMaxLength(second); 

			degree = compareRange(maxFirst, maxSecond, minFirst, minSecond);
		}
		
		return new Double(degree); 
	}

	/**
	 * Treats [minFirst, maxFirst] and [minSecond, maxSecond] as ranges and scores how much of the
	 * first the second covers, taking the magnitudes of compareTo results as widths.
	 */
	public static Double compareRange(ComparableExact maxFirst, 
					ComparableExact maxSecond, ComparableExact minFirst, 
					ComparableExact minSecond) { 

		System.out.println(maxFirst+" "+maxSecond+" "+minFirst+" "+minSecond);
	
		// Disjoint ranges score 0.
		if ((maxFirst.compareTo(minSecond)<0) || (maxSecond.compareTo(minFirst)<0)) {
			return new Double(0);
		}
		else if (maxFirst.compareTo(maxSecond)<=0 && minFirst.compareTo(minSecond)>=0){
			return new Double(1.0);
		}
		else if (maxFirst.compareTo(maxSecond)>=0 && minFirst.compareTo(minSecond)<=0) {
			double first = Math.abs(maxSecond.compareTo(minSecond)); 
			double second = Math.abs(maxFirst.compareTo(minFirst));
			return new Double(first/second);
		}
		else if (minFirst.compareTo(maxSecond)<=0 && minFirst.compareTo(minSecond)>=0 &&
					maxFirst.compareTo(maxSecond)>=0){

			double first = Math.abs(maxSecond.compareTo(minFirst));
			double second = Math.abs(maxFirst.compareTo(minFirst));  
			return new Double(first/second);
		}
		else if (maxFirst.compareTo(maxSecond)<=0 && maxFirst.compareTo(minSecond)>=0 &&
					minFirst.compareTo(minSecond)<=0) {

			double first = Math.abs(maxFirst.compareTo(minSecond));
			double second = Math.abs(maxFirst.compareTo(minFirst)); 
			return new Double(first/second);
		}

		// Reached only when none of the cases above matched; the pair then scores 0.
		System.err.println("**** ERROR : "+maxFirst+","+minFirst+"   "+maxSecond+","+minSecond);
		return new Double(0);
	}


	
	/**
	 * Linear scan for the lexicographically smallest value; an element without instances throws
	 * UninstantiatedException, which the degree loops turn into a skipped pair.
	 */
	private static ComparableString getMinCharInstance(SchemaElement element) 
				throws UninstantiatedException, MatchException { 

		if (element.numOfInstances() <= 0) throw new UninstantiatedException(
					"Element "+element+" doesn't contain any instances"); 

		String values[] = element.getInstances(); 
		String minValue = values[0]; 

		for (int i=1; i<values.length; i++) {
			if (values[i].compareTo(minValue) < 0) minValue = values[i];
		}

		return new ComparableString(minValue); 
	}


	/**
	 * Mirror of getMinCharInstance, keeping the lexicographically largest value.
	 */
	private static ComparableString getMaxCharInstance(SchemaElement element) 
			throws UninstantiatedException, MatchException {

		if (element.numOfInstances() <= 0) throw new UninstantiatedException(
					"Element "+element+" doesn't contain any instances"); 

		String values[] = element.getInstances(); 
		String maxValue = values[0];

		for (int i=1; i<values.length; i++) {
			if (values[i].compareTo(maxValue) > 0) maxValue = values[i];
		}

		return new ComparableString(maxValue); 

	}


	/**
	 * Parses each value as a double, so a non-numeric value throws NumberFormatException, which
	 * the degree loops also catch.
	 */
	private static ComparableDouble getMinNumInstance(SchemaElement element) 
		throws UninstantiatedException, MatchException {

		if (element.numOfInstances() <= 0) throw new UninstantiatedException(
					"Element "+element+" doesn't contain any instances"); 

		String values[] = element.getInstances(); 
		Double minValue = new Double(values[0]); 

		for (int i=1; i<values.length; i++) {
			Double x = new Double(values[i]); 
			if (x.compareTo(minValue) < 0) minValue = x;
		}

		return new ComparableDouble(minValue); 
	}

	/**
	 * Mirror of getMinNumInstance, keeping the largest parsed value.
	 */
	private static ComparableDouble getMaxNumInstance(SchemaElement element)
		throws UninstantiatedException, MatchException {

		if (element.numOfInstances() <= 0) throw new UninstantiatedException(
					"Element "+element+" doesn't contain any instances"); 

		String values[] = element.getInstances(); 
		Double  maxValue = new Double(values[0]); 


		for (int i=1; i<values.length; i++) {
			Double x = new Double(values[i]); 
			if (x.compareTo(maxValue) > 0) maxValue = x;
		}

		return new ComparableDouble(maxValue); 
	}

	/**
	 * Measures string lengths, so values "ab" and "abcd" give a minimum of 2.
	 */
	private static ComparableDouble getMinLength(SchemaElement element) 
		throws UninstantiatedException, MatchException {

		if (element.numOfInstances() <= 0) throw new UninstantiatedException(
					"Element "+element+" doesn't contain any instances"); 

		String values[] = element.getInstances(); 
		Double  minValue = new Double(values[0].length()); 

		for (int i=1; i<values.length; i++) {
			Double x = new Double(values[i].length()); 
			if (x.compareTo(minValue) < 0) minValue = x;
		}

		return new ComparableDouble(minValue); 
	}


	/**
	 * Mirror of getMinLength; the same two values give a maximum of 4.
	 */
	private static ComparableDouble getMaxLength(SchemaElement element) 
		throws UninstantiatedException, MatchException {

		if (element.numOfInstances() <= 0) throw new UninstantiatedException(
					"Element "+element+" doesn't contain any instances"); 

		String values[] = element.getInstances(); 
		Double  maxValue = new Double(values[0].length()); 


		for (int i=1; i<values.length; i++) {
			Double x = new Double(values[i].length()); 
			if (x.compareTo(maxValue) > 0) maxValue = x;
		}

		return new ComparableDouble(maxValue); 
	}

}
