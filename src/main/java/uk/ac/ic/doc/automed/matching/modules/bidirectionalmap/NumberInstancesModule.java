/*
 * Derives match evidence from how many instances two schema elements hold. The list and array
 * constructors score every pair of instantiated elements in both directions and pass the two maps
 * to setBidirectionalDegrees. The pair constructor instead turns each pair's count comparison into
 * a proposition over frame carrying mass 1000.0, and stores the results with setUSRs.
 */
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

public class NumberInstancesModule extends AbstractModule {
	
	public NumberInstancesModule(ArrayList first, ArrayList second) 
		throws UninstantiatedException, MatchException{

			// The second call swaps the arguments, so its keys are pairs ordered (second, first).
			setBidirectionalDegrees(getNumberInstancesDegrees(first, second),
									getNumberInstancesDegrees(second, first)); 
	}



	public NumberInstancesModule(SchemaElement[] first, SchemaElement[] second) 
		throws UninstantiatedException, MatchException {

			setBidirectionalDegrees(getNumberInstancesDegrees(first, second),
									getNumberInstancesDegrees(second, first)); 

	}

	public NumberInstancesModule(SchemaElementPair[] ePairs) throws 
		UninstantiatedException, MatchException {

			UncertainSchemaElementPair[] uSR = 
				new UncertainSchemaElementPair[ePairs.length]; 

			for (int i=0; i<ePairs.length; i++) {

				SchemaElement first = ePairs[i].getFirstElement(); 
				SchemaElement second = ePairs[i].getSecondElement();

				int precisionFirst = first.numOfInstances();
				int precisionSecond = second.numOfInstances(); 

				// Starts from the full proposition and unsets two members chosen by which count is
				// larger; equal counts unset 2 and 3.
				Proposition prop = new Proposition(frame);
				prop.setAll(); 

				if (precisionFirst < precisionSecond) {
					prop.unset(1);
					prop.unset(3); 
				}
				else if (precisionFirst > precisionSecond) {
					prop.unset(1); 
					prop.unset(2); 
				}
				else {
					prop.unset(2); 
					prop.unset(3);
				}

				// Each pair gets its own potential holding this single piece of evidence.
				MassPotential mass = new TreeMassPotential(frame); 
				mass.addEvidence(prop, 1000.0); 
				uSR[i] = new UncertainSchemaElementPair(ePairs[i], mass); 
			}

			setUSRs(uSR);
	}



	/**
	 * The degree is 1.0 when the first element has no more instances than the other, else the
	 * ratio other/first: 200 against 50 gives 0.25, while 50 against 200 gives 1.0. Pairs where
	 * either element lacks instances are left out of the map.
	 */
	private static Hashtable getNumberInstancesDegrees(SchemaElement[] first, SchemaElement[] second)
		throws MatchException {

		Hashtable result = new Hashtable(); 

		for (int i=0; i<first.length; i++) {

			SchemaElement oneElement = first[i]; 
			int precisionOne = -1; 
			int numOfElements = oneElement.numOfInstances();
			if (numOfElements > 0) {
				for (int j=0; j<second.length; j++) {

					SchemaElement otherElement = second[j]; 
					int precisionOther = -1; 
					int numOfOtherElements = otherElement.numOfInstances();
					if (numOfOtherElements > 0) {
						SchemaElementPair pair = 
							new SchemaElementPair(oneElement, otherElement); 
						
			
						if (numOfElements <= numOfOtherElements) { 
							result.put(pair, new Double(1.0)); 
						} else result.put(pair,  
								new Double((double)numOfOtherElements/numOfElements)); 
					}
				}
			}
		}

		return result; 
	}

	/**
	 * Same scoring as the array version, walking lists with iterators and skipping uninstantiated
	 * elements by continue.
	 */
	private static Hashtable getNumberInstancesDegrees(ArrayList first, ArrayList second) 
		throws MatchException {

		Hashtable result = new Hashtable();
		
		for (Iterator it = first.iterator(); it.hasNext(); ) {

			SchemaElement oneElement = (SchemaElement)it.next(); 
			int precisionOne = -1; 
			int numOfElements = oneElement.numOfInstances();
			if (numOfElements <= 0) continue; 

			for (Iterator itOther = second.iterator(); itOther.hasNext(); ) {

				SchemaElement otherElement = (SchemaElement)itOther.next(); 
				int precisionOther = -1; 
				int numOfOtherElements = otherElement.numOfInstances();
				if (numOfOtherElements <= 0) continue; 

				SchemaElementPair pair = 
					new SchemaElementPair(oneElement, otherElement); 

		
				if (numOfElements <= numOfOtherElements) { 
					result.put(pair, new Double(1.0)); 
				} else result.put(pair,  
						new Double((double)numOfOtherElements/numOfElements)); 
			}
		}

		return result; 
	}

}
