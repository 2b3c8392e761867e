/*
 * Compares the instance values of the two elements in each schema-element pair by sampling, and
 * turns the outcome into a mass potential over the module's frame. Five composite values, made of
 * an instance joined with its attached-element values, are drawn from each side. Jaro similarity
 * is used to look for each of them among all composite values of the other side. The number of
 * samples scoring above the threshold on each side picks one of several fixed evidence
 * distributions. Full value lists are cached: the first element's list is kept only while
 * consecutive pairs share that element, and the second element's list is kept for the whole run.
 */
package uk.ac.ic.doc.automed.matching.modules.intervals;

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
 * A module that matches the instances of the schema elements using a 
 * Jaro string matching algorithm.
 *
 * <p/> 
 * This module calculates the degrees using a random sampling algorithm that 
 * works with 5 randomly chosen instances from each element of each schema to
 * check whether there is at least a matching instance between them.
 */
public class JaroExistenceModule extends AbstractModule {	
	/**
	 * A similarity must be strictly above 0.8 to count as a match, both for the sample counts and
	 * for the early exit in scoreInstance.
	 */
	private static final double THRESHOLD = 0.8;
	
	/**
	 * Constructor. 
	 * 
	 * @param usrsToMatch the USRs to be used for the matching analysis.
	 * @throws MatchException 
	 * @throws UninstantiatedException 
	 */
	public JaroExistenceModule( SchemaElementPair[] usrsToMatch ) throws UninstantiatedException, MatchException {
		Jaro m = new Jaro();
		UncertainSchemaElementPair[] evaluatedUsrs = new UncertainSchemaElementPair[usrsToMatch.length]; 
		
		String[] fullInstancesA1 = null;
		SchemaElement lastElement1 = null;
		// This map is keyed by the second element and relies on SchemaElement's equals and
		// hashCode, so each distinct second element is expanded only once.
		HashMap fullInstances = new HashMap();
		
		for( int i = 0; i < usrsToMatch.length; i++ ) {
			SchemaElement e1 = usrsToMatch[i].getFirstElement();
			SchemaElement e2 = usrsToMatch[i].getSecondElement();
			
			System.out.println( new StringBuffer().append( e1 ).append( " " ).append( e2 ).toString() );
			
			int num1 = e1.numOfInstances();
			int num2 = e2.numOfInstances();
			
			String[] fullInstances1 = null;
			// Only the most recent first element is remembered, so the reuse pays off when the
			// input pairs are grouped by their first element.
			if( lastElement1 != null && e1.equals( lastElement1 ) ) {
				fullInstances1 = fullInstancesA1;				
			}
			else {
				fullInstances1 = getFullInstances( e1 );
				fullInstancesA1 = fullInstances1;
				lastElement1 = e1;
			}
			
			String[] fullInstances2 = null;
			if( !fullInstances.containsKey( e2 ) ) {
				fullInstances2 = getFullInstances( e2 );
				fullInstances.put( e2, fullInstances2 );
			}
			else {
				fullInstances2 = (String[])fullInstances.get( e2 );
			}
			
			String[] instances1 = e1.getInstances();
			String[] instances2 = e2.getInstances();
			
			Proposition p1 = new Proposition( frame );
			p1.set(1);
			Proposition p2 = new Proposition( frame );
			p2.set(3);
			Proposition p3 = new Proposition( frame );
			p3.set(2);
			Proposition p4 = new Proposition( frame );
			p4.set(4);
			Proposition p5 = new Proposition( frame );
			p5.set(5);
			Proposition p6 = new Proposition( frame );
			p6.set(0);
			
			MassPotential sup = new TreeMassPotential( frame );
			
			// When either side has no instances, no sampling is done: 175 goes to {0} and 165 goes
			// to each singleton from {1} to {5}.
			if( !( num1 > 0 && num2 > 0 ) ) {
				sup.addEvidence( p6, 175.0 );
				sup.addEvidence( p5, 165.0 );
				sup.addEvidence( p4, 165.0 );
				sup.addEvidence( p3, 165.0 );
				sup.addEvidence( p2, 165.0 );
				sup.addEvidence( p1, 165.0 );
			}
			else {
				// The literal 5 in the checks below equals this sample size and means "every
				// sample matched".
				int sampleSize = 5;
				double sum2in1 = 0.0;
				double sum1in2 = 0.0;
				int matchesIn1 = 0;
				int matchesIn2 = 0;
				boolean exists1in2All = false;
				boolean exists2in1All = false;
				
				for( int x = 0; x < sampleSize; x++ ) {
					// Samples include attached-element values joined by "+", in the same layout
					// as the strings built by getFullInstances.
					String r1 = getRandomInstance( e1, true );
					String r2 = getRandomInstance( e2, true );
					
					// s1in2 tests e1's sample against e2's values and feeds matchesIn1, while
					// s2in1 tests e2's sample against e1's values and feeds matchesIn2.
					double s1in2 = scoreInstance( m, r1, fullInstances2 );					
					double s2in1 = scoreInstance( m, r2, fullInstances1 );
					
					sum2in1 += s2in1;
					sum1in2 += s1in2;
					
					if( s1in2 > THRESHOLD ) {
						matchesIn1++;
					}
					if( s2in1 > THRESHOLD ) {
						matchesIn2++;
					}
						
					// These flags become true exactly when the matching counter is above zero.
					exists1in2All = exists1in2All || s1in2 > THRESHOLD;
					exists2in1All = exists2in1All || s2in1 > THRESHOLD;
				}
				
				double averageSum2in1 = sum2in1 / sampleSize;
				double averageSum1in2 = sum1in2 / sampleSize;
				
				// With equal counts, 5 and 5 gives 525 on {1}, 150 each on {2}, {3} and {4}, and
				// 25 on {0}. Any other tie, such as 2 and 2, gets the fallback: 650 on {4}, 250 on
				// {0} and 25 on each other singleton.
				if( exists1in2All == true && exists2in1All == true ) {
					if( matchesIn1 == matchesIn2 ) {
						if( matchesIn1 == 5 ) {
							sup.addEvidence( p1, 525.0 );                   
							sup.addEvidence( p3, 150.0 );
							sup.addEvidence( p2, 150.0 );
							sup.addEvidence( p4, 150.0 );
							sup.addEvidence( p6, 25.0 );
						}
						else {									
							sup.addEvidence( p4, 650.0 );
							sup.addEvidence( p6, 250.0 );
							sup.addEvidence( p5, 25.0 );
							sup.addEvidence( p3, 25.0 );
							sup.addEvidence( p2, 25.0 );
							sup.addEvidence( p1, 25.0 );
						}
					}
					else if( matchesIn1 > matchesIn2 ) {
						if( matchesIn1 == 5 ) {
							sup.addEvidence( p3, 620.0 );
							sup.addEvidence( p4, 220.0 );
							sup.addEvidence( p6, 85.0 );
							sup.addEvidence( p2, 25.0 );
							sup.addEvidence( p6, 25.0 );
							sup.addEvidence( p5, 25.0 );
						}
						else {
							sup.addEvidence( p4, 650.0 );
							sup.addEvidence( p6, 250.0 );
							sup.addEvidence( p5, 25.0 );
							sup.addEvidence( p3, 25.0 );
							sup.addEvidence( p2, 25.0 );
							sup.addEvidence( p1, 25.0 );
						}						
					}
					else if( matchesIn1 < matchesIn2 ) {
						if( matchesIn2 == 5 ) {
							sup.addEvidence( p2, 620.0 );
							sup.addEvidence( p4, 220.0 );
							sup.addEvidence( p6, 85.0 );
							sup.addEvidence( p3, 25.0 );
							sup.addEvidence( p6, 25.0 );
							sup.addEvidence( p5, 25.0 );
						}
						else {
							sup.addEvidence( p4, 650.0 );
							sup.addEvidence( p6, 250.0 );
							sup.addEvidence( p5, 25.0 );
							sup.addEvidence( p3, 25.0 );
							sup.addEvidence( p2, 25.0 );
							sup.addEvidence( p1, 25.0 );
						}
					}					
				}
				else if( exists1in2All == true && exists2in1All == false ) {
					if( matchesIn1 < 5 ) {
						sup.addEvidence( p4, 650.0 );
						sup.addEvidence( p6, 250.0 );
						sup.addEvidence( p5, 25.0 );
						sup.addEvidence( p3, 25.0 );
						sup.addEvidence( p2, 25.0 );
						sup.addEvidence( p1, 25.0 );
					}
					else {
						sup.addEvidence( p3, 620.0 );
						sup.addEvidence( p4, 220.0 );
						sup.addEvidence( p6, 85.0 );
						sup.addEvidence( p2, 25.0 );
						sup.addEvidence( p6, 25.0 );
						sup.addEvidence( p5, 25.0 );
					}
				}
				else if( exists1in2All == false && exists2in1All == true ) {
					if( matchesIn2 < 5 ) {
						sup.addEvidence( p4, 650.0 );
						sup.addEvidence( p6, 250.0 );
						sup.addEvidence( p5, 25.0 );
						sup.addEvidence( p3, 25.0 );
						sup.addEvidence( p2, 25.0 );
						sup.addEvidence( p1, 25.0 );
					}
					else {
						sup.addEvidence( p2, 620.0 );
						sup.addEvidence( p4, 220.0 );
						sup.addEvidence( p6, 85.0 );
						sup.addEvidence( p3, 25.0 );
						sup.addEvidence( p6, 25.0 );
						sup.addEvidence( p5, 25.0 );
					}
				}
				else if( exists1in2All == false && exists2in1All == false ) {
					sup.addEvidence( p5, 350.0);
					sup.addEvidence( p6, 350.0);
					sup.addEvidence( p4, 75.0 );
					sup.addEvidence( p2, 75.0 );
					sup.addEvidence( p3, 75.0 );
					sup.addEvidence( p1, 75.0 );
				}
			}
			
			UncertainSchemaElementPair usr = new UncertainSchemaElementPair( usrsToMatch[i], sup );
			evaluatedUsrs[i] = usr;
		}
		
		setUSRs( evaluatedUsrs );
	}
	

	
	/**
	 * Returns the first score above THRESHOLD rather than the maximum, or the highest score if
	 * none passes, or 0.0 for an empty array. For example, scores 0.5, 0.85, 0.95 return 0.85,
	 * which is enough because callers only compare the result with THRESHOLD.
	 */
	public double scoreInstance( AbstractStringDistance m, String instance1, String[] instances2 ) {
		double maxSum = 0.0; 		
		StringWrapper sw1 = m.prepare( instance1 );
		
		for( int y = 0; y < instances2.length; y++ ) {
			StringWrapper sw2 = m.prepare( instances2[y] );
			double sum = m.score( sw1, sw2 );
			
			if( sum > THRESHOLD ) {
				maxSum = sum;
				break;
			}
			else if( maxSum < sum ) {
				maxSum = sum;
			}
		}
		
		return maxSum;
	}
	
	/**
	 * Gives the same answer as testing scoreInstance(...) > THRESHOLD, but as a boolean.
	 */
	public boolean containsInstance( AbstractStringDistance m, String instance1, String[] instances2 ) {
		StringWrapper sw1 = m.prepare( instance1 );
		
		for( int y = 0; y < instances2.length; y++ ) {
			StringWrapper sw2 = m.prepare( instances2[y] );
			double sum = m.score( sw1, sw2 );
			
			if( sum > THRESHOLD ) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * The single index r is used for the element and for every attached element, so their instance
	 * arrays are assumed to be aligned by row. For example, "Smith" with attached values "John"
	 * and "London" gives "Smith+John+London". With no attached elements the result ends in a bare
	 * "+".
	 */
	private String getRandomInstance( SchemaElement e, boolean withComposite ) throws MatchException {
		int num1 = e.numOfInstances();
		int r = Util.random( num1 );		
		
		String[] instances1 = e.getInstances();	
		SchemaElement[] related = e.getAttachedElements();
		
		String fullValue = ""; 
		
		fullValue = new StringBuffer().append( fullValue ).append( instances1[r] ).toString();
		
		if( withComposite ) {
			fullValue = new StringBuffer().append( fullValue ).append( "+" ).toString();
			for( int i = 0; i < related.length; i++ ) {
				fullValue = new StringBuffer().append( fullValue ).append( related[i].getInstances()[r] ).toString(); 
				if( i != related.length - 1 ) {
					fullValue = new StringBuffer().append( fullValue ).append( "+" ).toString();
				}
			}
		}
		
		return fullValue;
	}
	
	/**
	 * Builds one composite string per instance in the same "value+attached+..." layout as
	 * getRandomInstance. This lets a sampled value match its own row exactly.
	 */
	private String[] getFullInstances( SchemaElement e ) {
		String[] eInstances = e.getInstances();		
		SchemaElement[] eAttachments = e.getAttachedElements();
		
		String fullValue = null;
		ArrayList fullInstances = new ArrayList();
		for( int i = 0; i < eInstances.length; i++ ) {
			String instance = eInstances[i];
			fullValue = new StringBuffer().append( "" ).append( eInstances[i] ).append( "+" ).toString();
			
			for( int z = 0; z < eAttachments.length; z++ ) {
				fullValue = new StringBuffer().append( fullValue ).append( eAttachments[z].getInstances()[i] ).toString();
				if( z != eAttachments.length - 1 ) {
					fullValue = new StringBuffer().append( fullValue ).append( "+" ).toString();
				}
			}
			
			fullInstances.add( fullValue );
		}
		
		// Passing a String[] to toArray makes the array's runtime type String[], which the cast
		// requires.
		return (String[])fullInstances.toArray( new String[0] );
	}
}
