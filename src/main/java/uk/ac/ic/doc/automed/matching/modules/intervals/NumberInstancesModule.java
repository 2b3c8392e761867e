package uk.ac.ic.doc.automed.matching.modules.intervals;

import it.zenvetec.cs.belief.MassPotential;
import it.zenvetec.cs.belief.Proposition;
import it.zenvetec.cs.belief.TreeMassPotential;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import uk.ac.ic.doc.automed.matching.MatchException;
import uk.ac.ic.doc.automed.matching.SchemaElement;
import uk.ac.ic.doc.automed.matching.SchemaElementPair;
import uk.ac.ic.doc.automed.matching.UncertainSchemaElementPair;
import uk.ac.ic.doc.automed.matching.UninstantiatedException;
import uk.ac.ic.doc.automed.matching.modules.AbstractModule;

/**
 * A module that matches schema elements basing on the comparison of the number of their instances.
 *
 * <p/> 
 * This module is the basic module to compare the number of the instances of 
 * schema elements to evaluate the correspondence between them when both 
 * belong to complete schemata.
 * The assumption is that when two elements both belong to complete schemata 
 * (which means that they have complete instance sets) the number of instances 
 * of one element must be equal to the number of instances of the other element 
 * to suggest a one-to-one correspondence. if the number differs, then it is 
 * possible to assume that the one with more instances is more general than  
 * respect the other element, suggesting a relationship. 
 */

public class NumberInstancesModule extends AbstractModule {
	/**
	 * Constructor. 
	 * 
	 * @param s1 the ArrayList of schema elements for which the number perspective of the instances must be analysed.
	 * @param s2 the ArrayList of schema elements for which the number perspective of the instances must be analysed.
	 * 
	 * @throws UninstantiatedException 
	 * @throws MatchException 
	 */
	public NumberInstancesModule( ArrayList s1, ArrayList s2 ) throws UninstantiatedException, MatchException {
		// Degrees are worked out in both directions because a pair's degree is not symmetric.
		Hashtable d1 = getNumberInstancesDegrees( s1, s2 );
		Hashtable d2 = getNumberInstancesDegrees( s2, s1 );
		
		setBidirectionalDegrees( d1, d2 );
	}
	
	/**
	 * Constructor. 
	 * 
	 * @param s1 the array of schema elements for which the number perspective of the instances must be analysed.
	 * @param s2 the array of schema elements for which the number perspective of the instances must be analysed.
	 * @throws MatchException 
	 * @throws UninstantiatedException 
	 */
	public NumberInstancesModule( SchemaElement[] s1, SchemaElement[] s2 ) throws UninstantiatedException, MatchException {
		Hashtable d1 = getNumberInstancesDegrees( s1, s2 );
		Hashtable d2 = getNumberInstancesDegrees( s2, s1 );
		
		setBidirectionalDegrees( d1, d2 );
	}
	
	/**
	 * Constructor. 
	 * 
	 * @param usrsToMatch the USRs containing the pairs of elements for which the number perspective of the instances must be analysed.
	 * @throws MatchException 
	 * @throws UninstantiatedException 
	 */
	public NumberInstancesModule( SchemaElementPair[] usrsToMatch ) throws UninstantiatedException, MatchException {
		UncertainSchemaElementPair[] evaluatedUsrs = new UncertainSchemaElementPair[usrsToMatch.length]; 
		
		for( int i = 0; i < usrsToMatch.length; i++ ) {
			SchemaElement e1 = usrsToMatch[i].getFirstElement();
			SchemaElement e2 = usrsToMatch[i].getSecondElement();
			
			int num1 = e1.numOfInstances();
			int num2 = e2.numOfInstances();
			
			// The proposition starts as the full frame, and each comparison below removes the
			// outcomes that the counts rule out.
			Proposition p1 = new Proposition( frame );
			p1.setAll();
			
			// With fewer instances in e1, indices 1 and 3 are removed, leaving 0, 2, 4 and 5
			// possible.
			if( num1 < num2) { 
				p1.unset(1);
				p1.unset(3); // e1 contains e2
			}
			else if( num1 > num2) {
				p1.unset(1);
				p1.unset(2); // e2 contains e1
			}
			else {
				p1.unset(2); // e2 contains e1
				p1.unset(3); // e1 contains e2
			}
			
			MassPotential sup = new TreeMassPotential( frame );
			// All of the mass goes to one set, so this module never prefers a single outcome
			// within it.
			sup.addEvidence( p1, 1000.0 );
			
			UncertainSchemaElementPair usr = new UncertainSchemaElementPair( usrsToMatch[i], sup );
			evaluatedUsrs[i] = usr;
		}
		
		setUSRs( evaluatedUsrs );
	}
	
	/**
	 * Elements with zero or fewer instances are skipped, which also prevents dividing by zero
	 * below.
	 */
	private static Hashtable getNumberInstancesDegrees( SchemaElement[] s1, SchemaElement[] s2 ) throws MatchException {
		Hashtable d = new Hashtable();
		
		for( int i = 0; i < s1.length; i++ ) {
			SchemaElement e = s1[i];
			int num1 = -1; 
			num1 = e.numOfInstances(); 
			if( num1 > 0 ) {
				for( int x = 0; x < s2.length; x++ ) {
					SchemaElement se = s2[x];
					int num2 = -1;
					num2 = se.numOfInstances();
					if( num2 > 0 ) {
						SchemaElementPair pair = new SchemaElementPair( e, se );
						// The degree is 1 when e has no more instances than se, otherwise the
						// ratio; for example, 3 against 12 gives 0.25.
						if( num1 <= num2 ) {
							d.put( pair, new Double( 1 ) );
						}
						else {
							d.put( pair, new Double( (double)num2 / (double)num1 ) );
						}
					}
				}
			}
		}
		
		return d;
	}
	
	/**
	 * This follows the same rule as the array version, so changes to one should be made to both.
	 */
	private static Hashtable getNumberInstancesDegrees( ArrayList s1, ArrayList s2 ) throws MatchException {
		Hashtable d = new Hashtable();
		
		for( Iterator a = s1.iterator(); a.hasNext(); ) {
			SchemaElement e = (SchemaElement)a.next();
			int num1 = -1;
			num1 = e.numOfInstances(); 
			if( num1 > 0 ) {
				for( Iterator b = s2.iterator(); b.hasNext(); ) {
					SchemaElement se = (SchemaElement)b.next();
					int num2 = -1;
					num2 = se.numOfInstances();
					if( num2 > 0 ) {
						SchemaElementPair pair = new SchemaElementPair( e, se );
						if( num1 <= num2 ) {
							d.put( pair, new Double( 1 ) );
						}
						else {
							d.put( pair, new Double( (double)num2 / (double)num1 ) );
						}
					}
				}
			}
		}
		
		return d;
	}
}
