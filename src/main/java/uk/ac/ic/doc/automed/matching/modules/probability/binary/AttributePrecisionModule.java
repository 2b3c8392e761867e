/*
 * Weighs each attribute pair by how alike the two elements' value formats are: data-type patterns,
 * length ranges and numeric ranges. Range.compare returns a code from which a fixed split of 1000
 * mass between two propositions is chosen. When types differ only lengths count; when both are
 * numeric the numeric ranges decide, plus the magnitude of the averages at code 5; character types
 * use lengths. One UncertainSchemaElementPair per input pair goes to setUSRs.
 */
package uk.ac.ic.doc.automed.matching.modules.probability.binary;

import it.zenvetec.cs.belief.MassPotential;
import it.zenvetec.cs.belief.Proposition;
import it.zenvetec.cs.belief.TreeMassPotential;

import uk.ac.ic.doc.automed.matching.Range;
import uk.ac.ic.doc.automed.matching.SchemaElement;
import uk.ac.ic.doc.automed.matching.SchemaElementPair;
import uk.ac.ic.doc.automed.matching.UncertainSchemaElementPair;
import uk.ac.ic.doc.automed.matching.UninstantiatedException;
import uk.ac.ic.doc.automed.matching.modules.AbstractModule;

public class AttributePrecisionModule extends AbstractModule {

	public AttributePrecisionModule(SchemaElementPair[] attSEP) throws UninstantiatedException {
		UncertainSchemaElementPair[] USEP = new UncertainSchemaElementPair[attSEP.length];
		
		for (int i=0;i<attSEP.length;i++) {
			SchemaElement ele1 = attSEP[i].getFirstElement();
			SchemaElement ele2 = attSEP[i].getSecondElement();
			Integer ele1DtType = ele1.getDtPattern();
			Integer ele2DtType = ele2.getDtPattern();
			Range ele1LRange = ele1.getLengthRange();
			Range ele2LRange = ele2.getLengthRange();
			Range ele1NRange = ele1.getNumRange();
			Range ele2NRange = ele2.getNumRange();
						
			Proposition p1 = new Proposition(frame);
			p1.set(6);
			Proposition p2 = new Proposition(frame);
			p2.set(0);
			
			MassPotential m = new TreeMassPotential(frame);
			
			// A missing length range on either side skips all comparisons and gives an even
			// 500/500 split.
			if (ele1LRange!=null && ele2LRange!=null) {
				int lengthDiff = ele1LRange.compare(ele2LRange);
				if (!ele1DtType.equals(ele2DtType)) {
					// Codes map to p1/p2 splits of 1 → 650/350, 2 and 3 → 600/400, 4 → 550/450, 5
					// → 500/500; any other code adds no evidence and leaves m empty.
					if (lengthDiff==5) {
						m.addEvidence(p2, 500.0);
						m.addEvidence(p1, 500.0);
					}
					else if (lengthDiff==4) {
						m.addEvidence(p1, 550.0);
						m.addEvidence(p2, 450.0);
					}
					else if (lengthDiff==2) {
						m.addEvidence(p1, 600.0);
						m.addEvidence(p2, 400.0);
					}
					else if (lengthDiff==3) {
						m.addEvidence(p1, 600.0);
						m.addEvidence(p2, 400.0);
					}
					else if (lengthDiff==1) {
						m.addEvidence(p1, 650.0);
						m.addEvidence(p2, 350.0);
					}
				}
				else {
					// Types are equal here, so only ele1's type is tested; a type that is none of
					// NUM, CHAR or NUMCHAR adds no evidence.
					if (ele1DtType==SchemaElement.NUM) {
						int numDiff = ele1NRange.compare(ele2NRange);
						// Code 5 is the only numeric case that can lean toward p2, depending on
						// how far apart the orders of magnitude of the first values of
						// getAverages().getStats() are.
						if (numDiff==5) {
							// compare the orders of magnitude of the averages
							double ele1avg = ele1.getAverages().getStats()[0];
							double ele2avg = ele2.getAverages().getStats()[0];
							System.out.println("PREC: "+ele1+" "+ele2+" - "+ele1avg+" "+ele2avg);
							// Example: averages 250 and 4 give base 3 and base 1, a difference of
							// 2, so p1 gets 450 and p2 550.
							int diffavg = Math.abs(base(ele1avg)-base(ele2avg));
							if (diffavg==0) {
								m.addEvidence(p2, 450.0);
								m.addEvidence(p1, 550.0);
							}
							else if (diffavg<2) {
								m.addEvidence(p2, 500.0);
								m.addEvidence(p1, 500.0);
							}
							else if (diffavg<3) {
								m.addEvidence(p2, 550.0);
								m.addEvidence(p1, 450.0);
							}
							else {
								m.addEvidence(p2, 600.0);
								m.addEvidence(p1, 400.0);								
							}
						}
						else if (numDiff==4) {
							m.addEvidence(p2, 450.0);
							m.addEvidence(p1, 550.0);
						}
						else if (numDiff==3) {
							m.addEvidence(p2, 400.0);
							m.addEvidence(p1, 600.0);
						}
						else if (numDiff==2) {
							m.addEvidence(p2, 400.0);
							m.addEvidence(p1, 600.0);
						}
						else if (numDiff==1) {
							m.addEvidence(p2, 350.0);
							m.addEvidence(p1, 650.0);
						}						
					}
					else if (ele1DtType==SchemaElement.CHAR || ele1DtType==SchemaElement.NUMCHAR) {
						if (lengthDiff==5) {
							m.addEvidence(p2, 500.0);
							m.addEvidence(p1, 500.0);
						}
						else if (lengthDiff==4) {
							m.addEvidence(p1, 550.0);
							m.addEvidence(p2, 450.0);
						}
						else if (lengthDiff==2) {
							m.addEvidence(p1, 600.0);
							m.addEvidence(p2, 400.0);
						}
						else if (lengthDiff==3) {
							m.addEvidence(p1, 600.0);
							m.addEvidence(p2, 400.0);
						}
						else if (lengthDiff==1) {
							m.addEvidence(p1, 650.0);
							// This branch adds 650 and 350, the same total of 1000 used
							// elsewhere.
							m.addEvidence(p2, 350.0);
						}
					}
				}
				USEP[i] = new UncertainSchemaElementPair(attSEP[i], m);
			}
			else {
				m.addEvidence(p2, 500.0);
				m.addEvidence(p1, 500.0);
				USEP[i] = new UncertainSchemaElementPair(attSEP[i], m);
			}
		}
		this.setUSRs(USEP);
	}
	
	// number of divisions by 10 needed to bring the value down to at most 1
	private int base(double num){
		double n = num;
		int count = 0;
		// Values at or below 1, including zero and negatives, return 0; 1000 divides to 100, 10,
		// then 1 and returns 3.
		while(n>1) {
			n = n/10;
			count++;
		}
		return count;
	}

	
}
