/*
 * Turns each schema element pair into a mass potential over this module's frame, based on the data
 * type patterns of its two elements, and stores the results with setUSRs. In every case the
 * amounts added sum to 1000 over at most three propositions, so the cases differ only in where
 * that mass goes. Two private helpers build per-element evidence vectors from instance values
 * instead. Each instance is tried as a Double, and the numeric or non-numeric outcome is combined
 * with the element's data type code.
 */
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
import uk.ac.ic.doc.automed.matching.modules.ElementVectorRepresentation;

public class DataTypeModule extends AbstractModule {
		
	Hashtable patterns = new Hashtable();
	
	public DataTypeModule(SchemaElementPair[] pairs) throws UninstantiatedException {
		
		// There is one result per input pair, in the same order, so usrs[i] always describes
		// pairs[i].
		UncertainSchemaElementPair[] usrs = new UncertainSchemaElementPair[pairs.length];
			
		for(int i = 0; i < pairs.length; i++){
			
			SchemaElement elem1 = pairs[i].getFirstElement();
			SchemaElement elem2 = pairs[i].getSecondElement();						
			
			Integer pat1 = elem1.getDtPattern();
			Integer pat2 = elem2.getDtPattern();
			
			// A fresh whole-frame proposition is built for each pair because several branches
			// unset bits in it, and reusing one would carry those removals over to later pairs.
			Proposition all = new Proposition(this.frame);
			all.setAll();
			
			// Branches are tested in order, so equal patterns win even when both are NUMCHAR. Here
			// 600 goes to {1}, 300 to {1,2,3,4,5} and 100 to the whole frame, 1000 in total.
			if(pat1.equals(pat2)){
				Proposition high = new Proposition(this.frame);
				high.set(1);
				Proposition medhigh = new Proposition(this.frame);
				medhigh.set(1);medhigh.set(3);medhigh.set(2); medhigh.set(4); medhigh.set(5);
				
				MassPotential MP = new TreeMassPotential(this.frame);
				MP.addEvidence(all, 100d);
				MP.addEvidence(high, 600d);
				MP.addEvidence(medhigh, 300d);
				
				usrs[i] = new UncertainSchemaElementPair(pairs[i], MP);
			}
			else if(pat1 == SchemaElement.NUMCHAR){				
				// When only the first element is NUMCHAR, 700 goes on {3} and 300 on the frame
				// with 1 and 2 removed.
				all.unset(1); all.unset(2);
				Proposition high = new Proposition(this.frame);
				high.set(3);
				
				MassPotential MP = new TreeMassPotential(this.frame);
				MP.addEvidence(all, 300d);
				MP.addEvidence(high, 700d);
				
				usrs[i] = new UncertainSchemaElementPair(pairs[i], MP);
			}
			else if(pat2 == SchemaElement.NUMCHAR){
				// This mirrors the previous case with the roles of 2 and 3 swapped: 700 on {2} and
				// 300 on the frame without 1 and 3.
				all.unset(1); all.unset(3);
				Proposition high = new Proposition(this.frame);
				high.set(2);
				
				MassPotential MP = new TreeMassPotential(this.frame);
				MP.addEvidence(all, 300d);
				MP.addEvidence(high, 700d);
				
				usrs[i] = new UncertainSchemaElementPair(pairs[i], MP);				
			}
			else if(pat1 == SchemaElement.ELSE && pat2 == SchemaElement.CHAR){					
				// These two CHAR/ELSE cases keep the full frame for the remaining 300, unlike the
				// NUMCHAR cases.
				Proposition high = new Proposition(this.frame);
				high.set(2);
				
				MassPotential MP = new TreeMassPotential(this.frame);
				MP.addEvidence(all, 300d);
				MP.addEvidence(high, 700d);						
				usrs[i] = new UncertainSchemaElementPair(pairs[i], MP);
			}
			else if(pat1 == SchemaElement.CHAR && pat2 == SchemaElement.ELSE){					
				Proposition high = new Proposition(this.frame);
				high.set(3);
				
				MassPotential MP = new TreeMassPotential(this.frame);
				MP.addEvidence(all, 300d);
				MP.addEvidence(high, 700d);								
				usrs[i] = new UncertainSchemaElementPair(pairs[i], MP);
			}
			else{
				// Any other pair of differing patterns gets 700 on {0} and 300 on the frame
				// without 1 to 4.
				all.unset(1);all.unset(2);all.unset(3);all.unset(4);
				Proposition high = new Proposition(this.frame);
				high.set(0);
				
				MassPotential MP = new TreeMassPotential(this.frame);
				MP.addEvidence(all, 300d);
				MP.addEvidence(high, 700d);					
				usrs[i] = new UncertainSchemaElementPair(pairs[i], MP);
			}
		}
		
		this.setUSRs(usrs);		
	}
	
	/**
	 * Obtains a representation of an array of SchemaElements according to their data type information.
	 * Each element with instances is represented by a vector of three values:
	 * [0] is 1 if some instance is not numeric, [1] is 1 if some instance is numeric,
	 * [2] is 1 if the data type is neither 1 nor 2.
	 * 
	 * @param es	the array of SchemaElements to be represented according to their data type.
	 * @throws MatchException
	 */
	private ArrayList getVectors(SchemaElement[] es) throws MatchException{
		// A null input gives null, and an empty array also gives null, because vectors is only
		// created when there is at least one element.
		if(es == null) return null;
		ArrayList vectors = null;
		if(es.length > 0) vectors = new ArrayList(es.length);
		
		for(int i = 0; i < es.length; i++){
			boolean atLeastAFalse = false;
			boolean atLeastATrue = false;
			SchemaElement e = es[i];
			// Elements without instances are skipped, so the returned list can be shorter than es
			// and its positions need not match the array indices.
			if(e.numOfInstances() > 0){
				String[] instances = e.getInstances();
				int dataType = e.getDataType();
				
				for(int j = 0; j < instances.length; j++){
					try{
						// Parsing is the numeric test: for instances {"12", "abc"} both flags end
						// up true.
						Double.valueOf(instances[j]);
						atLeastATrue = true;
					}
					catch(java.lang.NumberFormatException nfe){
						atLeastAFalse = true;
					}
				}
				
				double[] evidence = {0,0,0};
				if(dataType == 1 ||
					 dataType == 2){
					
					// For data type 1 or 2 the flags decide, so {"12", "abc"} gives [1, 1, 0].
					// With an empty instance array the type alone decides: type 2 gives [0, 1, 0]
					// and type 1 gives [1, 0, 0].
					if(instances.length != 0){
						if(atLeastAFalse) evidence[0] = 1;
						if(atLeastATrue) evidence[1] = 1;
					}
					else{
						if(dataType == 2) evidence[1] = 1;
						else if(dataType == 1) evidence[0] = 1;
					}										
				}
				else evidence[2] = 1;
										
				vectors.add(new ElementVectorRepresentation(e,evidence));
			}
		}
		
		return vectors;
	}
	
	/**
	 * Applies the same evidence rules as the array version to a list whose items are cast to
	 * SchemaElement. It also returns null for a null or empty list and skips elements without
	 * instances.
	 */
	private ArrayList getVectors(ArrayList es) throws MatchException{
		if(es == null) return null;
		ArrayList vectors = null;
		if(es.size() > 0) vectors = new ArrayList(es.size());
		
		for(Iterator i = es.iterator(); i.hasNext();){
			boolean atLeastAFalse = false;
			boolean atLeastATrue = false;
			SchemaElement e = (SchemaElement)i.next();
			if(e.numOfInstances() <= 0) continue;
			
			String[] instances = e.getInstances();
			int dataType = e.getDataType();
			
			for(int j = 0; j < instances.length; j++){
				try{
					Double.valueOf(instances[j]);
					atLeastATrue = true;
				}
				catch(java.lang.NumberFormatException nfe){
					atLeastAFalse = true;
				}
			}
			
			double[] evidence = {0,0,0};
			if(dataType == 1 ||
				 dataType == 2){
				
				if(instances.length != 0){
					if(atLeastAFalse) evidence[0] = 1;
					if(atLeastATrue) evidence[1] = 1;
				}
				else{
					if(dataType == 2) evidence[1] = 1;
					else if(dataType == 1) evidence[0] = 1;
				}										
			}
			else evidence[2] = 1;
									
			vectors.add(new ElementVectorRepresentation(e,evidence));
		}
		
		return vectors;
	}	

}
