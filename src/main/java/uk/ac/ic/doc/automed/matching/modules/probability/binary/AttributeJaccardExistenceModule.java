/*
 * Scores each attribute pair by how well sample values of one element find a close token-Jaccard
 * match among all values of the other element, and the reverse, where each value travels with the
 * matching value of the element's first attached element. The constructor walks the pairs in order
 * and loads each element's full (attached value, own value) rows through getFullInstances. It
 * draws five random rows per side with getRandomInstance and rates each against the other side
 * with scoreInstance. The counts and maxima of those scores pick a fixed split of 1000 mass
 * between two propositions, and one UncertainSchemaElementPair per input pair is handed to setUSRs
 * at the end.
 */
package uk.ac.ic.doc.automed.matching.modules.probability.binary;

import com.wcohen.secondstring.AbstractStringDistance;
import com.wcohen.secondstring.Jaccard;
import com.wcohen.secondstring.StringWrapper;
import com.wcohen.secondstring.tokens.SimpleTokenizer;

import it.zenvetec.cs.belief.MassPotential;
import it.zenvetec.cs.belief.Proposition;
import it.zenvetec.cs.belief.TreeMassPotential;

import java.util.HashMap;

import uk.ac.ic.doc.automed.matching.MatchException;
import uk.ac.ic.doc.automed.matching.SchemaElement;
import uk.ac.ic.doc.automed.matching.SchemaElementPair;
import uk.ac.ic.doc.automed.matching.UncertainSchemaElementPair;
import uk.ac.ic.doc.automed.matching.UninstantiatedException;
import uk.ac.ic.doc.automed.matching.Util;
import uk.ac.ic.doc.automed.matching.modules.AbstractModule;

public class AttributeJaccardExistenceModule extends AbstractModule {

	public AttributeJaccardExistenceModule(SchemaElementPair[] attSEP) throws UninstantiatedException, MatchException {
		AbstractStringDistance jaccard = new Jaccard(SimpleTokenizer.DEFAULT_TOKENIZER);
		UncertainSchemaElementPair[] USEP = new UncertainSchemaElementPair[attSEP.length];

		// store the instances of elements, as they will nearly always be reused
		// for a few more comparisons
		
		String[][] firstEleInstanceCache = null;
		// Only the most recently seen first element is cached, so reuse pays off when pairs
		// sharing a first element are adjacent; second elements go in otherEleInstMap, keyed by
		// element, and are kept for the whole loop.
		SchemaElement firstEleCache = null;
		HashMap otherEleInstMap = new HashMap();
		
		for (int i = 0; i < attSEP.length; i++) {
			SchemaElement firstSE = attSEP[i].getFirstElement();
			SchemaElement secondSE = attSEP[i].getSecondElement();
			System.out.println(firstSE+" "+secondSE);
			int firstNumOfInstances = firstSE.numOfInstances();
			int secondNumOfInstances = secondSE.numOfInstances();

			// compare random instance from first with nearest instance in
			// second and vice versa
			String[][] firstEleInstance = null;
			String[][] secondEleInstance = null;

			// perform caching of first element selection
			if (firstEleCache!=null && firstSE.equals(firstEleCache)) {
				firstEleInstance = firstEleInstanceCache;
			}
			else {
				firstEleInstance = getFullInstances(firstSE);
				firstEleInstanceCache = firstEleInstance;
				firstEleCache = firstSE;
			}
			
			// perform caching of second element selection
			if (otherEleInstMap.containsKey(secondSE)) {
				secondEleInstance = (String[][]) otherEleInstMap.get(secondSE);
			}
			else {
				secondEleInstance = getFullInstances(secondSE);
				otherEleInstMap.put(secondSE, secondEleInstance);
			}

			// Each pair gets fresh propositions and a fresh mass potential; every branch below
			// adds masses totalling 1000 split between p1 and p2.
			Proposition p1 = new Proposition(frame);
			p1.set(6);
			Proposition p2 = new Proposition(frame);
			p2.set(0);

			MassPotential m = new TreeMassPotential(frame);
			
			// If either side has no instances, no sampling is done and the else branch below gives
			// an even 500/500 split.
			if (firstNumOfInstances > 0 && secondNumOfInstances > 0) {
				
				boolean firstContained = false;
				boolean secondContained = false;
				
				double firstMax = 0.0;
				double secondMax = 0.0;
				
				int firstAttContained = 0;
				int secondAttContained = 0;
				
				int runs = 5;
				// Five samples per direction: firstScore matches a random row of the first element
				// against every row of the second, secondScore the reverse; the 0.8 threshold here
				// is the same one scoreInstance uses to stop early.
				for (int j = 0; j < runs; j++) {
					String[] firstEleRandRef = getRandomInstance(firstSE, true);
					String[] secondEleRandRef = getRandomInstance(secondSE, true);
					
					double firstScore = scoreInstance(jaccard, firstEleRandRef, secondEleInstance);
					double secondScore = scoreInstance(jaccard, secondEleRandRef, firstEleInstance);
					if (firstScore > firstMax) {
						firstMax = firstScore;
					}
					if (secondScore > secondMax) {
						secondMax = secondScore;
					}
					
					if (firstScore > 0.8) {
						firstAttContained++;
					}
					if (secondScore > 0.8) {
						secondAttContained++;
					}

					firstContained = firstContained || firstScore > 0.8;
					secondContained = secondContained || secondScore > 0.8;
				}

				// When a sampled row in each direction cleared 0.8, every sub-branch here adds 950
				// to p1 and 50 to p2, whatever the counts.
				if (firstContained && secondContained) {
					if (firstAttContained == secondAttContained) {
						if (firstAttContained==5) {
							m.addEvidence(p1, 950.0);
							m.addEvidence(p2, 50.0);
						}
						else {
							m.addEvidence(p1, 950.0);
							m.addEvidence(p2, 50.0);
						}
						
					}
					else if (firstAttContained>secondAttContained) {
						if (firstAttContained==5) {
							m.addEvidence(p1, 950.0);
							m.addEvidence(p2, 50.0);
						}
						else {
							m.addEvidence(p1, 950.0);
							m.addEvidence(p2, 50.0);
						}
					}
					else if (firstAttContained<secondAttContained) {
						if (secondAttContained == 5) {
							m.addEvidence(p1, 950.0);
							m.addEvidence(p2, 50.0);
						}
						else {
							m.addEvidence(p1, 950.0);
							m.addEvidence(p2, 50.0);
						}
					}	
					USEP[i] = new UncertainSchemaElementPair(attSEP[i], m);	
				}
				else if (firstContained && !secondContained) {
					if (firstAttContained<5) {
						m.addEvidence(p1, 950.0);
						m.addEvidence(p2, 50.0);
					}
					else {
						m.addEvidence(p1, 950.0);
						m.addEvidence(p2, 50.0);
					}
					USEP[i] = new UncertainSchemaElementPair(attSEP[i], m);
				}
				else if (!firstContained && secondContained) {
					if (secondAttContained<5) {
						m.addEvidence(p1, 950.0);
						m.addEvidence(p2, 50.0);
					}
					else {
						m.addEvidence(p1, 950.0);
						m.addEvidence(p2, 50.0);
					}
					USEP[i] = new UncertainSchemaElementPair(attSEP[i], m);
				}
				else if (!firstContained && !secondContained) {
					System.out.println("attribute jaccard max scores: "+firstMax+" "+secondMax);
					if (firstMax>0.65 || secondMax>0.65) {
						m.addEvidence(p1, 800.0);
						m.addEvidence(p2, 200.0);
					}
					else if (firstMax>0.55 || secondMax>0.55) {
						m.addEvidence(p1, 700.0);
						m.addEvidence(p2, 300.0);
					}
					else if (firstMax>0.45 || secondMax>0.45) {
						m.addEvidence(p1, 600.0);
						m.addEvidence(p2, 400.0);
					}
					else if (firstMax<0.15 && secondMax<0.15) {
						m.addEvidence(p1, 200.0);
						m.addEvidence(p2, 800.0);
					}
					else if (firstMax<0.25 && secondMax<0.25) {
						m.addEvidence(p1, 300.0);
						m.addEvidence(p2, 700.0);
					}
					else if (firstMax<0.45 && secondMax<0.45){
						m.addEvidence(p1, 400.0);
						m.addEvidence(p2, 600.0);
					}
					else {
						m.addEvidence(p1, 500.0);
						m.addEvidence(p2, 500.0);
					}
					USEP[i] = new UncertainSchemaElementPair(attSEP[i], m);			
				}
			}
			else {
				m.addEvidence(p1, 500.0);
				m.addEvidence(p2, 500.0);
				USEP[i] = new UncertainSchemaElementPair(attSEP[i], m);				
			}
		}

		// Every path through the loop fills USEP[i], so setUSRs receives one entry per input pair
		// in the same order.
		this.setUSRs(USEP);
	}
	
	/**
	 * Returns the best score of instPair against the rows of instArr, each row scoring 0.4 times
	 * the Jaccard score of the attached values (index 0) plus 0.6 times that of the own values
	 * (index 1). The search stops at the first row above 0.8; e.g. attached score 1.0 and own
	 * score 0.7 give 0.4 + 0.42 = 0.82 and end the loop. An empty instArr yields 0.0.
	 */
	public double scoreInstance(AbstractStringDistance jaccard, String[] instPair,
			                    String[][] instArr) {
		double max = 0.0;
		double tempscore = 0.0;
		StringWrapper instPairAltW = jaccard.prepare(instPair[0]);
		StringWrapper instPairW = jaccard.prepare(instPair[1]);
		for (int i=0;i<instArr.length;i++) {
			StringWrapper refPairAltW = jaccard.prepare(instArr[i][0]);
			StringWrapper refPairW = jaccard.prepare(instArr[i][1]);
			double altscore = jaccard.score(instPairAltW,refPairAltW);
			double tempscore1 = jaccard.score(instPairW,refPairW);
			// weighted score of the attached element and the element itself
			tempscore = 0.4*altscore + 0.6*tempscore1;
			if (tempscore > 0.8) {
				max = tempscore;
				break;
			}
			else if (max<tempscore) {
				max=tempscore;
			}
		}
		return max;
	}

	/**
	 * Reports whether any string in instArr scores above 0.8 against attStr, returning at the
	 * first such string; an empty array gives false.
	 */
	public boolean containsInstance(AbstractStringDistance jaccard, String attStr,
			String[] instArr) {
		double score = 0.0;
		StringWrapper detString = jaccard.prepare(attStr);
		for (int i = 0; i < instArr.length; i++) {
			score = jaccard.score(detString, jaccard.prepare(instArr[i]));
			if (score>0.8) {
				return true;
			}
		}
		return false;
	}

	private String[] getRandomInstance(SchemaElement ele, boolean full)
			throws MatchException {
		// One index is used to read both the element's own value and the first attached element's
		// value, so the two instance arrays must line up row by row and the attached list must be
		// non-empty.
		int randomIndex = Util.random(ele.numOfInstances());
		String[] instance = ele.getInstances();
		SchemaElement[] attachedEles = ele.getAttachedElements();
		String[] fullInstance = {attachedEles[0].getInstances()[randomIndex],
								 instance[randomIndex]};
		return fullInstance;
	}

	/**
	 * Builds rows of (first attached element's value, own value) by index, the layout
	 * scoreInstance expects; the attached element needs at least as many instances as this one.
	 */
	private String[][] getFullInstances(SchemaElement ele) {
		String[] instances = ele.getInstances();
		SchemaElement[] attachedEles = ele.getAttachedElements();
		String[][] fullInstances = new String[instances.length][2];
		for (int i = 0; i < instances.length; i++) {
			fullInstances[i][0] = attachedEles[0].getInstances()[i];
			fullInstances[i][1] = instances[i];
		}
		return fullInstances;
	}
}
