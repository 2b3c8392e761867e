/*
 * Produces evidence on whether instance values of one schema element also occur in another. The
 * array and list constructors sample one random instance per source element and record, for every
 * instantiated destination element, 1 if it contains that instance and 0 otherwise, in both
 * directions, then store both tables. The pair constructor samples five instances from each side
 * of every pair, counts hits both ways and maps the outcome to a mass potential over the inherited
 * frame. Because of the random sampling, repeated runs on the same data can differ.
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

public class CheckExistenceModule extends AbstractModule {
	
	
	public CheckExistenceModule(ArrayList ses1, ArrayList ses2) throws UninstantiatedException, MatchException{
		super();
		
		// The second call swaps the roles, so each table is keyed with its own source element
		// first.
		Hashtable links4ses1 = getExistenceDegrees(ses1, ses2);
		Hashtable links4ses2 = getExistenceDegrees(ses2, ses1);
		
		this.setBidirectionalDegrees(links4ses1, links4ses2);
	}

	public CheckExistenceModule(SchemaElement[] ses1, SchemaElement[] ses2) throws UninstantiatedException, MatchException{
		super();
		
		Hashtable links4ses1 = getExistenceDegrees(ses1, ses2);
		Hashtable links4ses2 = getExistenceDegrees(ses2, ses1);
		
		this.setBidirectionalDegrees(links4ses1, links4ses2);
	}

	
	public CheckExistenceModule(SchemaElementPair[] pairs) throws UninstantiatedException, MatchException{
		

		UncertainSchemaElementPair[] res = new UncertainSchemaElementPair[pairs.length];
		
		for(int i = 0; i < pairs.length; i++){
			
			SchemaElement ses1 = pairs[i].getFirstElement();
			SchemaElement ses2 = pairs[i].getSecondElement();
			
			int numOfInstances1 = ses1.numOfInstances();
			int numOfInstances2 = ses2.numOfInstances();
			
			// Prints each pair to standard output before scoring it.
			System.out.println(pairs[i]);
			
			// Pairs where either side has no instances skip sampling and put all mass on the whole
			// frame below.
			if(numOfInstances1 > 0 && numOfInstances2 > 0){
				
				boolean someBelongToSes2 = false;
				boolean someBelongToSes1 = false;
				int ses1HasThoseInSes2 = 0;
				int ses2HasThoseInSes1 = 0;
				
				// The branches below test counts against the literal 5, so this value and those
				// tests must change together.
				final int NUM_OF_CHECKS = 5;
				
				// sample random instances of each side and look them up in the other
				for(int counter = 0; counter < NUM_OF_CHECKS; counter++){
					String temp1 = ses1.getRandomInstance();
					String temp2 = ses2.getRandomInstance();
					
					boolean cond1 = ses2.containsInstance(temp1);
					boolean cond2 = ses1.containsInstance(temp2);
					
					if(cond1)
						ses1HasThoseInSes2++;
					if(cond2)
						ses2HasThoseInSes1++;

					someBelongToSes2 = someBelongToSes2 || cond1;
					someBelongToSes1 = someBelongToSes1 || cond2;
				}
				
				// Any hit removes element 5 from this fallback proposition; with no hits at all it
				// is not used, as the last branch builds its own propositions.
				Proposition allWorlds = new Proposition(frame);
				allWorlds.setAll();
				if(someBelongToSes2 || someBelongToSes1){
					allWorlds.unset(5);
				}
				MassPotential mp = new TreeMassPotential(frame);

				// Every branch spends exactly 1000 units. With hits both ways, a side whose five
				// samples were all found selects element 1, 2 or 3 with 600 units, an overlapping
				// set with 300 and the fallback with 100; otherwise 900 go to element 4.
				if(someBelongToSes2 && someBelongToSes1){
					/*
					 * 1: 5
					 */
					if(ses1HasThoseInSes2 == ses2HasThoseInSes1){
						if(ses1HasThoseInSes2 == 5){
							Proposition none = new Proposition(frame);
							none.set(1);
							
							Proposition some = new Proposition(frame);
							// Everything except elements 0 and 5.
							some.setAll();some.unset(0);some.unset(5);
							
							mp.addEvidence(none, 600);
							mp.addEvidence(some, 300);
							mp.addEvidence(allWorlds, 100);
						}
						else{
							Proposition some = new Proposition(frame);
							some.set(4);
							mp.addEvidence(some, 900);
							mp.addEvidence(allWorlds, 100);
						}
					}
					else{
						// Example: five of ses1's samples found in ses2 but three of ses2's in
						// ses1 gives 600 to element 2, 300 to elements 2 and 4, and 100 to the
						// fallback without element 5.
						if(ses1HasThoseInSes2 > ses2HasThoseInSes1){
							
							if(ses1HasThoseInSes2 == 5){
								Proposition one = new Proposition(frame);
								one.set(2);
								
								Proposition some = new Proposition(frame);
								some.set(2);
								some.set(4);
								
								mp.addEvidence(one, 600);
								mp.addEvidence(some, 300);
								mp.addEvidence(allWorlds, 100);
							}
							else{
								Proposition some = new Proposition(frame);
								some.set(4);
								mp.addEvidence(some, 900);
								mp.addEvidence(allWorlds, 100);
							}
						}
						else if(ses1HasThoseInSes2 < ses2HasThoseInSes1){
							
							if(ses2HasThoseInSes1 == 5){
								Proposition two = new Proposition(frame);
								two.set(3);
								
								Proposition some = new Proposition(frame);
								some.set(3);
								some.set(4);
								
								mp.addEvidence(two, 600);
								mp.addEvidence(some, 300);
								mp.addEvidence(allWorlds, 100);
							}
							else{
								Proposition some = new Proposition(frame);
								some.set(4);
								mp.addEvidence(some, 900);
								mp.addEvidence(allWorlds, 100);
							}
						}
					}
					
					res[i] = new UncertainSchemaElementPair(pairs[i], mp);
				}
				/*
				 * 1 > 2
				 */
				else if(someBelongToSes2 && !someBelongToSes1){
					
					/*
					 * 1 > 2: x 
					 * 0 < x < 5
					 */
					if(ses1HasThoseInSes2 < 5){
						// Fewer than five hits in the only direction with hits put 900 units on
						// element 4, as in the two-way case.
						Proposition some = new Proposition(frame);
						some.set(4);
						mp.addEvidence(some, 900);
						mp.addEvidence(allWorlds, 100);
					}
					/*
					 * 1 > 2: 5
					 */
					else{
						Proposition one = new Proposition(frame);
						one.set(2);
						
						Proposition some = new Proposition(frame);
						some.set(4);
						some.set(2);
						
						mp.addEvidence(one, 600);
						mp.addEvidence(some, 300);
						mp.addEvidence(allWorlds, 100);
	
					}
					res[i] = new UncertainSchemaElementPair(pairs[i], mp);
				} 
				/*
				 * 1 < 2
				 */
				else if(!someBelongToSes2 && someBelongToSes1){
					/*
					 * 1 < 2: x
					 * 0 < x < 5
					 */
					if(ses2HasThoseInSes1 < 5){
						// Mirror of the branch above with the directions swapped, using element 3
						// in place of element 2.
						Proposition some = new Proposition(frame);
						some.set(4);
						mp.addEvidence(some, 900);
						mp.addEvidence(allWorlds, 100);
					}
					/*
					 * 1 < 2: 5
					 */
					else{
						Proposition one = new Proposition(frame);
						one.set(3);
						
						Proposition some = new Proposition(frame);
						some.set(4);
						some.set(3);
						
						mp.addEvidence(one, 600);
						mp.addEvidence(some, 300);
						mp.addEvidence(allWorlds, 100);
					}
					
					res[i] = new UncertainSchemaElementPair(pairs[i], mp);
				}
				/*
				 * none of the sampled instances found on either side
				 */
				else if(!someBelongToSes2 && !someBelongToSes1){
					// 800 units go to elements 0 and 5 together and 200 to elements 0, 4 and 5;
					// the fallback proposition is not used here.
					Proposition one = new Proposition(frame);
					one.set(0);one.set(5);
					
					Proposition some = new Proposition(frame);
					some.set(4);some.set(5);some.set(0);
					
					mp.addEvidence(one, 800);
					mp.addEvidence(some, 200);

					res[i] = new UncertainSchemaElementPair(pairs[i], mp);
				}
			}
			/*
			 * empty set or enumeration+
			 */
			else{
				Proposition allWorlds = new Proposition(frame);
				allWorlds.setAll();
				MassPotential mp = new TreeMassPotential(frame);
				mp.addEvidence(allWorlds, 1000);
				res[i] = new UncertainSchemaElementPair(pairs[i], mp);
			}
			
		}
		
		// Each pair gets an entry, since the four branches inside cover every combination of the
		// two flags.
		this.setUSRs(res);
		
		
	}
	
	/**
	 * Only one random instance is tested per source element, so 1 means that value occurs in the
	 * destination and 0 means only that one value does not. Source or destination elements without
	 * instances get no key, and a source whose sampling throws UninstantiatedException is reported
	 * and skipped.
	 */
	private static Hashtable getExistenceDegrees(
			SchemaElement[] srcSchemaElements, SchemaElement[] dstSchemaElements)
			throws MatchException {
		Hashtable existenceDegrees = new Hashtable();

		for (int i = 0; i < srcSchemaElements.length; i++) {

			SchemaElement srcSe = srcSchemaElements[i];
			String[] randomInstances = null;
			if (srcSe.numOfInstances() <= 0)
				continue;

			String currentInstance;

			try {
				currentInstance = srcSe.getRandomInstance();
			} catch (UninstantiatedException e) {
				System.err.println("Should never happen.");
				e.printStackTrace();
				continue;
			}

			for (int j = 0; j < dstSchemaElements.length; j++) {
				SchemaElement dstSe = dstSchemaElements[j];

				if (dstSe.numOfInstances() <= 0)
					continue;

				SchemaElementPair key = new SchemaElementPair(srcSe, dstSe);

				double value = (dstSe.containsInstance(currentInstance)) ? 1
						: 0;
				existenceDegrees.put(key, new Double(value));
			}
		}
		return existenceDegrees;
	}


	/**
	 * Same as getExistenceDegrees(SchemaElement[], SchemaElement[]), for lists.
	 * 
	 * @see uk.ac.ic.doc.automed.matching.modules.intervals.CheckExistenceModule#getExistenceDegrees(SchemaElement[], SchemaElement[])
	 * 
	 * @param srcSchemaElements
	 * @param dstSchemaElements
	 * @return
	 * @throws MatchException
	 */	
	private static Hashtable getExistenceDegrees(
			ArrayList srcSchemaElements, ArrayList dstSchemaElements)
			throws MatchException {
		Hashtable existenceDegrees = new Hashtable();

		// Entries of both lists must be SchemaElement instances, or the casts throw
		// ClassCastException.
		for (Iterator i = srcSchemaElements.iterator(); i.hasNext();) {

			SchemaElement srcSe = (SchemaElement) i.next();
			String[] randomInstances = null;
			if (srcSe.numOfInstances() <= 0)
				continue;

			String currentInstance;

			try {
				currentInstance = srcSe.getRandomInstance();
			} catch (UninstantiatedException e) {
				System.err.println("Should never happen.");
				e.printStackTrace();
				continue;
			}

			for (Iterator j = dstSchemaElements.iterator(); j.hasNext();) {
				SchemaElement dstSe = (SchemaElement) j.next();

				if (dstSe.numOfInstances() <= 0)
					continue;

				SchemaElementPair key = new SchemaElementPair(srcSe, dstSe);

				double value = (dstSe.containsInstance(currentInstance)) ? 1
						: 0;
				existenceDegrees.put(key, new Double(value));
			}
		}
		return existenceDegrees;
	}
	
}
