/*
 * Builds, for each schema element pair, a belief mass potential from the Jaccard similarity of the
 * two element names. The score falls into one of three bands, above 0.7, above 0.4, or otherwise,
 * and each band adds a fixed table of masses over six singleton propositions. The results,
 * index-aligned with the input pairs, go to setUSRs.
 */
package uk.ac.ic.doc.automed.matching.modules.probability.senary;

import com.wcohen.secondstring.Jaccard;
import com.wcohen.secondstring.tokens.SimpleTokenizer;

import it.zenvetec.cs.belief.MassPotential;
import it.zenvetec.cs.belief.Proposition;
import it.zenvetec.cs.belief.TreeMassPotential;

import uk.ac.ic.doc.automed.matching.SchemaElement;
import uk.ac.ic.doc.automed.matching.SchemaElementPair;
import uk.ac.ic.doc.automed.matching.UncertainSchemaElementPair;
import uk.ac.ic.doc.automed.matching.UninstantiatedException;
import uk.ac.ic.doc.automed.matching.modules.AbstractModule;

public class JaccardNameModule extends AbstractModule {
	public JaccardNameModule(SchemaElementPair[] pairs) throws UninstantiatedException{
		// A single metric scores every pair; names are tokenised by the default tokenizer before
		// comparison.
		Jaccard jaccardMetric = new Jaccard(SimpleTokenizer.DEFAULT_TOKENIZER);
		UncertainSchemaElementPair[] uncerts = new UncertainSchemaElementPair[pairs.length];
		
		for (int i=0; i<pairs.length; i++) {
			SchemaElement element1 = pairs[i].getFirstElement();
			SchemaElement element2 = pairs[i].getSecondElement();
			String name1 = element1.getName();
			String name2 = element2.getName();
			
			//representing evidence potential
			Proposition prop1 = new Proposition(AbstractModule.frame);
			prop1.set(1);
			
			Proposition prop2 = new Proposition(AbstractModule.frame);
			prop2.set(2);
		
			Proposition prop3 = new Proposition(AbstractModule.frame);
			prop3.set(3);
			
			Proposition prop4 = new Proposition(AbstractModule.frame);
			prop4.set(4);
			
			Proposition prop5 = new Proposition(AbstractModule.frame);
			prop5.set(5);	

			Proposition prop0 = new Proposition(AbstractModule.frame);
			prop0.set(0);
			
			// A fresh potential per pair; each band's masses total 1000, e.g. 250 + 4 × 175 + 50.
			MassPotential evidence = new TreeMassPotential(AbstractModule.frame);
		
			double score = jaccardMetric.score(jaccardMetric.prepare(name1), jaccardMetric.prepare(name2));
			// Bands are tested from high to low, so a score of 0.75 gets only the first table and
			// 0.5 only the second.
			if (score > 0.7) {
				evidence.addEvidence(prop1, 250);
				evidence.addEvidence(prop2, 175);
				evidence.addEvidence(prop3, 175);
				evidence.addEvidence(prop4, 175);
				evidence.addEvidence(prop5, 175);
				evidence.addEvidence(prop0, 50);
			} else if (score > 0.4) {
				evidence.addEvidence(prop1, 180);
				evidence.addEvidence(prop2, 180);
				evidence.addEvidence(prop3, 180);
				evidence.addEvidence(prop4, 180);
				evidence.addEvidence(prop5, 180);
				evidence.addEvidence(prop0, 100);
			} else {
				// At or below 0.4, including a score of 0, mass is spread almost evenly: 170 + 5 ×
				// 166 = 1000.
				evidence.addEvidence(prop0, 170);
				evidence.addEvidence(prop5, 166);
				evidence.addEvidence(prop4, 166);
				evidence.addEvidence(prop3, 166);
				evidence.addEvidence(prop2, 166);
				evidence.addEvidence(prop1, 166);
			}
			
			uncerts[i] = (new UncertainSchemaElementPair(pairs[i], evidence));
		}

		// Every slot was filled inside the loop, so the array passed on has no null entries.
		setUSRs(uncerts);

	}
}
