/*
 * Derives, for each schema element pair, a mass over six frame propositions from the elements'
 * data-type patterns and their Averages, then passes the array to setUSRs. When averages are
 * missing or the patterns differ, the pair gets the same near-uniform mass: 175 on incomparable
 * and 165 on each of the rest. When the patterns match, the result depends on whether the two
 * Averages are equal. Every mass built here totals 1000.
 */
package uk.ac.ic.doc.automed.matching.modules.probability.senary;

import it.zenvetec.cs.belief.MassPotential;
import it.zenvetec.cs.belief.Proposition;
import it.zenvetec.cs.belief.TreeMassPotential;

import uk.ac.ic.doc.automed.matching.Averages;
import uk.ac.ic.doc.automed.matching.SchemaElement;
import uk.ac.ic.doc.automed.matching.SchemaElementPair;
import uk.ac.ic.doc.automed.matching.UncertainSchemaElementPair;
import uk.ac.ic.doc.automed.matching.UninstantiatedException;
import uk.ac.ic.doc.automed.matching.modules.AbstractModule;

public class StatisticsModule extends AbstractModule {
	
	public static int MAX_CHARS = 200;
	public final static char[] features = {' ',',',':','@','-','(',')'};
	
	public StatisticsModule(SchemaElementPair[] pairs)
			throws UninstantiatedException {
		super();		
		UncertainSchemaElementPair[] evidence = new UncertainSchemaElementPair[pairs.length];
		
		for(int i=0; i<pairs.length; i++){
			
			SchemaElement e1 = pairs[i].getFirstElement();
			SchemaElement e2 = pairs[i].getSecondElement();
			
			Integer fPat = e1.getDtPattern();
			Integer sPat = e2.getDtPattern();
			Averages a1 = e1.getAverages();
			Averages a2 = e2.getAverages();
			
			Proposition incomparable = new Proposition(frame);
			incomparable.set(0);
			Proposition same_card = new Proposition(frame);
			same_card.set(1);
			Proposition less_card = new Proposition(frame);
			less_card.set(2);
			Proposition more_card = new Proposition(frame);
			more_card.set(3);
			Proposition not_incomparable = new Proposition(frame);
			not_incomparable.set(4);
			Proposition not_comparable = new Proposition(frame);
			not_comparable.set(5);
			
			MassPotential evidenceMass = new TreeMassPotential(frame);
			// This check comes before the equals calls below, which would otherwise dereference a
			// null a1.
			if (a1 == null || a2 == null) {
				evidenceMass.addEvidence(incomparable, 175);
				evidenceMass.addEvidence(not_incomparable, 165);
				evidenceMass.addEvidence(less_card, 165);
				evidenceMass.addEvidence(more_card, 165);
				evidenceMass.addEvidence(same_card, 165);
				evidenceMass.addEvidence(not_comparable, 165);	
				
				UncertainSchemaElementPair pair = new UncertainSchemaElementPair(pairs[i], evidenceMass);
				evidence[i] = pair;
				continue;
			}
			
			
				if (fPat.equals(sPat)) { 
					// Equal averages give same_card 500 and each of the other five 100, so 500 +
					// 500 = 1000.
					if (a1.equals(a2)) {
						evidenceMass.addEvidence(same_card, 500);
						evidenceMass.addEvidence(more_card, 100);
						evidenceMass.addEvidence(less_card, 100);
						evidenceMass.addEvidence(incomparable, 100);
						evidenceMass.addEvidence(not_incomparable, 100);
						evidenceMass.addEvidence(not_comparable, 100);
						
					} else if (!a1.equals(a2)) {
						evidenceMass.addEvidence(not_comparable, 200);
						evidenceMass.addEvidence(less_card, 200);
						evidenceMass.addEvidence(more_card, 200);
						evidenceMass.addEvidence(not_incomparable, 200);
						evidenceMass.addEvidence(incomparable, 200);
					}
					UncertainSchemaElementPair pair = new UncertainSchemaElementPair(pairs[i], evidenceMass);
					evidence[i] = pair;
					
				} else {	//different types							
						evidenceMass.addEvidence(incomparable, 175);
						evidenceMass.addEvidence(not_incomparable, 165);
						evidenceMass.addEvidence(less_card, 165);
						evidenceMass.addEvidence(more_card, 165);
						evidenceMass.addEvidence(same_card, 165);
						evidenceMass.addEvidence(not_comparable, 165);
					
						UncertainSchemaElementPair pair = new UncertainSchemaElementPair(pairs[i], evidenceMass);
						evidence[i] = pair;
				}

		
		}
		
		// Each index of the evidence array is filled on one of the three paths, so every input
		// pair has an entry.
		setUSRs(evidence);
	}

}
