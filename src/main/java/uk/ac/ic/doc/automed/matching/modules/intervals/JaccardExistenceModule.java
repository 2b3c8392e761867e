/*
 * Builds a mass potential for each schema element pair from how well sampled instance values of
 * one element match the other element's instance values under Jaccard token similarity. An
 * element's value is its own instance joined by "+" with the instances at the same index in its
 * attached elements. Full value lists are cached per element, and five random values per side are
 * scored against the other side's full list with scoreInstance. The counts of scores above 0.80,
 * or failing that the average scores, select one of several fixed distributions, and the results
 * go to setUSRs.
 */
package uk.ac.ic.doc.automed.matching.modules.intervals;

import com.wcohen.secondstring.AbstractStringDistance;
import com.wcohen.secondstring.Jaccard;
import com.wcohen.secondstring.StringWrapper;
import com.wcohen.secondstring.tokens.SimpleTokenizer;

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

public class JaccardExistenceModule extends AbstractModule {
		
	public JaccardExistenceModule(SchemaElementPair[] pairs) throws UninstantiatedException, MatchException{
		Jaccard j = new Jaccard(SimpleTokenizer.DEFAULT_TOKENIZER);
		UncertainSchemaElementPair[] usrs = 
			new UncertainSchemaElementPair[pairs.length];
		
		// First-element values are cached only for the most recent first element, so consecutive
		// pairs that share a first element reuse them. Second-element values stay cached in
		// cacheMap for the whole loop.
		String[] fullInstances2 = null;
		SchemaElement last = null;
		HashMap cacheMap = new HashMap();
		
		for(int i = 0; i < pairs.length; i++){
			
			SchemaElement cse1 = pairs[i].getFirstElement();
			SchemaElement cse2 = pairs[i].getSecondElement();	
			
			System.out.println(cse1+" "+cse2);
			
			int numInst1 = cse1.numOfInstances();
			int numInst2 = cse2.numOfInstances();			
	
			String[] fullinst1 = null;
			if(last!=null && cse1.equals(last)){
				fullinst1 = fullInstances2;
			}
			else{				
				fullinst1 = getFullInstances(cse1);
				fullInstances2 = fullinst1;
				last = cse1;
			}
				
			String[] fullinst2 = null;
			if(cacheMap.containsKey(cse2))
				fullinst2 = (String[])cacheMap.get(cse2);
			else{
				fullinst2 = getFullInstances(cse2);
				cacheMap.put(cse2, fullinst2);
			}
			
			cse1.getInstances();
			cse2.getInstances();
			
			// These are singletons over the frame: d0 is {1}, d1 {2}, d2 {3}, d3 {4}, d4 {5} and
			// d5 {0}.
			Proposition d0 = new Proposition(this.frame);
			d0.set(1);
			
			Proposition d2 = new Proposition(this.frame);
			d2.set(3);
			
			Proposition d1 = new Proposition(this.frame);
			d1.set(2);
			
			Proposition d3 = new Proposition(this.frame);
			d3.set(4);
			
			Proposition d4 = new Proposition(this.frame);
			d4.set(5);
			
			Proposition d5 = new Proposition(this.frame);
			d5.set(0);			
			
			MassPotential MP = new TreeMassPotential(this.frame);
			
			if(numInst1 > 0 && numInst2 > 0){
				
				//sample random instances from each element and score them against the other side
				
				boolean amax1 = false;
				boolean amax2 = false;
				// MAXinst and MAXinst2 count the samples scoring above 0.80 out of
				// numberOfElements. amax1 and amax2 become true exactly when their count is above
				// zero.
				int MAXinst = 0;
				int MAXinst2 = 0;
				
				int numberOfElements = 5;
				
				double average1 = 0, average2 = 0;				
				 
				for(int k = 0; k < numberOfElements; k++){					
					String instance = this.getRandomInstance(cse1, true);	
					String instance2 = this.getRandomInstance(cse2, true);	
					
					double notMe = this.scoreInstance(j, instance, fullinst2);
					double notMe2 = this.scoreInstance(j, instance2, fullinst1);
					average1 = average1 + notMe;
					average2 = average2 + notMe2;
					
					if(notMe > 0.80) MAXinst++;
					if(notMe2 > 0.80) MAXinst2++;
					
					amax1 = amax1 ? true : //amax1 is already true or..
									(notMe > 0.80 ? true : false); //it is the current notMe > 0.80?
						
					amax2 = amax2 ? true : //amax2 is already true or..
									(notMe2 > 0.80 ? true : false); //it is the current notMe2 > 0.80?
				}		
				
				average2 = average2/numberOfElements;
				average1 = average1/numberOfElements;
				
				// With hits on both sides, only a full 5 of 5 moves most mass to d0, d1 or d2.
				// That must hold on the side with the larger count, or on both sides when the
				// counts are equal. Every weaker outcome uses the spread with 650 on d3.
				if(amax1 && amax2){
					if(MAXinst == MAXinst2){
						if(MAXinst == numberOfElements){
							// 525 + 3 × 150 + 25 = 1000; the amounts added in every distribution
							// in this constructor sum to 1000.
							MP.addEvidence(d0, 525d);
							MP.addEvidence(d1, 150d);
							MP.addEvidence(d2, 150d);
							MP.addEvidence(d3, 150d);
							MP.addEvidence(d5, 25d);
						}
						else{
							MP.addEvidence(d3, 650d);
							MP.addEvidence(d5, 250d);
							MP.addEvidence(d4, 25d);
							MP.addEvidence(d1, 25d);
							MP.addEvidence(d2, 25d);
							MP.addEvidence(d0, 25d);
						}
					}
					else if(MAXinst > MAXinst2){
						if(MAXinst == numberOfElements){
							MP.addEvidence(d1, 620d);
							MP.addEvidence(d3, 220d);
							MP.addEvidence(d5, 85d);
							MP.addEvidence(d2, 25d);
							MP.addEvidence(d5, 25d);
							MP.addEvidence(d4, 25d);
						}
						else{ //max1 = true
							MP.addEvidence(d3, 650d);
							MP.addEvidence(d5, 250d);
							MP.addEvidence(d4, 25d);
							MP.addEvidence(d1, 25d);
							MP.addEvidence(d2, 25d);
							MP.addEvidence(d0, 25d);						
						}
					}
					else if(MAXinst < MAXinst2){
						if(MAXinst2 == numberOfElements){
							MP.addEvidence(d2, 620d);
							MP.addEvidence(d3, 220d);
							MP.addEvidence(d5, 85d);
							MP.addEvidence(d1, 25d);
							MP.addEvidence(d5, 25d);
							MP.addEvidence(d4, 25d);					
						}
						else{
							MP.addEvidence(d3, 650d);
							MP.addEvidence(d5, 250d);
							MP.addEvidence(d4, 25d);
							MP.addEvidence(d1, 25d);
							MP.addEvidence(d2, 25d);
							MP.addEvidence(d0, 25d);						
						}
					}
					usrs[i] = new UncertainSchemaElementPair(pairs[i],MP);
				}
				else if(amax1){
					if(MAXinst < numberOfElements){
						MP.addEvidence(d3, 650d);
						MP.addEvidence(d5, 250d);
						MP.addEvidence(d4, 25d);
						MP.addEvidence(d1, 25d);
						MP.addEvidence(d2, 25d);
						MP.addEvidence(d0, 25d);						
					}
					else{
						MP.addEvidence(d1, 620d);
						MP.addEvidence(d3, 220d);
						MP.addEvidence(d5, 85d);
						MP.addEvidence(d2, 25d);
						MP.addEvidence(d5, 25d);
						MP.addEvidence(d4, 25d);
					}
					usrs[i] = new UncertainSchemaElementPair(pairs[i],MP);
				}
				else if(amax2){
					if(MAXinst2 < numberOfElements){
						MP.addEvidence(d3, 650d);
						MP.addEvidence(d5, 250d);
						MP.addEvidence(d4, 25d);
						MP.addEvidence(d1, 25d);
						MP.addEvidence(d2, 25d);
						MP.addEvidence(d0, 25d);						
					}
					else{
						MP.addEvidence(d2, 620d);
						MP.addEvidence(d3, 220d);
						MP.addEvidence(d5, 85d);
						MP.addEvidence(d1, 25d);
						MP.addEvidence(d5, 25d);
						MP.addEvidence(d4, 25d);
					}
					usrs[i] = new UncertainSchemaElementPair(pairs[i],MP);					
				}
				else{
					// No sample passed 0.80, so the averages decide, tested in order: both above
					// 0.2, then both exactly 0, then either below 0.1, then the rest. For example,
					// averages 0.05 and 0.5 fail the first two tests and land in the third.
					System.out.println("jaccard average scores: "+average1+" "+average2);
					//no sampled instance matched on either side
					if(average1 > 0.2 && average2 > 0.2){
						MP.addEvidence(d4, 400d);
						MP.addEvidence(d5, 168d);
						MP.addEvidence(d3, 108d);
						MP.addEvidence(d2, 108d);
						MP.addEvidence(d1, 108d);
						MP.addEvidence(d0, 108d);
					}
					else if(average1 == 0 && average2 == 0){
						MP.addEvidence(d4, 200d);
						MP.addEvidence(d5, 600d);
						MP.addEvidence(d3, 50d);
						MP.addEvidence(d2, 50d);
						MP.addEvidence(d1, 50d);
						MP.addEvidence(d0, 50d);
					}
					else if(average1 < 0.1 ||
							 average2 < 0.1){
						MP.addEvidence(d4, 180d);
						MP.addEvidence(d5, 300d);
						MP.addEvidence(d3, 130d);
						MP.addEvidence(d2, 130d);
						MP.addEvidence(d1, 130d);
						MP.addEvidence(d0, 130d);
					}
					else{
						MP.addEvidence(d4, 162d);
						MP.addEvidence(d5, 250d);
						MP.addEvidence(d3, 147d);
						MP.addEvidence(d2, 147d);
						MP.addEvidence(d1, 147d);
						MP.addEvidence(d0, 147d);
					}
						
					usrs[i] = new UncertainSchemaElementPair(pairs[i],MP);					
				}
			}
			else{ //if either element has no instances
				// When one side has no instances, mass is spread almost evenly: 175 on d5 and 165
				// on each other singleton.
				MP.addEvidence(d5, 175d);
				MP.addEvidence(d4, 165d);
				MP.addEvidence(d3, 165d);
				MP.addEvidence(d2, 165d);
				MP.addEvidence(d1, 165d);
				MP.addEvidence(d0, 165d);
				usrs[i] = new UncertainSchemaElementPair(pairs[i],MP);					
			}								
		}
		
		this.setUSRs(usrs);
	}
	
	/**
	 * Returns the first score above 0.8 against the given instances,
	 * otherwise the highest score found (0 if there are none).
	 * @param j
	 * @param instance1
	 * @param instance2
	 * @return
	 */		
	public double scoreInstance(AbstractStringDistance j,String instance1,
															String[] instance2){
		// The probe is prepared once and each candidate once per iteration; an empty candidate
		// array returns 0.
		StringWrapper s1 = j.prepare(instance1);
		double automax = 0;
		for(int s = 0; s < instance2.length; s++){					
			StringWrapper s2 = j.prepare(instance2[s]);
			double pureScore = j.score(s1, s2);
			
			// The loop stops at the first score above 0.80, so the result is that score rather
			// than the maximum. Scores 0.5, 0.85, 0.95 return 0.85, while 0.3, 0.6 return 0.6.
			if(pureScore > 0.80){
				automax = pureScore;
				break;
			}
			else{
				if(automax < pureScore) automax = pureScore;
			}
		}		
		
		return automax;
	}
	
	/**
	 * Returns true if this instance scores above 0.8 against any of the given instances.
	 * @param j
	 * @param instance
	 * @return
	 */
	public boolean containsInstance(AbstractStringDistance j,String instance,
															String[] instances){
		// Applies the same test as scoreInstance but returns only whether some candidate scores
		// above 0.80, stopping at the first one.
		StringWrapper s1 = j.prepare(instance);
		for(int s = 0; s < instances.length; s++){					
			StringWrapper s2 = j.prepare(instances[s]);
			double pureScore = j.score(s1, s2);
			
			if(pureScore > 0.80){
				return true; 
			}
		}		
		
		return false;
	}	
	

	private String getRandomInstance(SchemaElement cse, boolean concat) throws MatchException{ 
		// The same index is used for the element and for all attached elements, so each attached
		// element needs an instance at that index.
		int index = Util.random(cse.numOfInstances());
		String[] instance = cse.getInstances();
		SchemaElement[] attached = cse.getAttachedElements();
		String whole = "";		
		
		// With concat, attached values come first, each followed by "+", and then the element's
		// own value. Attached "b", "c" with own "a" give "b+c+a"; with no attached elements the
		// result is just "a".
		if(concat){
			for(int i = 0; i < attached.length; i++){
				whole += (attached[i].getInstances()[index]+"+");
			}
		}
	
		whole += instance[index];							
		return whole;
	}	

	private String[] getFullInstances(SchemaElement cse){
		String[] pureInstances = cse.getInstances();
		SchemaElement[] attachedElements = cse.getAttachedElements();
		ArrayList fullies = new ArrayList();
		
		String fullInst = null;
		for(int i = 0; i < pureInstances.length; i++){
			fullInst = pureInstances[i];
			
			// The own value comes first and "+" is always added, followed by the attached values
			// joined by "+". Own "a" with attached "b", "c" gives "a+b+c"; with no attached
			// elements it gives "a+".
			fullInst += "+";
			for(int j = 0; j < attachedElements.length; j++){
				// Attached instances are read at index i, so each attached element must have at
				// least as many instances as this element.
				fullInst += attachedElements[j].getInstances()[i];
				
				if(j != attachedElements.length-1){
					fullInst += "+";
				}
			}
			fullies.add(fullInst);
		}
		
		return (String[])fullies.toArray(new String[0]);
	}
}
