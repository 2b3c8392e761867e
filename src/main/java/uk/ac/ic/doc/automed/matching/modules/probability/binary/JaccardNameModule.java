/*
 * Gives each schema element pair yes/no evidence from the Jaccard token similarity of the two
 * element names alone, without looking at their values. Each pair gets its own TreeMassPotential,
 * and the filled array goes to the base class through setUSRs.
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

public class JaccardNameModule extends AbstractModule {
	
	public JaccardNameModule (SchemaElementPair[] sep) throws UninstantiatedException {
		Jaccard jaccard = new Jaccard(SimpleTokenizer.DEFAULT_TOKENIZER);
		
        UncertainSchemaElementPair[] uSEP = new UncertainSchemaElementPair[sep.length];
        
        for (int i = 0; i < sep.length; i++) {
        	
        	SchemaElement f1e = sep[i].getFirstElement();
        	SchemaElement f2e = sep[i].getSecondElement();
        	
        	String f1eName = f1e.getName();
        	String f2eName = f2e.getName();
        	
            Proposition Y = new Proposition(frame);
            Y.set(6);

            Proposition N = new Proposition(frame);
            N.set(0);

            MassPotential mp = new TreeMassPotential(frame);
            
            // Thresholds are strict: above 0.7 gives 800/200, above 0.4 gives 600/400, and
            // anything else, including exactly 0.4, gives an even 500/500. A low name score
            // therefore never adds weight against the pair.
            double jScore = jaccard.score(jaccard.prepare(f1eName), jaccard.prepare(f2eName));
            
            if (jScore>0.7) {
            	mp.addEvidence(Y, 800);
            	mp.addEvidence(N, 200);
            }
            else if (jScore>0.4) {
            	mp.addEvidence(Y, 600);
            	mp.addEvidence(N, 400);
            	
            }
            else {
            	mp.addEvidence(Y, 500);
            	mp.addEvidence(N, 500);	
            }
            
            uSEP[i] = new UncertainSchemaElementPair(sep[i], mp);
            
        }
                
        setUSRs(uSEP);
        
	}
	
	

}
