package uk.ac.ic.doc.automed.matching.modules.bidirectionalmap;

import it.zenvetec.cs.belief.MassPotential;
import it.zenvetec.cs.belief.Proposition;
import it.zenvetec.cs.belief.TreeMassPotential;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import uk.ac.ic.doc.automed.matching.SchemaElement;
import uk.ac.ic.doc.automed.matching.SchemaElementPair;
import uk.ac.ic.doc.automed.matching.UncertainSchemaElementPair;
import uk.ac.ic.doc.automed.matching.UninstantiatedException;
import uk.ac.ic.doc.automed.matching.modules.AbstractModule;

/**
 * ElementNameModule determines the degree of comparison between SchemaElement names in two Schema. 
 * 
 */
public class ElementNameModule extends AbstractModule {
	
	/**
	 * Returns an ElementNameModule for the purpose of finding how close the elements are to each other.
	 * 
	 * @param a		an array list of schema elements from Schema A
	 * @param b		an array list of schema elements from Schema B
	 */
	public ElementNameModule(ArrayList a, ArrayList b) {
		this.setBidirectionalDegrees(this.getNameComparisonDegrees(a, b), this.getNameComparisonDegrees(b, a));
	}
	
	/**
	 * Returns an ElementNameModule for the purpose of finding how close the elements are to each other.
	 * 
	 * @param a		an array of schema elements from Schema A
	 * @param b		an array of schema elements from Schema B
	 */
	public ElementNameModule(SchemaElement[] a, SchemaElement[] b) {
		this.setBidirectionalDegrees(this.getNameComparisonDegrees(a, b), this.getNameComparisonDegrees(b, a));
	}
	
	/**
	 * Returns an ElementNameModule for the purpose of augmenting the weights of user-supplied 
	 * links between schema elements.
	 * 
	 * @param sp  	an array of SchemaElementPairs thought to match by the user
	 * @throws UninstantiatedException		if there are any uninstantiated finite sigma functions or incomplete Propositions
	 */
	
	public ElementNameModule(SchemaElementPair[] sp) throws UninstantiatedException {
		UncertainSchemaElementPair[] usrs = new UncertainSchemaElementPair[sp.length];
		for (int i = 0; i < sp.length; i++) {
			SchemaElement first = sp[i].getFirstElement();
			SchemaElement second = sp[i].getSecondElement();
 
			String name1 = first.getName();
			String name2 = second.getName();

			MassPotential masspot = new TreeMassPotential(AbstractModule.frame);
			Proposition hyp = new Proposition(AbstractModule.frame); hyp.setAll();		// complete ignorance
			
			// Exact names give 700 to proposition 1, a containment either way gives 600 to
			// proposition 2 or 3, and the rest stays uncommitted.
			if (name1.equals(name2)) {
				Proposition prop1 = new Proposition(AbstractModule.frame); prop1.set(1);	// coinciding
				masspot.addEvidence(prop1, 700);
				masspot.addEvidence(hyp, 300);
			}
			else if (name1.indexOf(name2) >= 0) {
				Proposition prop1 = new Proposition(AbstractModule.frame); prop1.set(2);	// name1 contains name2
				masspot.addEvidence(prop1, 600);
				masspot.addEvidence(hyp, 400);				
			}
			else if (name2.indexOf(name1) >= 0) {
				Proposition prop1 = new Proposition(AbstractModule.frame); prop1.set(3);	// name2 contains name1
				masspot.addEvidence(prop1, 600);
				masspot.addEvidence(hyp, 400);
			}
			else {
				masspot.addEvidence(hyp, 1000);
			}
			
			usrs[i] = new UncertainSchemaElementPair(sp[i], masspot);			
		}
		
		this.setUSRs(usrs);
	}

	// returns a hashtable that retains the degrees of separation
	private static Hashtable getNameComparisonDegrees(SchemaElement[] array1, SchemaElement[] array2) {
		Hashtable vector = new Hashtable();
		
		// loops through first array
		for(int i = 0; i < array1.length; i++) {
			SchemaElement element1 = array1[i];
			String name1 = element1.getName();
			
			// loops through second array
			for(int j = 0; j < array2.length; j++) {
				SchemaElement element2 = array2[j];
				String name2 = element2.getName();

				SchemaElementPair pair = new SchemaElementPair(element1,element2);
					
				// compares the two names for coincidence (degree = 1)
				if(name1.equals(name2)) {
					vector.put(pair, new Double(1));
				} else if(name1.indexOf(name2) >= 0) {	// checks to see if name2 occurs within name1
					vector.put(pair, new Double(1));
				} else if(name2.indexOf(name1) >= 0) {	// checks to see if name1 occurs within name2
					vector.put(pair, new Double(0.2));
				} else {								
					vector.put(pair, new Double(0));	// no relation found
				}
			}
		}
		
		return vector;
	}
	
	// repeat of above
	private static Hashtable getNameComparisonDegrees(ArrayList array1, ArrayList array2) {
		Hashtable vector = new Hashtable();

		for(Iterator i = array1.iterator(); i.hasNext();) {
			SchemaElement element1 = (SchemaElement)i.next();
			String name1 = element1.getName();

			for(Iterator j = array2.iterator(); j.hasNext();) {
				SchemaElement element2 = (SchemaElement)j.next();
				String name2 = element2.getName();

				SchemaElementPair pair = new SchemaElementPair(element1,element2);
				
				if(name1.equals(name2)) {
					vector.put(pair, new Double(1));
				} else if(name1.indexOf(name2) >= 0) {
					vector.put(pair, new Double(1));
				} else if(name2.indexOf(name1) >= 0) {
					vector.put(pair, new Double(0.2));
				} else {
					vector.put(pair, new Double(0));
				}
			}
		}

		return vector;
	}
	
}
