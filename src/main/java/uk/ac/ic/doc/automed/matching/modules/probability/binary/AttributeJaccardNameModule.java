/*
 * Gives each attribute pair a mass split from the token Jaccard similarity of the two element
 * names alone, without instance data; the constructor scores every pair in order and hands one
 * UncertainSchemaElementPair per pair to setUSRs.
 */
package uk.ac.ic.doc.automed.matching.modules.probability.binary;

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

public class AttributeJaccardNameModule extends AbstractModule {

    public AttributeJaccardNameModule(SchemaElementPair[] attSEP) throws UninstantiatedException {
        Jaccard jaccard = new Jaccard(SimpleTokenizer.DEFAULT_TOKENIZER);
        UncertainSchemaElementPair[] USEP = new UncertainSchemaElementPair[attSEP.length];

        for (int i = 0; i < attSEP.length; i++) {
            SchemaElement ele1 = attSEP[i].getFirstElement();
            SchemaElement ele2 = attSEP[i].getSecondElement();
            String ele1Name = ele1.getName();
            String ele2Name = ele2.getName();

            Proposition p1 = new Proposition(frame);
            p1.set(6);
            Proposition p2 = new Proposition(frame);
            p2.set(0);

            MassPotential m = new TreeMassPotential(frame);

            double score = jaccard.score(jaccard.prepare(ele1Name),
                    jaccard.prepare(ele2Name));
            // Name similarity either leans toward p1, at most 600/400, far lighter than the 950/50
            // the instance module can give, or stays even; e.g. "customer name" against "name"
            // share one of two tokens, score 0.5, and get 550/450.
            if (score > 0.7) {
                m.addEvidence(p1, 600.0);
                m.addEvidence(p2, 400.0);
            } 
            else if (score > 0.4) {
                m.addEvidence(p1, 550.0);
                m.addEvidence(p2, 450.0);
            } 
            else {
                m.addEvidence(p1, 500.0);
                m.addEvidence(p2, 500.0);
            }
            USEP[i] = new UncertainSchemaElementPair(attSEP[i], m);			
        }

        this.setUSRs(USEP);
    }
}
