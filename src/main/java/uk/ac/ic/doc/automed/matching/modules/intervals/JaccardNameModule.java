/*
 * Scores how similar the two element names are in each schema-element pair and turns the score
 * into a mass potential over the module's frame. Each name is tokenized and compared with a
 * Jaccard similarity. The score falls into one of three fixed bands, and each band spreads 1000
 * units of evidence in a preset way. The resulting uncertain pairs are passed to the base class in
 * the same order as the input.
 */
package uk.ac.ic.doc.automed.matching.modules.intervals;

import com.wcohen.secondstring.Jaccard;
import com.wcohen.secondstring.tokens.SimpleTokenizer;

import it.zenvetec.cs.belief.MassPotential;
import it.zenvetec.cs.belief.Proposition;
import it.zenvetec.cs.belief.TreeMassPotential;

import uk.ac.ic.doc.automed.matching.SchemaElement;
import uk.ac.ic.doc.automed.matching.SchemaElementPair;
import uk.ac.ic.doc.automed.matching.UncertainSchemaElementPair;
import uk.ac.ic.doc.automed.matching.UninstantiatedException;
import uk.ac.ic.doc.automed.matching.modules.AbstractModule;

/**
 * A module that matches the names of the schema elements using a Jaccard distance string matcher.
 *
 * <p/> 
 * This module calculates the degrees using the Jaccard algorithm for the string matching between two 
 * elements' names.
 */
public class JaccardNameModule extends AbstractModule {	
	/**
	 * Constructor. 
	 * 
	 * @param usrsToMatch the USRs to be used for the matching analysis.
	 * */
	public JaccardNameModule( SchemaElementPair[] usrsToMatch ) throws UninstantiatedException {
		// The score is the token overlap divided by the token union; for example, names sharing
		// one of two distinct tokens score 1/2 = 0.5.
		Jaccard m = new Jaccard( SimpleTokenizer.DEFAULT_TOKENIZER );
		UncertainSchemaElementPair[] evaluatedUsrs = new UncertainSchemaElementPair[usrsToMatch.length]; 
		
		for( int i = 0; i < usrsToMatch.length; i++ ) {
			SchemaElement e1 = usrsToMatch[i].getFirstElement();
			SchemaElement e2 = usrsToMatch[i].getSecondElement();			
			
			String attr1 = e1.getName();
			String attr2 = e2.getName();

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
			Proposition omega = new Proposition( frame );
			// Omega covers the whole frame; it takes all the mass only in the lowest band, where
			// the names give no commitment.
			omega.setAll();
			
			double scoreFirst2Sec = m.score( m.prepare( attr1 ), m.prepare( attr2 ) );
			
			// A score of 0.8 lands here: 500 goes to {1}, 400 to {2,3,4,5} and 100 to {0}.
			if( scoreFirst2Sec > 0.7 ) {
				sup.addEvidence( p1, 500.0 );
				Proposition p6a = new Proposition( frame );
				p6a.set(2); p6a.set(3); p6a.set(4); p6a.set(5);
				sup.addEvidence( p6a, 400.0 );
				sup.addEvidence( p6, 100.0 );
			}
			else if( scoreFirst2Sec > 0.4 ) {
				Proposition sup6a = new Proposition( frame );
				sup6a.set(1); sup6a.set(2); sup6a.set(3); sup6a.set(4); sup6a.set(5);
				sup.addEvidence( sup6a, 700.0 );
				sup.addEvidence( p6, 300.0 );
			}
			else {
				sup.addEvidence( omega, 1000.0 );
			}
			
			
			UncertainSchemaElementPair usr = new UncertainSchemaElementPair( usrsToMatch[i], sup );
			evaluatedUsrs[i] = usr;
		}
		
		// Entry i of the array always corresponds to input pair i.
		setUSRs( evaluatedUsrs );
	}
}
