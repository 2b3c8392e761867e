package uk.ac.ic.doc.automed.matching.modules.probability.senary;

import com.wcohen.secondstring.AbstractStringDistance;
import com.wcohen.secondstring.Jaro;
import com.wcohen.secondstring.StringWrapper;

import it.zenvetec.cs.belief.MassPotential;
import it.zenvetec.cs.belief.Proposition;
import it.zenvetec.cs.belief.TreeMassPotential;

import java.util.ArrayList;
import java.util.HashMap;

import uk.ac.ic.doc.automed.matching.MatchException;
import uk.ac.ic.doc.automed.matching.SchemaElement;
import uk.ac.ic.doc.automed.matching.SchemaElementPair;
import uk.ac.ic.doc.automed.matching.UncertainSchemaElementPair;
import uk.ac.ic.doc.automed.matching.UninstantiatedException;
import uk.ac.ic.doc.automed.matching.Util;
import uk.ac.ic.doc.automed.matching.modules.AbstractModule;

/**
 * Like the atomic module, but the compared strings include attached brothers' instances, and the
 * Jaro scores are averaged. The mass split is on the same 0 to 5 frame.
 */
public class JaroExistenceModule extends AbstractModule {

	public JaroExistenceModule ( SchemaElementPair[] pairs ) throws UninstantiatedException, MatchException {

		super();		
		
		// using Jaro algorithm
		Jaro jaro = new Jaro();

		// create the array of uncertain schema elements
		UncertainSchemaElementPair[] usrs = new UncertainSchemaElementPair[pairs.length];

		// for reasons of efficiency
		String[] fullInstances1 = null;
		// Caches the full instances of the first element while consecutive pairs share it. This
		// only helps when pairs are grouped by first element.
		SchemaElement keepEa = null;
		
		// Caches full instances of each second element, keyed by the element itself. Reuse depends
		// on equals and hashCode of SchemaElement.
		HashMap hm = new HashMap();
		
		/* for each pair check instances of the original elements, their existence propositions
		 * and assign mass placing it on those propositions */
		for (int i=0; i<pairs.length; ++i) {

			SchemaElement ea = pairs[i].getFirstElement();
			SchemaElement eb = pairs[i].getSecondElement();

			/* the module keeps 5 samples of each one of the 
			 * pairs elements and compares if they exist to the other one*/
		
			System.out.println(ea+" "+eb);
			
			// number of instances for the two elements respectively
			int numA = ea.numOfInstances();
			int numB = eb.numOfInstances();
			
			String[] instancesA = null;
			
			// full instances of the first element are reused while it stays the same
			if (keepEa == null || !ea.equals(keepEa)) {
				// Both the cache and instancesA point to the same array.
				fullInstances1 = instancesA = getFullInstances(ea);
				keepEa = ea;
			}
			else {
				instancesA = fullInstances1;
			}
			
			String[] brothersB = null;
			// The cache grows for the lifetime of this constructor only. Every distinct second
			// element keeps its array.
			if (!hm.containsKey(eb)) {
				brothersB = getFullInstances(eb);
				hm.put(eb,brothersB);
			}
			else
				brothersB = (String[]) hm.get(eb);
			
			ea.getInstances();
			eb.getInstances();
			
			// create propositions 
			Proposition proposition1 = new Proposition(AbstractModule.frame);
			proposition1.set(1);

			Proposition proposition3 = new Proposition(AbstractModule.frame);
			proposition3.set(3);
			
			Proposition proposition2 = new Proposition(AbstractModule.frame);
			proposition2.set(2);
			
			Proposition proposition4 = new Proposition(AbstractModule.frame);
			proposition4.set(4);
			
			Proposition proposition5 = new Proposition(AbstractModule.frame);
			proposition5.set(5);
			
			Proposition zero = new Proposition(AbstractModule.frame);
			zero.set(0);
			
			// The six amounts added in each branch total 1000, counting both additions to zero.
			// For example, 620+220+85+25+25+25 = 1000.
			MassPotential m = new TreeMassPotential(AbstractModule.frame);

			/* for each random sample check if it occurs in the other element and compare
			   the number of occurrences */
			if (numA>0 && numB>0) {
				
				// flags for checking if there is at least one instance with a random sample occurring in the other element
				boolean flagA = false, flagB = false;
				
				// total number of random samples that occur in the other element
				int countA = 0,countB = 0;
				
				// number of samples
				int num = 5;
				
				double scoreA = 0;
				double scoreB = 0;
				
				for (int j=0; j<num; ++j) {

					// get samples from both elements
					String sampleA = getRandomInstance(ea,true);
					String sampleB = getRandomInstance(eb,true);
					
					// check if samples occur in the other element
					double foundA = scoreInstance(jaro,sampleA,brothersB);
					// A sample of B is scored against A's full instances, and a sample of A
					// against B's. The two directions are counted separately.
					double foundB = scoreInstance(jaro,sampleB,instancesA);
					
					// average
					scoreA += foundA;
					scoreB += foundB;
					
					// The count uses the same strict 0.8 threshold as scoreInstance, so a returned
					// early-exit score always counts.
					if (foundA > 0.8) ++countA;
					if (foundB > 0.8) ++countB;
					
					// update flags
					flagA = (flagA||(foundA>0.8))?true:false;
					flagB = (flagB||(foundB>0.8))?true:false;
				}

				
				// scoreA and scoreB become the mean best score over num samples, each in the range
				// 0 to 1.
				scoreA = scoreA / num;
				scoreB = scoreB / num;
				
				/* compare number of times random samples of the one element occur in the other
				   and produce mass according */
				
				if (flagA && flagB) {
					if (countA == countB) {

						// A full match in both directions is the only case that gives proposition1
						// most of the mass (525).
						if (countA == 5) {
							m.addEvidence(proposition1,525);
							m.addEvidence(proposition2,150);
							m.addEvidence(proposition3,150);
							m.addEvidence(proposition4,150);
							m.addEvidence(zero,25);							
						}
						else {
							m.addEvidence(proposition4,650);
							m.addEvidence(zero,250);
							m.addEvidence(proposition5,25);
							m.addEvidence(proposition2,25);
							m.addEvidence(proposition3,25);
							m.addEvidence(proposition1,25);
						}
						
					}
					else if (countA > countB) {
						// All A samples matched but B did so less often, so most mass goes to
						// proposition2. The mirror case below favours proposition3.
						if (countA == 5) {
							m.addEvidence(proposition2,620);
							m.addEvidence(proposition4,220);
							m.addEvidence(zero,85);
							m.addEvidence(proposition3,25);
							m.addEvidence(zero,25);
							m.addEvidence(proposition5,25);							
						}
						else {
							m.addEvidence(proposition4,650);
							m.addEvidence(zero,250);
							m.addEvidence(proposition5,25);
							m.addEvidence(proposition2,25);
							m.addEvidence(proposition3,25);
							m.addEvidence(proposition1,25);							
						}
						
					}
					else if (countA < countB) {
						if (countB == 5) {
							m.addEvidence(proposition3,620);
							m.addEvidence(proposition4,220);
							m.addEvidence(zero,85);
							m.addEvidence(proposition2,25);
							m.addEvidence(zero,25);
							m.addEvidence(proposition5,25);							
						}
						else {
							m.addEvidence(proposition4,650);
							m.addEvidence(zero,250);
							m.addEvidence(proposition5,25);
							m.addEvidence(proposition2,25);
							m.addEvidence(proposition3,25);
							m.addEvidence(proposition1,25);							
						}
						
					}
					
				}
				else if (flagA && !flagB) {
					
					// A partial one-sided match gets the same split as a partial two-sided match.
					if (countA < 5) {
						
						m.addEvidence(proposition4,650);
						m.addEvidence(zero,250);
						m.addEvidence(proposition5,25);
						m.addEvidence(proposition2,25);
						m.addEvidence(proposition3,25);
						m.addEvidence(proposition1,25);
					}
					else {
						
						m.addEvidence(proposition2,620);
						m.addEvidence(proposition4,220);
						m.addEvidence(zero,85);
						m.addEvidence(proposition3,25);
						m.addEvidence(zero,25);
						m.addEvidence(proposition5,25);
					}
					
				}
				else if (!flagA && flagB) {
					
					if (countB < 5) {
						m.addEvidence(proposition4,650);
						m.addEvidence(zero,250);
						m.addEvidence(proposition5,25);
						m.addEvidence(proposition2,25);
						m.addEvidence(proposition3,25);
						m.addEvidence(proposition1,25);
					}
					else {
						m.addEvidence(proposition3,620);
						m.addEvidence(proposition4,220);
						m.addEvidence(zero,85);
						m.addEvidence(proposition2,25);
						m.addEvidence(zero,25);
						m.addEvidence(proposition5,25);
					}
					
				}
				else if (!flagA && !flagB) {
					// No sample matched either way: 350 each to proposition5 and zero, and 75 to
					// each of the other four.
					m.addEvidence(proposition5,350);
					m.addEvidence(zero,350);

					m.addEvidence(proposition4,75);
					m.addEvidence(proposition3,75);
					m.addEvidence(proposition2,75);
					m.addEvidence(proposition1,75);
				}
				
				
				// create usr for this pair
				usrs[i] = new UncertainSchemaElementPair(pairs[i],m);				
				
			}
			else {
				m.addEvidence(zero,175);								
				m.addEvidence(proposition5,165);				
				m.addEvidence(proposition4,165);
				m.addEvidence(proposition2,165);
				m.addEvidence(proposition3,165);
				m.addEvidence(proposition1,165);				
				
				// create usr for this pair
				usrs[i] = new UncertainSchemaElementPair(pairs[i],m);								
			}			
		}

		// set array of usrs to module's usrs
		setUSRs(usrs);
	}

	/*
	 * Returns the first score above 0.8 found against the given instances,
	 * otherwise the highest score found.
	 */
	public double scoreInstance(AbstractStringDistance jaro, String instance1, String[] instances2) {

		// Stays 0 when instances2 is empty.
		double score = 0;
		
		StringWrapper instance1_TOK = jaro.prepare(instance1);

		for (int i=0; i<instances2.length; ++i) {
			
			StringWrapper instance2_TOK = jaro.prepare(instances2[i]);
			
			double local_score = jaro.score(instance1_TOK,instance2_TOK);
			
			// Returns as soon as a score passes 0.8, so the value is the first match found, not
			// necessarily the best one.
			if (local_score > 0.8)
				return local_score;
			
			if (score < local_score)
				score = local_score; 		
		}		
		return score;
	}	

	/*
	 * Returns true if the given instance scores above 0.8 against
	 * any of the given instances.
	 */ 
	public boolean containsInstance(AbstractStringDistance jaro, String instance1, String[] instances2) {

		StringWrapper instance1_TOK = jaro.prepare(instance1);

		for (int i=0; i<instances2.length; ++i) {
			StringWrapper instance2_TOK = jaro.prepare(instances2[i]);
			
			double score = jaro.score(instance1_TOK,instance2_TOK);

			if (score > 0.8)
				return true;
		}		
		return false;
	}
	
	
	/**
	 * Same as in the atomic module. Attached elements must have at least as many instances as the
	 * sampled index requires.
	 */
	private String getRandomInstance(SchemaElement element, boolean includeBrothers) throws MatchException {

		String result = "";
		
		int index = Util.random(element.numOfInstances());
		
		String[] instances = element.getInstances();
		
		SchemaElement[] brothers = element.getAttachedElements();

		if (includeBrothers) {
			for (int i=0; i<brothers.length; ++i) {
				result+=brothers[i].getInstances()[index]+"+";
			}
		}
		
		result+=instances[index];		
		
		return result;
	}
	
	/**
	 * It returns the instances of the particular element with all
	 * the appropriate attached brothers.
	 * (if they exist)
	 * 
	 * @param element that contains the element we are interested in the instances of
	 * @return all the instances of the element of interest with attached brothers instances
	 */
	private String[] getFullInstances(SchemaElement element) {
		
		String[] instances = element.getInstances();
		SchemaElement[] brothers = element.getAttachedElements();

		ArrayList a = new ArrayList();
				
		String attachedBrothers = null;
		for(int i=0; i<instances.length; ++i) {

			// Here brothers come first, each followed by "+", then the own instance, the same
			// layout as the random samples.
			attachedBrothers = "";
			for(int j=0; j<brothers.length; ++j){
				attachedBrothers+=brothers[j].getInstances()[i]+"+";
			}					
			attachedBrothers+=instances[i];
			a.add(attachedBrothers);
		}	
				
		return (String[]) a.toArray(new String[0]);
	}
	
}
