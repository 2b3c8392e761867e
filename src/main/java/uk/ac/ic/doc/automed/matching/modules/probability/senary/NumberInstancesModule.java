/*
 * Scores pairs of schema elements by comparing how many instances each holds. The two schema-list
 * constructors compare every element of one schema with every element of the other, once in each
 * direction. Each direction gives a table from SchemaElementPair to a degree in (0, 1], and both
 * tables go to setBidirectionalDegrees. The pair-array constructor instead turns each pair's two
 * counts into a mass over six propositions of the inherited frame and hands the resulting array to
 * setUSRs.
 */
package uk.ac.ic.doc.automed.matching.modules.probability.senary;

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

	public NumberInstancesModule(SchemaElement[] firstSchema,
			SchemaElement[] secondSchema)
			throws UninstantiatedException, MatchException {
		super();
		Hashtable first = getNumberInstancesDegrees(firstSchema, secondSchema);
		// Swapping the arguments keys this table by (second-schema element, first-schema element)
		// and measures the degree from the other side: with counts 10 and 40, the first table
		// holds 1.0 and this one holds 10/40 = 0.25.
		Hashtable second = getNumberInstancesDegrees(secondSchema, firstSchema);
		setBidirectionalDegrees(first, second);
	}

	public NumberInstancesModule(ArrayList firstSchema, ArrayList secondSchema)
			throws UninstantiatedException, MatchException {
		super();
		Hashtable first = getNumberInstancesDegrees(firstSchema, secondSchema);
		Hashtable second = getNumberInstancesDegrees(secondSchema, firstSchema);
		setBidirectionalDegrees(first, second);
	}

	public NumberInstancesModule(SchemaElementPair[] pairs)
			throws UninstantiatedException, MatchException {
		super();		
		UncertainSchemaElementPair[] evidence = new UncertainSchemaElementPair[pairs.length];

		for(int i=0; i<pairs.length; i++){
			
			SchemaElement e1 = pairs[i].getFirstElement();
			SchemaElement e2 = pairs[i].getSecondElement();
			
			int s1 = e1.numOfInstances();
			int s2 = e2.numOfInstances();
			
			// Each proposition sets one frame index from 0 to 5, and all six are rebuilt for every
			// pair.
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
			// Only the proposition given 400 changes between branches; the other three always get
			// 200 each, so each mass totals 1000. For example, s1 = 10 and s2 = 40 puts the 400 on
			// less_card.
			if (s1 < s2) { //1st column < 2nd column
				evidenceMass.addEvidence(less_card, 400);
				evidenceMass.addEvidence(not_incomparable, 200);
				evidenceMass.addEvidence(not_comparable, 200);
				evidenceMass.addEvidence(incomparable, 200);
			} else if (s1 > s2) {
				evidenceMass.addEvidence(more_card, 400);
				evidenceMass.addEvidence(not_incomparable, 200);
				evidenceMass.addEvidence(not_comparable, 200);
				evidenceMass.addEvidence(incomparable, 200);
			} else {
				evidenceMass.addEvidence(same_card, 400);
				evidenceMass.addEvidence(not_incomparable, 200);
				evidenceMass.addEvidence(not_comparable, 200);
				evidenceMass.addEvidence(incomparable, 200);
			}
			// Evidence is stored at the pair's own index, so the output array keeps the input
			// order.
			UncertainSchemaElementPair pair = new UncertainSchemaElementPair(pairs[i], evidenceMass);
			evidence[i] = pair;
		}

		// Every pair gets a non-empty mass here, unlike the degree tables, which skip elements
		// whose count is not positive.
		setUSRs(evidence);
	}

	// degree is 1 when the first element has no more instances than the second,
	// otherwise the second element's instance count over the first's
	private static Hashtable getNumberInstancesDegrees(SchemaElement[] first,
			SchemaElement[] second) throws MatchException {

		Hashtable cardinalityDegrees = new Hashtable();
		Double degree;
		for (int i = 0; i < first.length; i++) {
			SchemaElement e1 = first[i];

			// The -1 is overwritten at once. The s1 > 0 test drops elements with zero or negative
			// counts from the table. It also keeps s1 from being zero in the division below.
			int s1 = -1;
			s1 = e1.numOfInstances();
			if (s1 > 0) {
				for (int j = 0; j < second.length; j++) {
					SchemaElement e2 = second[j];
					int s2 = -1;
					s2 = e2.numOfInstances();
					// Second-side elements with no positive count are skipped as well, so such a
					// pair simply has no key in the table.
					if (s2 > 0) {
						SchemaElementPair pair = new SchemaElementPair(e1,e2);

						// Example: s1 = 50 and s2 = 20 gives 20/50 = 0.4, while s1 = 20 and s2 =
						// 50 gives 1.0.
						if (s1 <= s2){
							degree = new Double(1.0);
							cardinalityDegrees.put(pair,degree);
						}else{
							degree = new Double((double)s2/(double)s1);
							cardinalityDegrees.put(pair,degree);
						}
					}
				}
			}
		}
		return cardinalityDegrees;
	}

	/**
	 * Works like the array version but walks the lists with iterators. Every list entry must be a
	 * SchemaElement, or the casts throw ClassCastException.
	 */
	private static Hashtable getNumberInstancesDegrees(ArrayList first,
			ArrayList second) throws MatchException {

		Hashtable cardinalityDegrees = new Hashtable();
		Double degree;
		Iterator it1 = first.iterator();
		while (it1.hasNext()) {
			SchemaElement e1 = (SchemaElement)it1.next();
			int s1 = -1;
			s1 = e1.numOfInstances();
			if (s1 > 0) {
				Iterator it2 = second.iterator();
				while (it2.hasNext()) {
					SchemaElement e2 = (SchemaElement) it2.next();
					int s2 = -1;
					s2 = e2.numOfInstances();
					if (s2 > 0) {
						SchemaElementPair pair = new SchemaElementPair(e1,e2);
						if (s1 <= s2){
							degree = new Double(1.0);
							cardinalityDegrees.put(pair,degree);
						}else{
							degree = new Double((double)s2/(double)s1);
							cardinalityDegrees.put(pair,degree);
						}
					}
				}
			}
		}
		return cardinalityDegrees;
	}
}
