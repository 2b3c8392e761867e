/*
 * For each schema element pair, builds a belief mass potential over a six-element frame of order
 * relations. The potential is chosen from how the two elements' ranges compare. The constructor
 * reads each element's data-type pattern, length range and numeric range. When both length ranges
 * exist, the patterns decide whether the length comparison or the numeric comparison picks one of
 * five fixed mass splits; otherwise all the mass goes on the whole frame. Each potential is
 * wrapped with its pair in an UncertainSchemaElementPair, stored at the pair's index, and the full
 * array is then passed to setUSRs.
 */
package uk.ac.ic.doc.automed.matching.modules.intervals;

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

	/**
	 * The result array has the same length and order as pairs, and every branch writes the slot
	 * for its index, so no entry is left null once the loop ends.
	 */
	public PrecisionModule(SchemaElementPair[] pairs) throws UninstantiatedException {
			UncertainSchemaElementPair[] usrs = new UncertainSchemaElementPair[pairs.length];
	        for (int i =0;i<pairs.length;i++){
	                SchemaElement e1 = pairs[i].getFirstElement();
	                SchemaElement e2 = pairs[i].getSecondElement();
	                Integer p1 = e1.getDtPattern();
	                Integer p2 = e2.getDtPattern();
	                Range lenghtR1 = e1.getLengthRange();
	                Range lenghtR2 = e2.getLengthRange();
	                Range numR1 = e1.getNumRange();
	                Range numR2 = e2.getNumRange();
	                // The named singletons map relations to frame indices: ge is 0, eq is 1, lt is
	                // 2, gt is 3, ne is 4 and le is 5. The mixed sets built below use the same
	                // indices, so {0,5} is ge together with le. All of these are rebuilt for each
	                // pair.
	                Proposition eq = new Proposition(frame);
	                eq.set(1);
	                Proposition gt = new Proposition(frame);
	                gt.set(3);
	                Proposition lt = new Proposition(frame);
	                lt.set(2);
	                Proposition ne = new Proposition(frame);
	                ne.set(4);
	                Proposition le = new Proposition(frame);
	                le.set(5);
	                Proposition ge = new Proposition(frame);
	                ge.set(0);
	                MassPotential pot = new TreeMassPotential(frame);
	                Proposition all = new Proposition(frame);all.setAll();
	                // Range evidence is used only when both length ranges are present; otherwise
	                // the final else gives the pair no preference at all.
	                if (lenghtR1!=null && lenghtR2!=null) {
	                	// The comparison code picks one of five splits; a code outside 1 to 5 adds
	                	// no evidence and leaves pot empty.
	                	int comp = lenghtR1.compare(lenghtR2);
	                	// When the patterns differ, the decision rests on the length comparison
	                	// alone.
	                	if (!p1.equals(p2)){
	                		// Each case spreads a total mass of 1000. Here 700 goes on {ge, le}
	                		// and 300 on {eq, lt, gt, ne}.
	                		if (comp==5) {
	                			Proposition tmp1 = new Proposition(frame);
	                			tmp1.set(0);tmp1.set(5);
	                			pot.addEvidence(tmp1,700);
	                			Proposition tmp2 = new Proposition(frame);
	                			tmp2.set(1);tmp2.set(2);tmp2.set(3);tmp2.set(4);
	                			pot.addEvidence(tmp2, 300);
	                		}else if (comp==4) {
	                			// 450 goes on ne, 350 on {le, ge} and 200 on {lt, gt, eq}, which
	                			// again sums to 1000.
	                			pot.addEvidence(ne,450);
	                			Proposition tmp1 = new Proposition(frame);
	                			tmp1.set(5);tmp1.set(0);
	                			pot.addEvidence(tmp1,350);
	                			Proposition tmp2 = new Proposition(frame);
	                			tmp2.set(2);tmp2.set(3);tmp2.set(1);
	                			pot.addEvidence(tmp2,200);
	                		}else if (comp==2) {
	                			// 500 goes on lt, 400 on {ne, le, ge} and 100 on {gt, eq}; the
	                			// comp==3 case mirrors this with lt and gt swapped.
	                			pot.addEvidence(lt,500);
	                			Proposition tmp1 = new Proposition(frame);
	                			tmp1.set(4);tmp1.set(5);tmp1.set(0);
	                			pot.addEvidence(tmp1,400);
	                			Proposition tmp2 = new Proposition(frame);
	                			tmp2.set(3);tmp2.set(1);
	                			pot.addEvidence(tmp2,100);
	                		}else if (comp==3) {
	                			pot.addEvidence(gt,500);
	                			Proposition tmp1 = new Proposition(frame);
	                			tmp1.set(4);tmp1.set(5);tmp1.set(0);
	                			pot.addEvidence(tmp1,400);
	                			Proposition tmp2 = new Proposition(frame);
	                			tmp2.set(2);tmp2.set(1);
	                			pot.addEvidence(tmp2,100);
	                		}else if (comp==1) {
	                			// 600 goes on eq, and the remaining 400 goes on the set of every
	                			// frame element except 1.
	                			pot.addEvidence(eq,600);
	                			Proposition tmp1 = new Proposition(frame);
	                			tmp1.set(2);tmp1.set(3);tmp1.set(4);
	                			tmp1.set(5);tmp1.set(0);
	                			pot.addEvidence(tmp1,400);
	                    	}
	                	}else { //same pattern
	                		// When the patterns are the same and numeric, comp is overwritten with
	                		// the numeric range comparison. Each code then gets the same mass
	                		// split as in the length-based cases.
	                		if (p1==SchemaElement.NUM) {
	                			comp = numR1.compare(numR2);
	   	                		if (comp==5) {
	                    			Proposition tmp1 = new Proposition(frame);
	                    			tmp1.set(0);tmp1.set(5);
	                    			pot.addEvidence(tmp1,700);
	                    			Proposition tmp2 = new Proposition(frame);
	                    			tmp2.set(1);tmp2.set(2);tmp2.set(3);tmp2.set(4);
	                    			pot.addEvidence(tmp2, 300);
	                    		}else if (comp==4) {
	                    			pot.addEvidence(ne,450);
	                    			Proposition tmp1 = new Proposition(frame);
	                    			tmp1.set(5);tmp1.set(0);
	                    			pot.addEvidence(tmp1,350);
	                    			Proposition tmp2 = new Proposition(frame);
	                    			tmp2.set(2);tmp2.set(3);tmp2.set(1);
	                    			pot.addEvidence(tmp2,200);
	                    		}else if (comp==3) {
	                    			pot.addEvidence(gt,500);
	                    			Proposition tmp1 = new Proposition(frame);
	                    			tmp1.set(4);tmp1.set(5);tmp1.set(0);
	                    			pot.addEvidence(tmp1,400);
	                    			Proposition tmp2 = new Proposition(frame);
	                    			tmp2.set(2);tmp2.set(1);
	                    			pot.addEvidence(tmp2,100);
	                    		}else if (comp==2) {
	                    			pot.addEvidence(lt,500);
	                    			Proposition tmp1 = new Proposition(frame);
	                    			tmp1.set(4);tmp1.set(5);tmp1.set(0);
	                    			pot.addEvidence(tmp1,400);
	                    			Proposition tmp2 = new Proposition(frame);
	                    			tmp2.set(3);tmp2.set(1);
	                    			pot.addEvidence(tmp2,100);
	                    		}else if (comp==1) {
	                    			pot.addEvidence(eq,600);
	                    			Proposition tmp1 = new Proposition(frame);
	                    			tmp1.set(2);tmp1.set(3);tmp1.set(4);
	                    			tmp1.set(5);tmp1.set(0);
	                    			pot.addEvidence(tmp1,400);
	                        	}
	                		}else if (p1==SchemaElement.CHAR||p1==SchemaElement.NUMCHAR) { //both are CHAR or both are NUMCHAR
	                    		if (comp==5) {
	                    			Proposition tmp1 = new Proposition(frame);
	                    			tmp1.set(0);tmp1.set(5);
	                    			pot.addEvidence(tmp1,700);
	                    			Proposition tmp2 = new Proposition(frame);
	                    			tmp2.set(1);tmp2.set(2);tmp2.set(3);tmp2.set(4);
	                    			pot.addEvidence(tmp2, 300);
	                    		}else if (comp==4) {
	                    			pot.addEvidence(ne,450);
	                    			Proposition tmp1 = new Proposition(frame);
	                    			tmp1.set(5);tmp1.set(0);
	                    			pot.addEvidence(tmp1,350);
	                    			Proposition tmp2 = new Proposition(frame);
	                    			tmp2.set(2);tmp2.set(3);tmp2.set(1);
	                    			pot.addEvidence(tmp2,200);
	                    		}else if (comp==2) {
	                    			pot.addEvidence(lt,500);
	                    			Proposition tmp1 = new Proposition(frame);
	                    			tmp1.set(4);tmp1.set(5);tmp1.set(0);
	                    			pot.addEvidence(tmp1,400);
	                    			Proposition tmp2 = new Proposition(frame);
	                    			tmp2.set(3);tmp2.set(1);
	                    			pot.addEvidence(tmp2,100);
	                    		}else if (comp==3) {
	                    			pot.addEvidence(gt,500);
	                    			Proposition tmp1 = new Proposition(frame);
	                    			tmp1.set(4);tmp1.set(5);tmp1.set(0);
	                    			pot.addEvidence(tmp1,400);
	                    			Proposition tmp2 = new Proposition(frame);
	                    			tmp2.set(2);tmp2.set(1);
	                    			pot.addEvidence(tmp2,100);
	                    		}else if (comp==1) {
	                				pot.addEvidence(eq,600);
	                				Proposition tmp1 = new Proposition(frame);
	                				tmp1.set(2);tmp1.set(3);tmp1.set(4);
	                				tmp1.set(5);tmp1.set(0);
	                				pot.addEvidence(tmp1,400);
	                        	}
	                		}
	                			
	      	               
	                	}
	                    // The pair is stored even when pot received no evidence, for example when
	                    // the comparison code was unmatched.
	                    UncertainSchemaElementPair usr = new UncertainSchemaElementPair(pairs[i],pot);
	                    usrs[i] = usr;
	                }else {
	                	// Without both length ranges, the full 1000 goes on the whole frame,
	                	// expressing no preference among the relations.
	                	pot.addEvidence(all,1000);
	                	UncertainSchemaElementPair usr = new UncertainSchemaElementPair(pairs[i],pot);
	                	usrs[i] = usr;
	                }
	        }
	       // setUSRs runs once, after every index of usrs has been filled.
	       setUSRs(usrs);      
	}
}
