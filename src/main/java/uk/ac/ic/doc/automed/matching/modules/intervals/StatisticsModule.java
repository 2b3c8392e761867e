/*
 * For each schema element pair, builds a mass potential from whether the two elements share a
 * data-type pattern and have equal Averages. Matching patterns with equal averages give 300 to the
 * singleton element 1 and 700 to the whole frame. Matching patterns with unequal averages put all
 * 1000 on the frame minus element 1. Any other case, including a missing Averages object, puts all
 * 1000 on the whole frame. Results are stored by index and passed to setUSRs.
 */
package uk.ac.ic.doc.automed.matching.modules.intervals;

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
	public static final char[] features = {' ',',',':','@','-','(',')'};
	
	public  StatisticsModule(SchemaElementPair[] pairs) throws UninstantiatedException{
		UncertainSchemaElementPair[] usrs = new UncertainSchemaElementPair[pairs.length];
        for (int i =0;i<pairs.length;i++){
                SchemaElement e1 = pairs[i].getFirstElement();
                SchemaElement e2 = pairs[i].getSecondElement();
                Integer p1 = e1.getDtPattern();
                Integer p2 = e2.getDtPattern();
                Averages a1 = e1.getAverages();
                Averages a2 = e2.getAverages();
                // all is rebuilt for each pair because the unequal-averages case removes element 1
                // from it in place.
                Proposition all = new Proposition(frame);all.setAll();
                MassPotential pot = new TreeMassPotential(frame);
                if (a1!=null && a2 !=null){
                	if (p1.equals(p2)){
                		// Equality is decided by Averages.equals on the two objects.
                		if (a1.equals(a2)){
                			Proposition avg = new Proposition(frame);
                			avg.set(1);
                			MassPotential tmp = new TreeMassPotential(frame);
                			tmp.addEvidence(all, 700);
                			tmp.addEvidence(avg,300);
                			UncertainSchemaElementPair usr = new UncertainSchemaElementPair(pairs[i],tmp);
                            usrs[i] = usr;
                            // continue skips the shared store below, since this case stores its
                            // own potential tmp instead of pot.
                            continue;
                		}
                		if (!a1.equals(a2))
                			all.unset(1);
                	}
                	// With different patterns, all is still the full frame here, so the result
                	// matches the missing-averages branch.
                	pot.addEvidence(all,1000);
                	UncertainSchemaElementPair usr = new UncertainSchemaElementPair(pairs[i],pot);
                    usrs[i] = usr;
                }else {
                	pot.addEvidence(all,1000);
                	UncertainSchemaElementPair usr = new UncertainSchemaElementPair(pairs[i],pot);
                	usrs[i] = usr;
                }
                
        }
        setUSRs(usrs);
	}
	
}
