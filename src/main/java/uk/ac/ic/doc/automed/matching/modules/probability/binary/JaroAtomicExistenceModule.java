/*
 * Scores each schema element pair by whether the raw values of one element reappear in the other,
 * after first screening pairs by their elements' distinct-value counts. For pairs that pass, the
 * constructor draws five random values per side through getRandomInstance. It checks each one with
 * containsInstance, using Jaccard token similarity above 0.8. Hit counts select fixed Y/N weights
 * on a TreeMassPotential, and the per-pair results go to the base class through setUSRs.
 */
package uk.ac.ic.doc.automed.matching.modules.probability.binary;

import com.wcohen.secondstring.AbstractStringDistance;
import com.wcohen.secondstring.Jaccard;
import com.wcohen.secondstring.StringWrapper;
import com.wcohen.secondstring.tokens.SimpleTokenizer;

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

public class JaroAtomicExistenceModule extends AbstractModule {

	public JaroAtomicExistenceModule(SchemaElementPair[] sep) throws UninstantiatedException, MatchException {
	    Jaccard jaccard = new Jaccard(SimpleTokenizer.DEFAULT_TOKENIZER);
	    
	    UncertainSchemaElementPair[] uSEP = new UncertainSchemaElementPair[sep.length];
		
		for (int i = 0; i < sep.length; i++) {

			SchemaElement f1e = sep[i].getFirstElement();
			SchemaElement f2e = sep[i].getSecondElement();
			
		    int f1Size = f1e.numOfInstances();
			int f2Size = f2e.numOfInstances();
		
			String[] f1RealInstances = f1e.getInstances();
			String[] f2RealInstances = f2e.getInstances();
			
			int f1Distinct = f1e.getNumOfDistinctInstances();
			int f2Distinct = f2e.getNumOfDistinctInstances();
			
		    Proposition Y = new Proposition(frame);
		    Y.set(6);
		
		    Proposition N = new Proposition(frame);
		    N.set(0);
		
		    MassPotential mp = new TreeMassPotential(frame);
		    
		    Integer f1IType = f1e.getDtPattern();
		    Integer f2IType = f2e.getDtPattern();
		    
		    System.out.println(""+f1e+" "+f2e+" &&&&&&&&&&& "+(((double)f1Distinct)/f1RealInstances.length)+" "+(((double)f2Distinct)/f2RealInstances.length));
		    
		    
		    // A negative distinct count on either side yields an even 500/500 split before any
		    // sampling.
		    if (f1Distinct<0 || f2Distinct<0) {
		    	mp.addEvidence(Y, 500);
		    	mp.addEvidence(N, 500);
		    	uSEP[i] = new UncertainSchemaElementPair(sep[i], mp);
		    }
		    else if ((f1Distinct<3 && f2Distinct>3) || (f1Distinct>3 && f2Distinct<3)) {
		    	mp.addEvidence(Y, 400);
		    	mp.addEvidence(N, 600);
		    	uSEP[i] = new UncertainSchemaElementPair(sep[i], mp);
		    }
		    else if (f1Distinct<3 && f2Distinct<3) {
		    	mp.addEvidence(Y, 400);
		    	mp.addEvidence(N, 600);
		    	uSEP[i] = new UncertainSchemaElementPair(sep[i], mp);
		    }
		    
		    else if (f1Size>0 && f2Size>0) {
	
				int numOfSamples = 5;
				
				int f1Sample = 0;
				int f2Sample = 0;
				
				int f1Hits = 0;
				int f2Hits = 0;
				
				for (int q = 0; q<numOfSamples; q++) {
				
					// With false, getRandomInstance returns the bare value without an
					// attached-element prefix, the same form as the getInstances lists it is
					// searched against.
					String f1randomInstance = getRandomInstance(f1e,false);
					String f2randomInstance = getRandomInstance(f2e, false);
					
					    boolean f1SearchResult = containsInstance(jaccard, f1randomInstance, f2RealInstances);
						boolean f2SearchResult = containsInstance(jaccard, f2randomInstance, f1RealInstances);
					
					
					if (f1SearchResult) f1Hits++;
					if (f2SearchResult) f2Hits++;
					
					// f1Sample becomes 1 exactly when f1Hits is above zero, so the branches below
					// follow the hit counts.
					if (f1Sample==0 && f1SearchResult==true) f1Sample = 1;
					if (f2Sample==0 && f2SearchResult==true) f2Sample = 1;
					
				}
		
				
				// No hit either way gives 400/600. A hit in only one direction gives 550/450,
				// rising to 600/400 when all five samples of that direction hit.
				if (f1Sample==0 && f2Sample==0) {
					mp.addEvidence(Y, 400);
					mp.addEvidence(N, 600);
					uSEP[i] = new UncertainSchemaElementPair(sep[i], mp);
				}
				else if (f1Sample==0&&f2Sample==1) {
					  if(f2Hits<numOfSamples) {
			        	mp.addEvidence(N, 450);
			        	mp.addEvidence(Y, 550);
					  }
					  else {
			        	mp.addEvidence(N, 400);
			        	mp.addEvidence(Y, 600);
			          }
			        	uSEP[i] = new UncertainSchemaElementPair(sep[i], mp);
			    }
				else if (f1Sample==1&&f2Sample==0) {
					  if(f1Hits<numOfSamples) {
			        	mp.addEvidence(N, 450);
			        	mp.addEvidence(Y, 550);
					  }
					  else {
			        	mp.addEvidence(N, 400);
			        	mp.addEvidence(Y, 600);
					  }
			        	uSEP[i] = new UncertainSchemaElementPair(sep[i], mp);
				}
				else {
					// Both directions hit: equal counts give 750/250 at five hits and 700/300
					// below that. Unequal counts give 700/300 when the larger count is five and
					// 650/350 otherwise; for example, 5 and 3 hits give 700/300. The three
					// comparisons cover every case, so uSEP[i] is always set.
					if (f1Hits==f2Hits) {
						
		                  if(f1Hits==5) {
		                	mp.addEvidence(N, 250);
		                	mp.addEvidence(Y, 750);
		                  }
		                  else {
		                    mp.addEvidence(N, 300);
		                    mp.addEvidence(Y, 700);
		                  }
		                  uSEP[i] = new UncertainSchemaElementPair(sep[i], mp);
						
					}
					else if (f1Hits>f2Hits) {
		                  if(f1Hits==5) {
	                	  mp.addEvidence(N, 300);
	                	  mp.addEvidence(Y, 700);
		                  }
		                  else {
	                      mp.addEvidence(N, 350);
	                      mp.addEvidence(Y, 650);
		                  }	
		                  uSEP[i] = new UncertainSchemaElementPair(sep[i], mp);
						
					}
					else if (f1Hits<f2Hits) {
		                  if(f2Hits==5) {
		                      mp.addEvidence(N, 300);
		                	  mp.addEvidence(Y, 700);
		                  }
		                  else {
	                          mp.addEvidence(N, 350);
	                          mp.addEvidence(Y, 650);
		                  }	
		                  uSEP[i] = new UncertainSchemaElementPair(sep[i], mp);
						
					}
					
				}
				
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
	 * Returns true at the first target value whose similarity exceeds 0.8, and false for an empty
	 * target or no match. Each target value is prepared again on every call, so cost grows with
	 * target length times samples.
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
	 * Picks an index through Util.random and returns that value. When instanceOfF1 is true, the
	 * value is prefixed by each attached element's value at the same index and a '+'; this class
	 * only passes false.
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
	
	
	private String[] getFullInstances(SchemaElement e) {
        
        String[] i = e.getInstances();
        SchemaElement[] attachments =  e.getAttachedElements();
        
        String[] fullInstances = new String[i.length];
        String fullInstance = null;
        
        for(int p=0; p<fullInstances.length; p++) {
        	
        	fullInstance = "";
        	
        	for (int j=0; j<attachments.length; j++) {
        		fullInstance = fullInstance + attachments[j].getInstances()[p]+"+";	
        	}	
        	
        	fullInstance = fullInstance + i[p];
        	
        	fullInstances[p] = fullInstance;
        }
        
     
        return fullInstances;
        
	}
	
	
}
