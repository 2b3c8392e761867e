/*
 * Builds, for each schema element pair, a belief mass potential over six singleton propositions of
 * the shared frame from how well sampled instance rows of each element match the other element's
 * rows. For every pair, five random rows are drawn from each side, with the values of attached
 * elements joined in. Each row is Jaccard-scored against all full rows of the other element. The
 * number of draws scoring above 0.8 in each direction, or failing that the average scores, picks
 * one of several fixed mass tables. Full rows are cached: the first element's only while
 * consecutive pairs share it, the second element's for the whole run. The filled array, parallel
 * to the input pairs, is passed to setUSRs at the end.
 */
package uk.ac.ic.doc.automed.matching.modules.probability.senary;

import com.wcohen.secondstring.AbstractStringDistance;
import com.wcohen.secondstring.Jaccard;
import com.wcohen.secondstring.StringWrapper;
import com.wcohen.secondstring.tokens.SimpleTokenizer;

import it.zenvetec.cs.belief.MassPotential;
import it.zenvetec.cs.belief.Proposition;
import it.zenvetec.cs.belief.TreeMassPotential;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.ac.ic.doc.automed.matching.MatchException;
import uk.ac.ic.doc.automed.matching.SchemaElement;
import uk.ac.ic.doc.automed.matching.SchemaElementPair;
import uk.ac.ic.doc.automed.matching.UncertainSchemaElementPair;
import uk.ac.ic.doc.automed.matching.UninstantiatedException;
import uk.ac.ic.doc.automed.matching.Util;
import uk.ac.ic.doc.automed.matching.modules.AbstractModule;

public class JaccardExistenceModule extends AbstractModule {
	public JaccardExistenceModule(SchemaElementPair[] pairs) throws UninstantiatedException, MatchException{
				
		// One metric instance serves every pair; Jaccard scores are token-set overlaps, so they
		// lie between 0 and 1.
		Jaccard jaccardMetric = new Jaccard(SimpleTokenizer.DEFAULT_TOKENIZER);
		
		// Slot i holds the result for pairs[i]; the branch chains below cover every combination of
		// the two match flags and the empty case, so every slot is filled before setUSRs.
		UncertainSchemaElementPair[] uncerts = new UncertainSchemaElementPair[pairs.length];

		// Only the most recent first element is remembered, so this reuse pays off only when pairs
		// arrive grouped by first element.
		SchemaElement lastElement1 = null;
		String[] lastElement1Instances = null;
		// Lives for the whole constructor and relies on SchemaElement equality and hashing; the
		// map is raw, so reads need the String[] cast.
		Map instanceMap = new HashMap();
		
		for (int i=0; i<pairs.length; i++) {
			SchemaElement element1 = pairs[i].getFirstElement();
			SchemaElement element2 = pairs[i].getSecondElement();
			System.out.println(element1 + " " + element2);
			int element1InstancesNum = element1.numOfInstances();
			int element2InstancesNum = element2.numOfInstances();

			
			String[] element1Instances = null;
			
			// reuse the full instances when consecutive pairs share the first element
			if (lastElement1==null || !element1.equals(lastElement1)) {
				element1Instances = getFullInstances(element1);
				lastElement1Instances = element1Instances;
				lastElement1 = element1;
			} else
				element1Instances = lastElement1Instances;
			
			String[] element2Instances = null;
			
			if (!instanceMap.containsKey(element2)) {
				element2Instances = getFullInstances(element2);
				instanceMap.put(element2, element2Instances);
			} else
				element2Instances = (String[])instanceMap.get(element2);
				
			String[] instances1 = element1.getInstances();
			String[] instances2 = element2.getInstances();
						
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
		
			// Every table below adds masses totalling 1000, e.g. 525+150+150+150+25 for a full
			// two-way match.
			MassPotential evidence = new TreeMassPotential(AbstractModule.frame);


			//non empty instances
			if (element1InstancesNum>0 && element2InstancesNum >0) {
						
				// The flags record whether any draw crossed 0.8; the counters record how many of
				// the five did.
				boolean oneOfRandomInstances1Matched = false;
				boolean oneOfRandomInstances2Matched = false;
				
				int total1Matched = 0;
				int total2Matched = 0;
	
				int tries = 0;
				double totalScore1 = 0.0;
				double totalScore2 = 0.0; 
					
				// Draws are with replacement through Util.random, so a row can repeat and results
				// can differ between runs.
				while (tries < 5) {
					String randomInstance1 = getRandomInstance(element1,/*useInstances*/ true);
					String randomInstance2 = getRandomInstance(element2, /*useInstances*/ true);
					// score1 checks a row of element1 against all rows of element2, and score2 the
					// reverse, so total1Matched counts element1 rows found in element2.
					double  score1 = scoreInstance(jaccardMetric, randomInstance1, element2Instances);
					double  score2 = scoreInstance(jaccardMetric, randomInstance2, element1Instances);
						
					totalScore1 += score1; 
					totalScore2 += score2;
						
					// Uses the same 0.8 threshold as the early return in scoreInstance, so an
					// early-returned score always counts here.
					if (score1>0.8) {
						total1Matched++;
					}
					
					if (score2 > 0.8) {
						total2Matched++;	
					}
						
					oneOfRandomInstances1Matched = oneOfRandomInstances1Matched || score1 > 0.8;
					oneOfRandomInstances2Matched = oneOfRandomInstances2Matched || score2 > 0.8;
						
						
					tries++;
				}
					
				// tries is always 5 after the loop, so the division is safe.
				double averageScore1 = totalScore1/(double)tries;
				double averageScore2 = totalScore2/(double)tries;
					
				// Example: totals 5 and 3 take the greater-than branch with five hits (prop2 620),
				// and totals 3 and 3 take the equal branch without five hits (prop4 650).
				if (oneOfRandomInstances1Matched && oneOfRandomInstances2Matched) {
					if (total1Matched == total2Matched)
						if (total1Matched == 5) {
							evidence.addEvidence(prop1, 525);
							evidence.addEvidence(prop2, 150);
							evidence.addEvidence(prop3, 150);
							evidence.addEvidence(prop4, 150);
							evidence.addEvidence(prop0, 25);						
						} else {
							evidence.addEvidence(prop4, 650);
							evidence.addEvidence(prop0, 250);	
							evidence.addEvidence(prop5, 25);
							evidence.addEvidence(prop2, 25);
							evidence.addEvidence(prop3, 25);
					 		evidence.addEvidence(prop1, 25); 
						} 	
							
					else if (total1Matched > total2Matched)
						if (total1Matched == 5) {
							evidence.addEvidence(prop2, 620);
							evidence.addEvidence(prop4, 220);
							evidence.addEvidence(prop0, 85);
							evidence.addEvidence(prop3, 25);
							evidence.addEvidence(prop0, 25);
							evidence.addEvidence(prop5, 25);
						} else {
							evidence.addEvidence(prop4, 650);
							evidence.addEvidence(prop0, 250);	
							evidence.addEvidence(prop5, 25);
							evidence.addEvidence(prop2, 25);
							evidence.addEvidence(prop3, 25);
					 		evidence.addEvidence(prop1, 25); 
						} 
					else if (total1Matched < total2Matched)
						if (total2Matched == 5) {
							evidence.addEvidence(prop3, 620);
							evidence.addEvidence(prop4, 220);
							evidence.addEvidence(prop0, 85);
							evidence.addEvidence(prop2, 25);
							evidence.addEvidence(prop0, 25);
							evidence.addEvidence(prop5, 25);
						} else {
							evidence.addEvidence(prop4, 650);
							evidence.addEvidence(prop0, 250);	
							evidence.addEvidence(prop5, 25);
							evidence.addEvidence(prop2, 25);
							evidence.addEvidence(prop3, 25);
					 		evidence.addEvidence(prop1, 25); 
						}	
					
					// both ends match 
					uncerts[i] = (new UncertainSchemaElementPair(pairs[i], evidence));

					
				//only instances of element1 matched
				} else if (oneOfRandomInstances1Matched && !oneOfRandomInstances2Matched) {
					// With five one-way hits this uses the same table as the five-hit greater-than
					// case above.
					if (total1Matched < 5) { 
						evidence.addEvidence(prop4, 650);
						evidence.addEvidence(prop0, 250);	
						evidence.addEvidence(prop5, 25);
						evidence.addEvidence(prop2, 25);
						evidence.addEvidence(prop3, 25);
				 		evidence.addEvidence(prop1, 25); 
					} else {
						evidence.addEvidence(prop2, 620);
						evidence.addEvidence(prop4, 220);
						evidence.addEvidence(prop0, 85);
						evidence.addEvidence(prop3, 25);
						evidence.addEvidence(prop0, 25);
						evidence.addEvidence(prop5, 25);
					}
					
					uncerts[i] = (new UncertainSchemaElementPair(pairs[i], evidence));
			
				
				// only instances of element2 matched
				} else if (!oneOfRandomInstances1Matched && oneOfRandomInstances2Matched) {
					// Mirror of the element1-only case, with prop3 taking the high mass.
					if (total2Matched < 5) { 
						evidence.addEvidence(prop4, 650);
						evidence.addEvidence(prop0, 250);	
						evidence.addEvidence(prop5, 25);
						evidence.addEvidence(prop2, 25);
						evidence.addEvidence(prop3, 25);
				 		evidence.addEvidence(prop1, 25); 
					} else {
						evidence.addEvidence(prop3, 620);
						evidence.addEvidence(prop4, 220);
						evidence.addEvidence(prop0, 85);
						evidence.addEvidence(prop2, 25);
						evidence.addEvidence(prop0, 25);
						evidence.addEvidence(prop5, 25);
					}
					
					uncerts[i] = (new UncertainSchemaElementPair(pairs[i], evidence));
				//both end mismatches
				} else if (!oneOfRandomInstances1Matched && !oneOfRandomInstances2Matched) {
					System.out.println("jaccard average scores: " + averageScore1 + " " + averageScore2);
					
					// Order matters: averages 0.25 and 0.05 fail the first two tests and land in
					// the third, because 0.05 < 0.1; averages 0.15 and 0.15 fall through to the
					// last table.
					if (averageScore1 > 0.2 && averageScore2 > 0.2) {
						evidence.addEvidence(prop5, 400);
						evidence.addEvidence(prop0, 168);
						evidence.addEvidence(prop4, 108);
						evidence.addEvidence(prop3, 108);
						evidence.addEvidence(prop2, 108);
						evidence.addEvidence(prop1, 108);				
					} else if (averageScore1 == 0 && averageScore2 == 0) {
						evidence.addEvidence(prop5, 200);
						evidence.addEvidence(prop0, 600);
						evidence.addEvidence(prop4, 50);
						evidence.addEvidence(prop3, 50);
						evidence.addEvidence(prop2, 50);
						evidence.addEvidence(prop1, 50);	
					} else if (averageScore1 < 0.1 || averageScore2 < 0.1){
						evidence.addEvidence(prop5, 180);
						evidence.addEvidence(prop0, 300);
						evidence.addEvidence(prop4, 130);
						evidence.addEvidence(prop3, 130);
						evidence.addEvidence(prop2, 130);
						evidence.addEvidence(prop1, 130);					
					} else {
						evidence.addEvidence(prop5, 162);
						evidence.addEvidence(prop0, 250);
						evidence.addEvidence(prop4, 147);
						evidence.addEvidence(prop3, 147);
						evidence.addEvidence(prop2, 147);
						evidence.addEvidence(prop1, 147);								
					}
					
					uncerts[i] = (new UncertainSchemaElementPair(pairs[i], evidence));
				}
				//both ends mismatch end
			} else {
				// Reached when either element has no instances; the spread is nearly even, 175 + 5
				// × 165 = 1000.
				evidence.addEvidence(prop0, 175);
				evidence.addEvidence(prop5, 165);
				evidence.addEvidence(prop4, 165);
				evidence.addEvidence(prop2, 165);
				evidence.addEvidence(prop3, 165);
				evidence.addEvidence(prop1, 165);			
				
				uncerts[i] = (new UncertainSchemaElementPair(pairs[i], evidence));
			}
			
		}
		
		
		setUSRs(uncerts);
	}
	
	
	/**
	 * Returns the first score above 0.8 in array order, which is not necessarily the highest, and
	 * otherwise the maximum; an empty array yields 0.0. Each candidate is re-prepared on every
	 * call.
	 */
	public double scoreInstance(AbstractStringDistance matchingFn, String instance, String[] instances) {
		StringWrapper wrappedInstance = matchingFn.prepare(instance);
		double maxScore = 0.0;
		for (int i=0; i<instances.length; i++) {	
			double score = matchingFn.score(wrappedInstance, matchingFn.prepare(instances[i]));
			if (score>0.8) return score;
			if (maxScore<score) maxScore = score;
		}
		return maxScore;
	}
	
	/**
	 * Same scan as scoreInstance, reduced to a yes/no at the 0.8 threshold; an empty array yields
	 * false.
	 */
	public boolean containsInstance(AbstractStringDistance matchingFn, String instance, String[] instances) {
		StringWrapper wrappedInstance = matchingFn.prepare(instance);
		for (int i=0; i<instances.length; i++) {	
			double score = matchingFn.score(wrappedInstance, matchingFn.prepare(instances[i]));
			if (score>0.8) return true;
		}
		return false;
	}
	
	/**
	 * One index is shared by the element and its attached elements, so all values come from the
	 * same row; each attached element needs at least as many instances. Attached values come
	 * first, each followed by "+"; with useInstances false the bare value is returned.
	 */
	private String getRandomInstance(SchemaElement element, boolean useInstances) throws MatchException{
		int randomIndex = Util.random(element.numOfInstances());
		String[] instances = element.getInstances();
		SchemaElement[] attachedElements = element.getAttachedElements();
		String attachedInstance  = "";
		
		//attached elements
		if (useInstances ) 
			for (int i=0; i<attachedElements.length; i++)
				attachedInstance += attachedElements[i].getInstances()[randomIndex] + "+";
		return attachedInstance + instances[randomIndex] ;
	}
	
	/**
	 * Builds one string per row: the element's value, then each attached element's value at the
	 * same row, joined by "+", e.g. "a" with attached "x", "y" gives "a+x+y".
	 */
	private String[] getFullInstances(SchemaElement element) {
		String[] instances = element.getInstances();
		SchemaElement[] attachedElements = element.getAttachedElements();
		
		List list = new ArrayList();
		String instance = null;
		
		for (int i=0; i<instances.length; i++){
			instance = "";
			instance += instances[i] + "+";
			for (int j=0; j<attachedElements.length; j++){
				instance += attachedElements[j].getInstances()[i] ;
				if (j!=attachedElements.length-1)
					instance += "+";
			}
			
			list.add(instance);
		}
		
		return (String[])list.toArray(new String[0]);
	}
	
	
	
}
