/*
 * Builds, for each schema element pair, a mass over six frame propositions from the elements'
 * data-type patterns and from comparing their value ranges, then hands the array to setUSRs. A
 * pair missing either length range gets a near-uniform mass. Otherwise, numeric patterns that
 * match are judged by their numeric ranges. Matching text patterns, and any mismatched patterns,
 * are judged by their length ranges. Each comparison code from 1 to 5 maps to a fixed profile of
 * weights, and every profile totals 1000.
 */
package uk.ac.ic.doc.automed.matching.modules.probability.senary;

import it.zenvetec.cs.belief.MassPotential;
import it.zenvetec.cs.belief.Proposition;
import it.zenvetec.cs.belief.TreeMassPotential;

import uk.ac.ic.doc.automed.matching.Range;
import uk.ac.ic.doc.automed.matching.SchemaElement;
import uk.ac.ic.doc.automed.matching.SchemaElementPair;
import uk.ac.ic.doc.automed.matching.UncertainSchemaElementPair;
import uk.ac.ic.doc.automed.matching.UninstantiatedException;
import uk.ac.ic.doc.automed.matching.modules.AbstractModule;

public class PrecisionModule extends AbstractModule {

	public PrecisionModule(SchemaElementPair[] pairs)
			throws UninstantiatedException {
		super();		
		UncertainSchemaElementPair[] evidence = new UncertainSchemaElementPair[pairs.length];

		for(int i=0; i<pairs.length; i++){
			
			SchemaElement e1 = pairs[i].getFirstElement();
			SchemaElement e2 = pairs[i].getSecondElement();
			

			Integer fPat = e1.getDtPattern();
			Integer sPat = e2.getDtPattern();
			Range fLR = e1.getLengthRange();
			Range sLR = e2.getLengthRange();
			Range fNR = e1.getNumRange();
			Range sNR = e2.getNumRange();
			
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
			if (fLR == null || sLR == null) {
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
					
			// This is computed ahead of the pattern test because both the text branch and the
			// mismatched-pattern branch use the same code.
			int lr = fLR.compare(sLR);
			
					
			// equals compares the Integer values of the two patterns.
			if (fPat.equals(sPat)) { 
										
				if (fPat == SchemaElement.NUM) {
					// For numeric patterns, the numeric ranges decide, and the length comparison
					// lr goes unused.
					int nr = fNR.compare(sNR);
					// Code 5 gives 400 each to not_comparable and incomparable and 50 to each of
					// the other four, which totals 1000.
					if (nr == 5) {
						evidenceMass.addEvidence(not_comparable, 400);
						evidenceMass.addEvidence(incomparable, 400);
						evidenceMass.addEvidence(same_card, 50);
						evidenceMass.addEvidence(less_card, 50);
						evidenceMass.addEvidence(more_card, 50);
						evidenceMass.addEvidence(not_incomparable, 50);
					} else if (nr == 4) {
						evidenceMass.addEvidence(not_incomparable, 320);
						evidenceMass.addEvidence(incomparable, 220);
						evidenceMass.addEvidence(not_comparable, 220);
						evidenceMass.addEvidence(same_card, 80);
						evidenceMass.addEvidence(more_card, 80);
						evidenceMass.addEvidence(less_card, 80);
					} else if (nr == 3) {
						evidenceMass.addEvidence(more_card, 400);
						evidenceMass.addEvidence(not_incomparable, 180);
						evidenceMass.addEvidence(incomparable, 180);
						evidenceMass.addEvidence(not_comparable, 180);
						evidenceMass.addEvidence(same_card, 30);
						evidenceMass.addEvidence(less_card, 30);
					} else if (nr == 2) {
						evidenceMass.addEvidence(less_card, 400);
						evidenceMass.addEvidence(not_incomparable, 180);
						evidenceMass.addEvidence(incomparable, 180);
						evidenceMass.addEvidence(not_comparable, 180);
						evidenceMass.addEvidence(same_card, 30);
						evidenceMass.addEvidence(more_card, 30);
					} else if (nr == 1) {
						evidenceMass.addEvidence(same_card, 250);
						evidenceMass.addEvidence(less_card, 150);
						evidenceMass.addEvidence(more_card, 150);
						evidenceMass.addEvidence(incomparable, 150);
						evidenceMass.addEvidence(not_incomparable, 150);
						evidenceMass.addEvidence(not_comparable, 150);
					}
				} 
		
		
		
				else if (fPat == SchemaElement.CHAR || fPat == SchemaElement.NUMCHAR) { // alphanumerical, character strings			
				
					if (lr == 5) {
						evidenceMass.addEvidence(not_comparable, 400);
						evidenceMass.addEvidence(incomparable, 400);
						evidenceMass.addEvidence(same_card, 50);
						evidenceMass.addEvidence(less_card, 50);
						evidenceMass.addEvidence(more_card, 50);
						evidenceMass.addEvidence(not_incomparable, 50);
					} else if (lr == 4) {
						evidenceMass.addEvidence(not_incomparable, 320);
						evidenceMass.addEvidence(incomparable, 220);
						evidenceMass.addEvidence(not_comparable, 220);
						evidenceMass.addEvidence(same_card, 80);
						evidenceMass.addEvidence(more_card, 80);
						evidenceMass.addEvidence(less_card, 80);
					} else if (lr == 3) {
						evidenceMass.addEvidence(more_card, 400);
						evidenceMass.addEvidence(not_incomparable, 180);
						evidenceMass.addEvidence(incomparable, 180);
						evidenceMass.addEvidence(not_comparable, 180);
						evidenceMass.addEvidence(same_card, 30);
						evidenceMass.addEvidence(less_card, 30);
					}  else if (lr == 2) {
						evidenceMass.addEvidence(less_card, 400);
						evidenceMass.addEvidence(not_incomparable, 180);
						evidenceMass.addEvidence(incomparable, 180);
						evidenceMass.addEvidence(not_comparable, 180);
						evidenceMass.addEvidence(same_card, 30);
						evidenceMass.addEvidence(more_card, 30);
					} else if (lr == 1) {
						evidenceMass.addEvidence(same_card, 250);
						evidenceMass.addEvidence(less_card, 150);
						evidenceMass.addEvidence(more_card, 150);
						evidenceMass.addEvidence(incomparable, 150);
						evidenceMass.addEvidence(not_incomparable, 150);
						evidenceMass.addEvidence(not_comparable, 150);
					} 
				}
				
				// The pair is wrapped even when no branch added evidence, for example when the
				// matching pattern is none of the three tested.
				UncertainSchemaElementPair pair = new UncertainSchemaElementPair(pairs[i], evidenceMass);
				evidence[i] = pair;
				
			} else {
				
				// When the patterns differ, only the length-range comparison decides, using the
				// same profiles as the matching-pattern branches.
				if (lr == 5) {
					evidenceMass.addEvidence(not_comparable, 400);
					evidenceMass.addEvidence(incomparable, 400);
					evidenceMass.addEvidence(same_card, 50);
					evidenceMass.addEvidence(less_card, 50);
					evidenceMass.addEvidence(more_card, 50);
					evidenceMass.addEvidence(not_incomparable, 50);
				} else if (lr == 4) {
					evidenceMass.addEvidence(not_incomparable, 320);
					evidenceMass.addEvidence(incomparable, 220);
					evidenceMass.addEvidence(not_comparable, 220);
					evidenceMass.addEvidence(same_card, 80);
					evidenceMass.addEvidence(more_card, 80);
					evidenceMass.addEvidence(less_card, 80);
				} else if (lr == 3) {
					evidenceMass.addEvidence(more_card, 400);
					evidenceMass.addEvidence(not_incomparable, 180);
					evidenceMass.addEvidence(incomparable, 180);
					evidenceMass.addEvidence(not_comparable, 180);
					evidenceMass.addEvidence(same_card, 30);
					evidenceMass.addEvidence(less_card, 30);
				} else if (lr == 2) {
					evidenceMass.addEvidence(less_card, 400);
					evidenceMass.addEvidence(not_incomparable, 180);
					evidenceMass.addEvidence(incomparable, 180);
					evidenceMass.addEvidence(not_comparable, 180);
					evidenceMass.addEvidence(same_card, 30);
					evidenceMass.addEvidence(more_card, 30);
				} else if (lr == 1) {
					evidenceMass.addEvidence(same_card, 250);
					evidenceMass.addEvidence(less_card, 150);
					evidenceMass.addEvidence(more_card, 150);
					evidenceMass.addEvidence(incomparable, 150);
					evidenceMass.addEvidence(not_incomparable, 150);
					evidenceMass.addEvidence(not_comparable, 150);
				} 
				
				UncertainSchemaElementPair pair = new UncertainSchemaElementPair(pairs[i], evidenceMass);
				evidence[i] = pair;
			}

		}

		// The array holds one entry per input pair, in input order.
		setUSRs(evidence);
	}
}
