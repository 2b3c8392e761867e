/*
 * Scores each schema element pair by how far the values of one element reappear among the values
 * of the other, and turns that into yes/no evidence for the pair. For each pair the constructor
 * draws five random values from each side. It compares each one, through scoreInstance and Jaccard
 * token similarity, against the other side's full value list from getFullInstances. The hits and
 * average scores select fixed weights on a TreeMassPotential, and the filled
 * UncertainSchemaElementPair array goes to the base class through setUSRs after the loop.
 */
package uk.ac.ic.doc.automed.matching.modules.probability.binary;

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
	
	public JaccardExistenceModule(SchemaElementPair[] sep) throws UninstantiatedException, MatchException {
		Jaccard jaccard = new Jaccard(SimpleTokenizer.DEFAULT_TOKENIZER);
		UncertainSchemaElementPair[] uSEP = new UncertainSchemaElementPair[sep.length];
		
		// Single-entry cache for the first element: it only saves work when consecutive pairs
		// share the same first element, since any change of first element replaces it.
		String[] f1InstancesForCache = null;
		SchemaElement f1ePrevious = null;
       
        // Keeps the full value list of every second element seen, keyed by the element itself, so
        // it relies on SchemaElement equality and hashing and grows for the whole constructor run.
        HashMap f2InstancesMap = new HashMap();
        
		for (int i = 0; i < sep.length; i++) {
			
			SchemaElement f1e = sep[i].getFirstElement();
			SchemaElement f2e = sep[i].getSecondElement();
			
			System.out.println(""+f1e+" "+f2e);
			
			int f1Size = f1e.numOfInstances();
			int f2Size = f2e.numOfInstances();
			
			String[] f1Instances = null;
			if (f1ePrevious!=null && f1e.equals(f1ePrevious)) f1Instances = f1InstancesForCache;
			else { f1Instances = getFullInstances(f1e); f1InstancesForCache = f1Instances; f1ePrevious = f1e;}
			
			String[] f2Instances = null;
			if (!f2InstancesMap.containsKey(f2e)) {
				f2Instances = getFullInstances(f2e);
				f2InstancesMap.put(f2e, f2Instances);
			}
			else f2Instances = (String[])f2InstancesMap.get(f2e);
			
			String[] f1RealInstances = f1e.getInstances();
			String[] f2RealInstances = f2e.getInstances();
			
			// In every branch below, the weights given to Y and N sum to 1000.
			Proposition Y = new Proposition(frame);
			Y.set(6);
			
			Proposition N = new Proposition(frame);
			N.set(0);
			
			MassPotential mp = new TreeMassPotential(frame);
			
			// Sampling needs values on both sides, since getRandomInstance draws an index from the
			// element's value count; otherwise the pair gets an even 500/500 split.
			if (f1Size>0 && f2Size>0) {
			
				int numOfSamples = 5;
				
				int f1Sample = 0;
				int f2Sample = 0;
				
				double f2Jaccard = 0;
				double f1Jaccard = 0;
				
				int f1Hits = 0;
				int f2Hits = 0;
				
				for (int q = 0; q<numOfSamples; q++) {
				
					String f1randomInstance = getRandomInstance(f1e,true);
					String f2randomInstance = getRandomInstance(f2e, true);
					
					double f1SearchResult = scoreInstance(jaccard, f1randomInstance, f2Instances);
					double f2SearchResult = scoreInstance(jaccard, f2randomInstance, f1Instances);
					
					f1Jaccard += f1SearchResult;
					f2Jaccard += f2SearchResult;
					
					// A hit is a score above 0.8, the same threshold at which scoreInstance stops
					// early; f1Sample ends as 1 exactly when f1Hits is above zero.
					if (f1SearchResult>0.8) f1Hits++;
					if (f2SearchResult>0.8) f2Hits++;
					
					
					if (f1Sample==0 && f1SearchResult>0.8) f1Sample = 1;
					if (f2Sample==0 && f2SearchResult>0.8) f2Sample = 1;
					
				}
				
				// Averages over the five samples; for example, scores 0.3, 0.1, 0.2, 0.25 and 0.15
				// average to 0.2, which fails the strict > 0.2 test below.
				f2Jaccard = f2Jaccard/numOfSamples;
				f1Jaccard = f1Jaccard/numOfSamples;
				
				
				// With no hit either way, the averages pick the weights in order: both above 0.2
				// gives 600/400, both exactly zero gives 100/900, either below 0.1 gives 300/700,
				// and anything else gives 400/600. For example, averages 0.15 and 0.3 end at
				// 400/600.
				if (f1Sample==0 && f2Sample==0) {
					System.out.println("jaccard average scores: "+f1Jaccard+" "+f2Jaccard);
					
					if (f1Jaccard>0.2 && f2Jaccard>0.2) {
						mp.addEvidence(Y, 600);
						mp.addEvidence(N, 400);
					}
					else if (f1Jaccard==0 && f2Jaccard==0) {
						mp.addEvidence(Y, 100);
						mp.addEvidence(N, 900);
						
					}
					else if (f1Jaccard<0.1 || f2Jaccard<0.1) {
						mp.addEvidence(Y, 300);
						mp.addEvidence(N, 700);
					}
					else {
						mp.addEvidence(Y, 400);
						mp.addEvidence(N, 600);
					}
				}
				else if (f1Sample==0) {
					  if(f2Hits<numOfSamples) {
							mp.addEvidence(Y, 950);
							mp.addEvidence(N, 50);
					  }
					  else {
				        	mp.addEvidence(Y, 950);
				        	mp.addEvidence(N, 50);
				      }
				}
				else if (f2Sample==0) {
					  if(f1Hits<numOfSamples) {
				        	mp.addEvidence(Y, 950);
				        	mp.addEvidence(N, 50);
					  }
					  else {
				        	mp.addEvidence(Y, 950);
				        	mp.addEvidence(N, 50);
				      }
				}
				else {
					if (f1Hits==f2Hits) {
						
	                  if(f1Hits==5) {
	                	mp.addEvidence(Y, 950);
	                	mp.addEvidence(N, 50);
	                  }
	                  else {
	                    mp.addEvidence(Y, 950);
	                    mp.addEvidence(N, 50);
	                  }
	                  			
					}
					else if (f1Hits>f2Hits) {
		                  if(f1Hits==5) {
	                	  mp.addEvidence(Y, 950);
	                	  mp.addEvidence(N, 50);
		                  }
		                  else {
	                      mp.addEvidence(Y, 950);
	                      mp.addEvidence(N, 50);
		                  }	
					}
					else if (f1Hits<f2Hits) {
		                  if(f2Hits==5) {
		                	  mp.addEvidence(Y, 950);
		                      mp.addEvidence(N, 50);
		                  }
		                  else {
	                          mp.addEvidence(Y, 950);
	                          mp.addEvidence(N, 50);
		                  }	
					}
					
				}
				
				uSEP[i] = new UncertainSchemaElementPair(sep[i], mp);
			}
			else {
				mp.addEvidence(Y, 500);
				mp.addEvidence(N, 500);
				uSEP[i] = new UncertainSchemaElementPair(sep[i], mp);
			}
			
		}
		
		setUSRs(uSEP);
		
	}
	
	
	
	/**
	 * Returns the similarity of the first target value scoring above 0.8, otherwise the best score
	 * seen, or 0 for an empty target; each target value is prepared again on every call.
	 */
	public double scoreInstance(AbstractStringDistance distanceFunction, String instance, String[] target) {
		
		StringWrapper instanceW = distanceFunction.prepare(instance);
		
		double closest = 0;
		
		for(int j=0; j<target.length; j++) {
			StringWrapper targetElem = distanceFunction.prepare(target[j]);
			
			double sim =  distanceFunction.score(instanceW, targetElem);
			
			if (sim>0.8) return sim;
			else if (closest<sim) closest = sim;
		}
		
		return closest;
		
	}
	
	
	/**
	 * Same scan as scoreInstance reduced to yes/no: true as soon as any target value scores above
	 * 0.8.
	 */
	public boolean containsInstance(AbstractStringDistance distanceFunction, String instance, String[] target) {
		
		StringWrapper instanceW = distanceFunction.prepare(instance);
		
		for(int j=0; j<target.length; j++) {
			StringWrapper targetElem = distanceFunction.prepare(target[j]);
			
			double sim =  distanceFunction.score(instanceW, targetElem);
			
			if (sim>0.8) return true;
		}
		
		return false;
		
	}
	
	
	/**
	 * When instanceOfF1 is true, prefixes the chosen value with each attached element's value at
	 * the same index plus a '+'; for example, value a with attachments holding b and c gives
	 * b+c+a. Attachments must have at least as many values as e.
	 */
	private String getRandomInstance(SchemaElement e, boolean instanceOfF1) throws MatchException  {
		
        int randomInstanceNum = Util.random(e.numOfInstances());
        String[] i = e.getInstances();
        SchemaElement[] attachments =  e.getAttachedElements();
        
        String extraElements = "";
        
        if(instanceOfF1) {
        	for (int j=0; j<attachments.length; j++) {
        		extraElements += attachments[j].getInstances()[randomInstanceNum]+"+";	
        	}
        }
        
        
        String randomInstance = extraElements + i[randomInstanceNum];
     
        return randomInstance;
        
	}
	
	
	/**
	 * Builds one string per value: the value, a '+', then the attached elements' values at the
	 * same index joined by '+'. For example, a, b and c give a+b+c, while an element with no
	 * attachments gives a+ with a trailing plus.
	 */
	private String[] getFullInstances(SchemaElement e) {
    
        String[] i = e.getInstances();
        SchemaElement[] attachments =  e.getAttachedElements();
        
        ArrayList allInstances = new ArrayList();
        String fullInstance = null;
        
        for(int p=0; p<i.length; p++) {
        	fullInstance = i[p];
        	fullInstance = ""+i[p]+"+";
        	
        	for (int j=0; j<attachments.length; j++) {
        		fullInstance = fullInstance + attachments[j].getInstances()[p];
        		if (j!=attachments.length-1) fullInstance = fullInstance + "+";
        	}	
                        
                       	
        	allInstances.add(fullInstance);
        }
        
     
        return (String[])allInstances.toArray(new String[0]);
        
	}
	
	

}
