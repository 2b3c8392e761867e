/*
 * Builds, for each schema-element pair, a mass potential over the inherited frame from how well
 * sampled instances of each element find a near match among all instances of the other under Jaro
 * similarity. The constructor walks the pairs in order and builds each element's full instance
 * strings with getFullInstances. It then draws five extended instances per side with
 * getRandomInstance and scores each against the other side's full list with scoreInstance,
 * counting scores above 0.8. Those hit counts pick fixed masses for H and ¬H, and the results go
 * to setUSRs in the order of sePairs. Both string builders join a primary instance and its
 * attached elements' instances with '+', so sampled and full strings share one layout.
 */
package uk.ac.ic.doc.automed.matching.modules.probability.binary;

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
 * JaroExistenceModule.java
 *   
 * This module will calculate the probability distribution over each pair 
 * of schema elements based on whether their instances overlap.
 */

public class JaroExistenceModule extends AbstractModule
{
	
	public JaroExistenceModule(SchemaElementPair[] sePairs) throws UninstantiatedException, MatchException {
		
		Jaro sim = new Jaro();
		
		// create enough space for one uncertain schema-element pair for each given
		// schema-element pair (same size as sePairs)
		UncertainSchemaElementPair[] usrArray = new UncertainSchemaElementPair[sePairs.length];
		
		String[] firstFullInstances = null;
		SchemaElement seOne = null;
		// Second elements are cached for the whole run, whatever their order in sePairs, so a
		// repeated second element reuses its full strings. The HashMap finds them through
		// SchemaElement's equals and hashCode.
		HashMap seCache = new HashMap();
				
		for(int i = 0; i < sePairs.length; i++)
		{
		
			SchemaElement first = sePairs[i].getFirstElement();
			SchemaElement second = sePairs[i].getSecondElement();
			
			System.out.println(first + " " + second);
			
			int firstNum = first.numOfInstances();
			int secondNum = second.numOfInstances();
			
			String[] secondFullInstances = null;
			
			// the full instances of the first element are reused while it stays the same
			if(seOne == null || !first.equals(seOne))
			{
				firstFullInstances = getFullInstances(first);
				seOne = first;
			}
			
			if(!seCache.containsKey(second))
			{
				secondFullInstances = getFullInstances(second);
				
				seCache.put(second, secondFullInstances);
			}
			else
			{
				secondFullInstances = (String[]) seCache.get(second);
			}
						
			
			String[] firstInstances = first.getInstances();
			String[] secondInstances = second.getInstances();
			
			Proposition h = new Proposition(frame);
			h.set(6); // i.e. H

			Proposition not_h = new Proposition(frame);
			not_h.set(0); // i.e. ¬H
			
			MassPotential mp = new TreeMassPotential(frame);
			
			// Sampling needs at least one instance on each side; if either element has none, the
			// pair gets the even 500/500 split in the else branch below.
			if(firstNum > 0 && secondNum > 0)
			{
			
				boolean l = false;
				boolean r = false;
				
				int lInstances = 0;
				int rInstances = 0;
				
				// l and r record whether any of the five samples from that side scored above 0.8,
				// so each is true exactly when its matching count is at least 1.
				int samples = 5;
				
				double lAvg = 0;
				double rAvg = 0;
				
				for(int j = 0; j < samples; j++)
				{
					
					String lRandomInstance = getRandomInstance(first, true);
					String rRandomInstance = getRandomInstance(second, true);
					
					// Left samples are matched against the second element's full strings and right
					// samples against the first's, so each side tests whether its instances appear
					// in the other.
					double leftRes = scoreInstance(sim, lRandomInstance, secondFullInstances);
					double rightRes = scoreInstance(sim, rRandomInstance, firstFullInstances);
					
					lAvg += leftRes;
					rAvg += rightRes;
					
					if(leftRes > 0.8)
					{
						lInstances++;
					}
					if(rightRes > 0.8)
					{
						rInstances++;
					}
					
					if(l)
					{
						if(leftRes > 0.8)
						{
							l = true;
						}
					}
					else
					{
						if(leftRes > 0.8)
						{
							l = true;
						}
					}					
					
					if(r)
					{
						if(rightRes > 0.8)
						{
							r = true;
						}
					}
					else
					{
						if(rightRes > 0.8)
						{
							r = true;
						}
					}
					
				}
				
				rAvg = rAvg / samples;
				lAvg = lAvg / samples;
				
				// With hits on both sides, five of five on both gives 950/50, and a full five on
				// only the larger side gives 900/100. Any other mix gives 750/250. For example,
				// lInstances 5 and rInstances 3 take the greater-than branch and get 900 for H and
				// 100 for ¬H.
				if( l && r)
				{
					if(lInstances == rInstances)
					{
						if(lInstances == 5)
						{
							mp.addEvidence(h, 950);
							mp.addEvidence(not_h, 50);
						}
						else
						{
							mp.addEvidence(h, 750);
							mp.addEvidence(not_h, 250);
						}
					}
					else if(lInstances > rInstances)
					{
						if(lInstances == 5)
						{
							mp.addEvidence(h, 900);
							mp.addEvidence(not_h, 100);
						}
						else
						{
							mp.addEvidence(h, 750);
							mp.addEvidence(not_h, 250);
						}
					}
					else if(lInstances < rInstances)
					{
						if(rInstances == 5)
						{
							mp.addEvidence(h, 900);
							mp.addEvidence(not_h, 100);
						}
						else
						{
							mp.addEvidence(h, 750);
							mp.addEvidence(not_h, 250);
						}
					}
						
					usrArray[i] = new UncertainSchemaElementPair(sePairs[i], mp);
				}
				else if(l && !r)
				{
					// Hits on one side only: all five samples matching gives 900/100, fewer gives
					// 750/250.
					if(lInstances < 5) 
					{
						mp.addEvidence(h, 750);
						mp.addEvidence(not_h, 250);
					}else{
						
						mp.addEvidence(h, 900);
						mp.addEvidence(not_h, 100);
					}
					
					usrArray[i] = new UncertainSchemaElementPair(sePairs[i], mp);
				}
				else if(!l && r)
				{
					if(rInstances < 5) 
					{
						mp.addEvidence(h, 750);
						mp.addEvidence(not_h, 250);
					}else{
						
						mp.addEvidence(h, 900);
						mp.addEvidence(not_h, 100);
					}
					usrArray[i] = new UncertainSchemaElementPair(sePairs[i], mp);
				}
				else if(!l && !r)
				{
					// No sample on either side reached 0.8, so the evidence stays even.
					mp.addEvidence(h, 500);
					mp.addEvidence(not_h, 500);
					
					usrArray[i] = new UncertainSchemaElementPair(sePairs[i], mp);
				}

			}
			else
			{
				mp.addEvidence(h, 500);
				mp.addEvidence(not_h, 500);
				
				usrArray[i] = new UncertainSchemaElementPair(sePairs[i], mp);
			}
		}
		
		setUSRs(usrArray);
		
	}
	
	/**
	 * Returns the first candidate score above 0.8 without scanning the rest, otherwise the highest
	 * score seen, and 0 for an empty candidate array. Every candidate is prepared again on each
	 * call, so the cost grows with the number of samples times the number of candidates.
	 */
	public double scoreInstance(AbstractStringDistance sim, String instance, String[] fullCandidates)
	{
				
		StringWrapper t = sim.prepare(instance);
		
		double max = 0;
		
		for(int i = 0; i < fullCandidates.length; i++)
		{
			
			StringWrapper d = sim.prepare(fullCandidates[i]);
			
			double score = sim.score(t, d);
			
			if(score > 0.8)
			{
				return score;
			}
			else if(max < score)
			{
				max = score;
			}
		}
		
		return max;
	}
	
	/**
	 * Applies the same 0.8 threshold as scoreInstance but answers only yes or no; an empty array
	 * gives false.
	 */
	public boolean containsInstance(AbstractStringDistance sim, String instance, String[] fullCandidates)
	{
		
		StringWrapper t = sim.prepare(instance);
		
		for(int i = 0; i < fullCandidates.length; i++)
		{
			
			StringWrapper d = sim.prepare(fullCandidates[i]);
			
			double score = sim.score(t, d);
			
			
			if(score > 0.8)
			{
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * getRandomInstance() gets a random instance of a given schema-element (SchemaElement se).
	 */
	private String getRandomInstance(SchemaElement se, boolean lateral)
	  throws MatchException
	{
		// One index serves the primary and every attached element, so each attached instance array
		// must line up by position with the primary and be at least as long, or the lookup throws
		// ArrayIndexOutOfBoundsException.
		int index = Util.random(se.numOfInstances());
		
		String[] primaryInstances = se.getInstances();
		SchemaElement[] lateralElements = se.getAttachedElements();
		
		String instance = primaryInstances[index];
		
		// generate extended instance from attached schema-elements...
		if(lateral)
		{
			// The '+' after the primary value is added even with no attached elements, giving "a+"
			// for primary "a" and "a+x+y" with attached values x and y, the same layout
			// getFullInstances builds.
			instance = instance + "+";
			for(int i = 0; i < lateralElements.length; i++)
			{
				String[] lateralInstances = lateralElements[i].getInstances();
				instance = instance + lateralInstances[index];
				
				if(i != lateralElements.length-1)
				{
					instance = instance + "+";
				}
			}
		}
		
		return instance;
	}
	
	private String[] getFullInstances(SchemaElement se)
	{
		
		String[] primaryInstances = se.getInstances();
		SchemaElement[] lateralElements = se.getAttachedElements();
		
		ArrayList instances = new ArrayList();
		
		String instance = null;
		
		for(int j = 0; j < primaryInstances.length; j++)
		{
				
			// For instance j with two attached elements holding x and y this builds "p+x+y", and
			// with none just "p+". Concatenating with the empty string turns a null primary value
			// into the text "null".
			instance = "" + primaryInstances[j] + "+";
			
			for(int i = 0; i < lateralElements.length; i++)
			{
				String[] lateralInstances = lateralElements[i].getInstances();
				instance = instance +lateralInstances[j];
				
				if(i != lateralElements.length-1)
				{
					instance = instance + "+";
				}
			}
			
			instances.add(instance);
		}
		
		return (String[])instances.toArray(new String[0]);
	}

}
