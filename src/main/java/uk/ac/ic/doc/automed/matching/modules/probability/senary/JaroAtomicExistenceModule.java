package uk.ac.ic.doc.automed.matching.modules.probability.senary;

import com.wcohen.secondstring.AbstractStringDistance;
import com.wcohen.secondstring.Jaro;
import com.wcohen.secondstring.StringWrapper;

import it.zenvetec.cs.belief.MassPotential;
import it.zenvetec.cs.belief.Proposition;
import it.zenvetec.cs.belief.TreeMassPotential;

import uk.ac.ic.doc.automed.matching.MatchException;
import uk.ac.ic.doc.automed.matching.SchemaElement;
import uk.ac.ic.doc.automed.matching.SchemaElementPair;
import uk.ac.ic.doc.automed.matching.UncertainSchemaElementPair;
import uk.ac.ic.doc.automed.matching.UninstantiatedException;
import uk.ac.ic.doc.automed.matching.Util;
import uk.ac.ic.doc.automed.matching.modules.AbstractModule;

/**
 * Builds, for each schema element pair, a mass potential over the propositions 0 to 5 of
 * AbstractModule.frame. It samples instances of each element and checks whether they closely
 * match, by Jaro score, some instance of the other element.
 */
public class JaroAtomicExistenceModule extends AbstractModule {

	public JaroAtomicExistenceModule ( SchemaElementPair[] pairs ) throws UninstantiatedException, MatchException {

		super();		
		
		// using Jaro algorithm
		Jaro jaro = new Jaro();

		// create the array of uncertain schema elements
		UncertainSchemaElementPair[] usrs = new UncertainSchemaElementPair[pairs.length];

		/* for each pair check instances of the original elements, their existence propositions
		 * and assign mass placing it on those propositions */
		for (int i=0; i<pairs.length; ++i) {

			// Each pair gets its own potential and its own entry in usrs, so usrs[i] always
			// matches pairs[i].
			SchemaElement ea = pairs[i].getFirstElement();
			SchemaElement eb = pairs[i].getSecondElement();

			// number of instances for the two elements respectively
			int numA = ea.numOfInstances();
			int numB = eb.numOfInstances();
			
			// instances of each element
			String[] instancesA = ea.getInstances();
			String[] instancesB = eb.getInstances();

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
			
			// In every branch below, the six amounts added total 1000. For example,
			// 50+100+195+195+195+265 = 1000.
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
				
				
				// Samples are drawn at random with replacement, so the same instance can be drawn
				// more than once. Counts range from 0 to num, and results can differ between runs.
				for (int j=0; j<num; ++j) {

					// get samples from both elements
					String sampleA = getRandomInstance(ea,false);
					// Brothers are not included here, so samples compare against the plain
					// getInstances() arrays.
					String sampleB = getRandomInstance(eb,false);
					
					// check if samples occur in the other element
					boolean foundA = containsInstance(jaro,sampleA,instancesB);
					boolean foundB = containsInstance(jaro,sampleB,instancesA);
					
					if (foundA) ++countA;
					if (foundB) ++countB;
					
					// update flags
					flagA = (flagA||foundA)?true:false;
					// Each flag is true once any sample has matched. It is equivalent to countA >
					// 0 or countB > 0.
					flagB = (flagB||foundB)?true:false;
				}
				
				/* compare number of times random samples of the one element occur in the other
				   and produce mass according */
				
				if (flagA && flagB) {
					// When both sides match equally often, mass favours proposition1 only if all 5
					// samples matched. Otherwise most mass goes to proposition4.
					if (countA == countB) {
						
						if (countA == 5) {
							m.addEvidence(zero,50);
							m.addEvidence(proposition5,100);
							m.addEvidence(proposition4,195);
							m.addEvidence(proposition2,195);
							m.addEvidence(proposition3,195);
							m.addEvidence(proposition1,265);
						}
						else {
							m.addEvidence(zero,200);
							m.addEvidence(proposition5,250);
							m.addEvidence(proposition1,50);
							m.addEvidence(proposition2,50);
							m.addEvidence(proposition3,50);
							m.addEvidence(proposition4,400);
						}
						
					}
					else if (countA > countB) {
						
						// If every sample of A matched B but not the reverse, mass favours
						// proposition2. The mirror case below favours proposition3.
						if (countA == 5) {
							m.addEvidence(zero,150);
							m.addEvidence(proposition5,150);
							m.addEvidence(proposition4,150);
							m.addEvidence(proposition1,50);
							m.addEvidence(proposition3,50);
							m.addEvidence(proposition2,450);
						}
						else {
							m.addEvidence(zero,200);
							m.addEvidence(proposition5,250);
							m.addEvidence(proposition1,50);
							m.addEvidence(proposition2,50);
							m.addEvidence(proposition3,50);
							m.addEvidence(proposition4,400);
						}
						
					}
					else if (countA < countB) {
						
						if (countB == 5) {
							m.addEvidence(zero,150);
							m.addEvidence(proposition5,150);
							m.addEvidence(proposition4,150);
							m.addEvidence(proposition1,50);
							m.addEvidence(proposition2,50);
							m.addEvidence(proposition3,450);
						}
						else {
							m.addEvidence(zero,200);
							m.addEvidence(proposition5,250);
							m.addEvidence(proposition1,50);
							m.addEvidence(proposition2,50);
							m.addEvidence(proposition3,50);
							m.addEvidence(proposition4,400);
						}
					}
				}
				else if (flagA && !flagB) {
					
					// countA < num means some samples of A failed to match. That weaker evidence
					// gets the same split as a partial match on both sides.
					if (countA < num) {
						m.addEvidence(zero,200);
						m.addEvidence(proposition5,250);
						m.addEvidence(proposition1,50);
						m.addEvidence(proposition2,50);
						m.addEvidence(proposition3,50);
						m.addEvidence(proposition4,400);
					}
					else {
						m.addEvidence(zero,150);
						m.addEvidence(proposition5,150);
						m.addEvidence(proposition4,150);
						m.addEvidence(proposition1,50);
						m.addEvidence(proposition3,50);
						m.addEvidence(proposition2,450);
					}
					
				}
				else if (!flagA && flagB) {
					if (countB < num) {
						m.addEvidence(zero,200);
						m.addEvidence(proposition5,250);
						m.addEvidence(proposition1,50);
						m.addEvidence(proposition2,50);
						m.addEvidence(proposition3,50);
						m.addEvidence(proposition4,400);
					}
					else {
						m.addEvidence(zero,150);
						m.addEvidence(proposition5,150);
						m.addEvidence(proposition4,150);
						m.addEvidence(proposition1,50);
						m.addEvidence(proposition2,50);
						m.addEvidence(proposition3,450);
					}
				}
				else if (!flagA && !flagB) {
					// No sample from either side matched, so mass goes mainly to proposition5 and
					// zero.
					m.addEvidence(proposition5,400);
					m.addEvidence(zero,400);
					m.addEvidence(proposition4,150);
					m.addEvidence(proposition1,50);
					m.addEvidence(proposition2,50);
					m.addEvidence(proposition3,50);
				}
				
				// create usr for this pair
				usrs[i] = new UncertainSchemaElementPair(pairs[i],m);				
				
			}
			else {
				// Near-uniform split used when one side is empty: 175 + 5 × 165 = 1000.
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
	 * Returns true if the given instance scores above 0.8 against
	 * any of the given instances.
	 */ 
	public boolean containsInstance(AbstractStringDistance jaro, String instance1, String[] instances2) {

		// The first argument is prepared once, outside the loop. Each candidate is prepared on
		// every call.
		StringWrapper instance1_TOK = jaro.prepare(instance1);

		for (int i=0; i<instances2.length; ++i) {
			StringWrapper instance2_TOK = jaro.prepare(instances2[i]);
			
			double score = jaro.score(instance1_TOK,instance2_TOK);
			// The threshold is strict: a score of exactly 0.8 does not count as a match. An empty
			// instances2 returns false.
			if (score > 0.8)
				return true;
		}		
		return false;
	}
	
	
	/**
	 * Picks one instance index in the range given by numOfInstances. With includeBrothers, it
	 * prefixes the same-index instance of each attached element, joined by "+". The attached
	 * elements must have at least index+1 instances.
	 */
	private String getRandomInstance(SchemaElement element, boolean includeBrothers) throws MatchException {

		String result = "";
		
		// The caller only reaches here when the count is above zero.
		int index = Util.random(element.numOfInstances());
		
		String[] instances = element.getInstances();
		
		SchemaElement[] brothers = element.getAttachedElements();

		if (includeBrothers) {
			for (int i=0; i<brothers.length; ++i) {
				// Builds the result in the form brother0+brother1+...+own instance.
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

		// One entry per own instance. Each attached element must have at least as many instances.
		String[] fullInstances = new String[instances.length];		
		
		for(int i=0; i<fullInstances.length; ++i) {
			
			String attachedBrothers="";
				
			for(int j=0; j<brothers.length; ++j){
				attachedBrothers+=brothers[j].getInstances()[i]+"+";				
			}					
			// Builds each entry in the form brother0+...+brotherN+own instance. With no brothers,
			// the entry is just the own instance.
			fullInstances[i]=attachedBrothers+instances[i];
		}
				
		return fullInstances;
	}

}
