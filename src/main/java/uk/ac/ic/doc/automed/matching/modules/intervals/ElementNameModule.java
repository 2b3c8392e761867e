/*
 * Scores how alike two schema elements' names are, using only string equality and substring
 * containment. The list and array constructors fill a degree table for every ordered pair in each
 * direction and pass both tables to setBidirectionalDegrees. The pair constructor instead builds
 * one mass potential per pair and passes them to setUSRs.
 */
package uk.ac.ic.doc.automed.matching.modules.intervals;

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

public class ElementNameModule extends AbstractModule {
		
	public ElementNameModule(ArrayList nodeRepresentation1, ArrayList nodeRepresentation2){
		// The degrees are computed twice with the arguments swapped because they are asymmetric:
		// "customer_id" against "id" gets 1.0, while "id" against "customer_id" gets 0.2.
		Hashtable doubleDegrees1 = getNameComparisonDegrees(nodeRepresentation1, nodeRepresentation2);
		Hashtable doubleDegrees2 = getNameComparisonDegrees(nodeRepresentation2, nodeRepresentation1);
		this.setBidirectionalDegrees(doubleDegrees1,doubleDegrees2);
	}
	
	public ElementNameModule(SchemaElement[] es1, SchemaElement[] es2){
		Hashtable doubleDegrees1 = getNameComparisonDegrees(es1, es2);
		Hashtable doubleDegrees2 = getNameComparisonDegrees(es2, es1);
		this.setBidirectionalDegrees(doubleDegrees1,doubleDegrees2);
	}
	
	public ElementNameModule(SchemaElementPair[] pairs) throws UninstantiatedException{
		UncertainSchemaElementPair[] usrs = new UncertainSchemaElementPair[pairs.length];
			
		for(int i = 0; i < pairs.length; i++){			
			SchemaElement e1 = pairs[i].getFirstElement();
			SchemaElement e2 = pairs[i].getSecondElement();
			
			String name1 = e1.getName();
			String name2 = e2.getName();			
			
			MassPotential MP = new TreeMassPotential(this.frame);
			Proposition all = new Proposition(this.frame);
			all.setAll();
			
			//EXACT MATCH
			if(name1.equals(name2)){
				// Each case spends 1000 in total; equal names put 700 on {1} and 300 on the whole
				// frame.
				Proposition exactmatch = new Proposition(this.frame);
				exactmatch.set(1);
				MP.addEvidence(exactmatch,700d);
				MP.addEvidence(all,300d);
			}
			else if(name1.indexOf(name2) >= 0){								
				// The direction of containment picks the singleton. If name1 contains name2, 600
				// goes on {2}; in the reverse case 600 goes on {3}. Either way 400 is left on the
				// whole frame.
				Proposition max = new Proposition(this.frame);
				max.set(2);
				MP.addEvidence(max,600d);
				MP.addEvidence(all,400d);													
			}
			else if(name2.indexOf(name1) >= 0){								
				Proposition max = new Proposition(this.frame);
				max.set(3);
				MP.addEvidence(max,600d);
				MP.addEvidence(all,400d);													
			}
			else{
				// With no textual relation there is no evidence for any specific proposition, so
				// all 1000 stays on the whole frame.
				MP.addEvidence(all,1000d);
			}						
			
			usrs[i] = new UncertainSchemaElementPair(pairs[i], MP);
		}
		
		this.setUSRs(usrs);		
	}	
 
	/**
	 * Measure how similar names are between two lists of schema elements
	 * @param es1
	 * @param es2
	 * @return
	 */	
	private static Hashtable getNameComparisonDegrees(SchemaElement[] es1, SchemaElement[] es2){
		// Every element of es1 is paired with every element of es2, with one put for each
		// combination.
		Hashtable degrees = new Hashtable();
		
		//compare each name
		for(int i = 0; i < es1.length; i++){
			SchemaElement e1 = (SchemaElement)es1[i];
			String name1 = e1.getName();
			
			for(int j = 0; j < es2.length; j++){
				SchemaElement e2 = (SchemaElement)es2[j];
				String name2 = e2.getName();
				// Equality and name1 containing name2 share degree 1.0. Only name2 containing
				// name1 drops to 0.2, and unrelated names get 0.0.
				SchemaElementPair sp = new SchemaElementPair(e1, e2);
				
				//EXACT MATCH
				if(name1.equals(name2))
					degrees.put(sp, new Double(1.0d));
				else if(name1.indexOf(name2) >= 0)
					degrees.put(sp, new Double(1.0d));
				else if(name2.indexOf(name1) >= 0)
					degrees.put(sp, new Double(0.2d));
				else
					degrees.put(sp, new Double(0.0d));
			}		
		}

		return degrees;
	}
	
	private static Hashtable getNameComparisonDegrees(ArrayList es1, ArrayList es2){
		// Uses the same scoring as the array version, iterating the lists and casting each item to
		// SchemaElement.
		Hashtable degrees = new Hashtable();
		
		//compare each name
		for(Iterator i = es1.iterator(); i.hasNext();){
			SchemaElement e1 = (SchemaElement)i.next();
			String name1 = e1.getName();
			
			for(Iterator j = es2.iterator(); j.hasNext();){
				SchemaElement e2 = (SchemaElement)j.next();
				String name2 = e2.getName();
				SchemaElementPair sp = new SchemaElementPair(e1, e2);
				
				//EXACT MATCH
				if(name1.equals(name2))
					degrees.put(sp, new Double(1.0d));
				else if(name1.indexOf(name2) >= 0)
					degrees.put(sp, new Double(1.0d));
				else if(name2.indexOf(name1) >= 0)
					degrees.put(sp, new Double(0.2d));
				else
					degrees.put(sp, new Double(0.0d));
			}		
		}
		
		return degrees;
	}
}
