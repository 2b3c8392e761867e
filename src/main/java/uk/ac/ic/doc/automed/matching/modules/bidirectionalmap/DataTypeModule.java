package uk.ac.ic.doc.automed.matching.modules.bidirectionalmap;

import it.zenvetec.cs.belief.MassPotential;
import it.zenvetec.cs.belief.Proposition;
import it.zenvetec.cs.belief.TreeMassPotential;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import uk.ac.ic.doc.automed.matching.MatchException;
import uk.ac.ic.doc.automed.matching.SchemaElement;
import uk.ac.ic.doc.automed.matching.SchemaElementPair;
import uk.ac.ic.doc.automed.matching.UncertainSchemaElementPair;
import uk.ac.ic.doc.automed.matching.UninstantiatedException;
import uk.ac.ic.doc.automed.matching.modules.AbstractModule;
import uk.ac.ic.doc.automed.matching.modules.ElementVectorRepresentation;

/**
 * DataTypeModule determines based on its instances whether a SchemaElement has a data type that is numeric,
 * alphabetical, or mixed. 
 * 
 */
public class DataTypeModule extends AbstractModule {

	/**
	 * Data type patterns of SchemaElements.
	 */
	Hashtable patterns = new Hashtable();
	
	/**
	 * Returns a DataTypeModule for the purpose of finding how close the elements are to each other.
	 * 
	 * @param a		an ArrayList of SchemaElements from Schema A
	 * @param b		an ArrayList of SchemaElements from Schema B
	 * @throws MatchException		if the class is unable to cluster and classify the arrays
	 */
	public DataTypeModule(ArrayList a, ArrayList b) throws MatchException {
		ArrayList vectorsA = this.getVectors(a);
		ArrayList vectorsB = this.getVectors(b);
		
		this.setBidirectionalDegrees(ClustererClassifier.getRelativeDegrees(vectorsA, vectorsB), ClustererClassifier.getRelativeDegrees(vectorsB, vectorsA));
	}
	
	/**
	 * Returns a DataTypeModule for the purpose of finding how close the elements are to each other.
	 * 
	 * @param a		an array of SchemaElements from Schema A
	 * @param b		an array of SchemaElements from Schema B
	 * @throws MatchException		if the class is unable to cluster and classify the arrays
	 */
	public DataTypeModule(SchemaElement[] a, SchemaElement[] b) throws MatchException {		
		ArrayList vectorsA = this.getVectors(a);
		ArrayList vectorsB = this.getVectors(b);
		
		this.setBidirectionalDegrees(ClustererClassifier.getRelativeDegrees(vectorsA, vectorsB), ClustererClassifier.getRelativeDegrees(vectorsB, vectorsA));
	}
	
	/**
	 * Returns a DataTypeModule for the purpose of augmenting the weights of user-supplied 
	 * links between schema elements.
	 * 
	 * @param sp  	an array of SchemaElementPairs thought to match by the user
	 * @throws UninstantiatedException		if there are any uninstantiated finite sigma functions or incomplete Propositions
	 */
	public DataTypeModule(SchemaElementPair[] sp) throws UninstantiatedException {
		UncertainSchemaElementPair[] usrs = new UncertainSchemaElementPair[sp.length];
		for(int i = 0; i < sp.length; i++) {
			SchemaElement el1 = sp[i].getFirstElement();
			SchemaElement el2 = sp[i].getSecondElement();

			Integer num1 = el1.getDtPattern();
			Integer num2 = el2.getDtPattern();

			// Evidence on the whole frame is the share of belief left uncommitted.
			Proposition prop1 = new Proposition(AbstractModule.frame); prop1.setAll();

			// Equal patterns put 600 of 1000 on proposition 1 alone, 300 on the set {1,2,3,4,5}
			// and 100 on the whole frame.
			if (num1.equals(num2)) {
				Proposition prop2 = new Proposition(AbstractModule.frame); prop2.set(1);
				Proposition prop3 = new Proposition(AbstractModule.frame); prop3.set(1); prop3.set(3); prop3.set(2); prop3.set(4); prop3.set(5); 
				MassPotential masspot = new TreeMassPotential(AbstractModule.frame);
				masspot.addEvidence(prop1, 100);
				masspot.addEvidence(prop2, 600);
				masspot.addEvidence(prop3, 300);
				usrs[i] = new UncertainSchemaElementPair(sp[i], masspot);
			}
			else if (num1 == SchemaElement.NUMCHAR) {
				// Proposition 1 and 2 are dropped from the uncommitted share, and the remaining
				// 700 go to proposition 3.
				prop1.unset(1); prop1.unset(2);
				Proposition prop2 = new Proposition(AbstractModule.frame); prop2.set(3);
				MassPotential masspot = new TreeMassPotential(AbstractModule.frame);
				masspot.addEvidence(prop1, 300);
				masspot.addEvidence(prop2, 700);
				usrs[i] = new UncertainSchemaElementPair(sp[i], masspot);
			}
			else if (num2 == SchemaElement.NUMCHAR) {
				// This mirrors the branch above with 2 and 3 swapped, since the NUMCHAR side is
				// now the second element.
				prop1.unset(1); prop1.unset(3);
				Proposition prop2 = new Proposition(AbstractModule.frame); prop2.set(2);
				MassPotential masspot = new TreeMassPotential(AbstractModule.frame);
				masspot.addEvidence(prop1, 300);
				masspot.addEvidence(prop2, 700);
				usrs[i] = new UncertainSchemaElementPair(sp[i], masspot);
			}
			else if (num1 == SchemaElement.ELSE && num2 == SchemaElement.CHAR) {
				Proposition prop2 = new Proposition(AbstractModule.frame); prop2.set(2);
				MassPotential masspot = new TreeMassPotential(AbstractModule.frame);
				masspot.addEvidence(prop1, 300);
				masspot.addEvidence(prop2, 700);
				usrs[i] = new UncertainSchemaElementPair(sp[i], masspot);
			}
			else if (num1 == SchemaElement.CHAR && num2 == SchemaElement.ELSE) {			
				Proposition prop2 = new Proposition(AbstractModule.frame); prop2.set(3);
				MassPotential masspot = new TreeMassPotential(AbstractModule.frame);
				masspot.addEvidence(prop1, 300);
				masspot.addEvidence(prop2, 700);
				usrs[i] = new UncertainSchemaElementPair(sp[i], masspot);
			}
			else {
				prop1.unset(1); prop1.unset(2); prop1.unset(3); prop1.unset(4);
				Proposition prop2 = new Proposition(AbstractModule.frame); prop2.set(0);
				MassPotential masspot = new TreeMassPotential(AbstractModule.frame);
				masspot.addEvidence(prop1, 300);
				masspot.addEvidence(prop2, 700);
				usrs[i] = new UncertainSchemaElementPair(sp[i], masspot);
			}
			
			
		}

		// Each pair gets exactly one mass potential, with masses summing to 1000 in every branch.
		this.setUSRs(usrs);
	}
	
	/**
	 * Returns null for a null or empty array, and the result holds vectors only for elements that
	 * have instances.
	 */
	private ArrayList getVectors(SchemaElement[] elementArray) throws MatchException {
		ArrayList vectors = null;
		if(elementArray == null) return vectors;
		// A non-empty array whose elements all lack instances still gives an empty list rather
		// than null.
		if(elementArray.length > 0) {
			vectors = new ArrayList(elementArray.length);
		}
			// loop through elements of input SchemaElement array
		for(int j = 0; j < elementArray.length; j++) {
			boolean numeric = false;
			boolean alphabetic = false;			
			SchemaElement element = elementArray[j];
			
			if(element.numOfInstances() > 0) {
				String[] dataArray = element.getInstances();
				int type = element.getDataType();
				// checks whether the data contains numeric and/or non-numeric values
				for(int k = 0; k < dataArray.length; k++) {
					// Any value that Double.valueOf accepts counts as numeric, so "1e5" and "NaN"
					// are numeric; one element can set both flags.
					try {
						java.lang.Double.valueOf(dataArray[k]);
						numeric = true;
					} catch(NumberFormatException e) {
						alphabetic = true;
					}
				}
				// sets the first index to 1 if element contains alphabetic data, 
				// the second if it contains numeric data, or the third for any other data type
				double[] vector = {0.0,0.0,0.0};
				// Only data types 1 and 2 look at instance contents, and any other type is marked
				// in the third slot regardless of its values.
				if(type == 2 || type == 1) {
					// With numOfInstances above zero this is normally true, so the type-only
					// fallback applies just when getInstances returns an empty array.
					if(dataArray.length != 0) {
						if(alphabetic)
							vector[0] = 1;
						if(numeric) 
							vector[1] = 1;
					} else {
						if(type == 2)
							vector[1] = 1;
						else if(type == 1)
							vector[0] = 1;
					}
				} else {
					vector[2] = 1;
				}
				vectors.add(new ElementVectorRepresentation(element, vector));
			}
		}
		return vectors;
	}
	
	// repeat of above
	private ArrayList getVectors(ArrayList elementArray) throws MatchException {
		ArrayList vectors = null;
		if(elementArray == null) return vectors;
		if(elementArray.size() > 0) {
			vectors = new ArrayList(elementArray.size());
		}
			// loop through elements of input SchemaElement array
		Iterator i = elementArray.iterator();
		while(i.hasNext()) {
			boolean numeric = false;
			boolean alphabetic = false;	
			
			SchemaElement element = (SchemaElement)i.next();	
			if(element.numOfInstances() > 0) {
				String[] dataArray = element.getInstances();
				int type = element.getDataType();
				// checks whether the data contains numeric and/or non-numeric values
				for(int k = 0; k < dataArray.length; k++) {
					try {
						java.lang.Double.valueOf(dataArray[k]);
						numeric = true;
					} catch(NumberFormatException e) {
						alphabetic = true;
					}
				}
				// sets the first index to 1 if element contains alphabetic data, 
				// the second if it contains numeric data, or the third for any other data type
				double[] vector = {0.0,0.0,0.0};
				if(type == 2 || type == 1) {
					if(dataArray.length != 0) {
						if(alphabetic)
							vector[0] = 1;
						if(numeric) 
							vector[1] = 1;
					} else {
						if(type == 2)
							vector[1] = 1;
						else if(type == 1)
							vector[0] = 1;
					}
				} else {
					vector[2] = 1;
				}
				vectors.add(new ElementVectorRepresentation(element, vector));
			}
		}
		return vectors;
	}
	
}
