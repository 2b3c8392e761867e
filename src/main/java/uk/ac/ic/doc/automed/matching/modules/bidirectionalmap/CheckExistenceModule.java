package uk.ac.ic.doc.automed.matching.modules.bidirectionalmap;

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
 * This class represents a matching module using instances and a very  
 * simple technique: if two values are in common in both schema elements, 
 * their are equivalend, if they are one subset of the other, their are 
 * in subset or superset, etc.
 *
 * It is in BidirectionalMap package.
 */
public class CheckExistenceModule extends AbstractModule
{
	/**
	 * This constructor builds a matching module starting from instance values
	 * of schema elements.
	 * If two values are in common in both schema elements, their are 
 	 * equivalend, if they are one subset of the other, their are in subset 
	 * or superset, etc.
	 *
	 * @param	inputElements	the first schema elements
	 * @param	outputElements	the second schema elements
	 * @exception	UninstantiatedException	if the elements are not fully
     * instantiated yet
	 */
	public CheckExistenceModule(ArrayList inputElements,
		ArrayList outputElements)
		throws UninstantiatedException, MatchException
	{
		// Forward and backward tables come from separate random samples, so the two directions of
		// a pair may disagree.
		setBidirectionalDegrees(getExistenceDegrees(inputElements, 
			outputElements),
			getExistenceDegrees(outputElements, inputElements));
	}

/**
	 * This constructor builds a matching module starting from instance values
	 * of schema elements.
	 * If two values are in common in both schema elements, their are 
 	 * equivalend, if they are one subset of the other, their are in subset 
	 * or superset, etc.
	 *
	 * @param	inputElements	the first schema elements
	 * @param	outputElements	the second schema elements
	 * @exception	UninstantiatedException	if the elements are not fully
     * instantiated yet
	 */
	public CheckExistenceModule(SchemaElement[] inputElements,
		SchemaElement[] outputElements)
		throws UninstantiatedException, MatchException
	{
		setBidirectionalDegrees(getExistenceDegrees(inputElements, 
			outputElements),
			getExistenceDegrees(outputElements, inputElements));
	}

/**
	 * This constructor builds a matching module starting from instance values
	 * of pairs of schema elements.
 	 *
	 * If two values are in common in both schema elements, their are 
	 * equivalend, if they are one subset of the other, their are in subset 
	 *  or superset, etc.
	* @param 	pairs	the pairs of schema elements
	 * @exception	UninstantiatedException	if the elements are not fully
     * instantiated yet
	 */
	public CheckExistenceModule(SchemaElementPair[] pairs)
		throws UninstantiatedException, MatchException
	{
		// This constructor only sets the uncertain correspondences; the bidirectional degrees stay
		// null. Proposition indices follow semanticMappingNames: 0 incompatibility, 1 equivalence,
		// 2 subset, 3 superset, 4 overlap, 5 disjointness, 6 compatibility.
		UncertainSchemaElementPair usrs[] = 
			new UncertainSchemaElementPair[pairs.length];
		for (int i=0; i<pairs.length; i++)
		{
			boolean intersection = false;
			boolean aInB = false;
			boolean bInA = false;
			final int trials = 5;
			int aInBs = 0;
			int bInAs = 0;
			SchemaElement a = pairs[i].getFirstElement();
			SchemaElement b = pairs[i].getSecondElement();
			int as = a.numOfInstances();
			int bs = b.numOfInstances();
			System.out.println(pairs[i]);
			// With no instances on either side there is no evidence, so all mass goes to the whole
			// frame.
			if (as <= 0 || bs <= 0)
			{
				Proposition som = new Proposition(frame);
				som.setAll(); //we don't know nothing about equivalence/overlapping
				MassPotential mp = new TreeMassPotential(frame);
				mp.addEvidence(som, 1000.);
				usrs[i] = new UncertainSchemaElementPair(pairs[i], mp);
			}
			else
			{
				// Each trial draws one value from each side and checks it in the other. aInBs and
				// bInAs count hits, 0 to trials.
				for (int j=0; j<trials; j++)
				{
					System.out.println("try "+j);
					String aValue = a.getRandomInstance();
					String bValue = b.getRandomInstance();
					boolean aInB2 = b.containsInstance(aValue);
					boolean bInA2 = a.containsInstance(bValue);
					if (aInB2)
					{
						aInBs++;
					}
					if (bInA2)
					{
						bInAs++;
					}
					aInB = (aInB || aInB2);
					bInA = (bInA || bInA2);
				}

				// Every branch gives a total mass of 1000: 600+300+100, 900+100, or 800+200.
				Proposition som = new Proposition(frame);
				som.setAll(); //we don't know nothing about equivalence/overlapping
				if (aInB || bInA)
				{
					som.unset(5); //a common value excludes disjointness
				}

				MassPotential mp = new TreeMassPotential(frame);
				// The three count comparisons below cover every case, so usrs[i] is always set.
				if (aInB && bInA)
				{
					if (aInBs == bInAs)
					{
						// Every sample was found in both directions, so equivalence gets most of
						// the mass.
						if (aInBs == trials)
						{
							//equivalent or not equivalent
							Proposition equivalent = new Proposition(frame);
							equivalent.set(1); //equivalent
							// Everything but incompatibility and disjointness.
							Proposition disjunction = new Proposition(frame);
							disjunction.setAll();
							disjunction.unset(0);
							disjunction.unset(5);// disjoint
							mp.addEvidence(equivalent, 600.0);
							mp.addEvidence(disjunction, 300.0);
							mp.addEvidence(som, 100.0);
						}
						else
						{
							//overlap or disjoint
							Proposition overlap = new Proposition(frame);
							overlap.set(4); //overlap
							mp.addEvidence(overlap, 900.0);
							mp.addEvidence(som, 100.0);
						}
					}
					else if (aInBs > bInAs)
					{
						// Every a sample was found in b, but not every b sample in a.
						if (aInBs == trials) //a subset b or overlap
						{
							Proposition subset = new Proposition(frame);
							subset.set(2); //subset
							Proposition disjunction = new Proposition(frame);
							disjunction.set(2);
							disjunction.set(4);
							mp.addEvidence(subset, 600.0);
							mp.addEvidence(disjunction, 300.0);
							mp.addEvidence(som, 100.0);
						}
						else
						{
							//overlap or disjoint
							Proposition overlap = new Proposition(frame);
							overlap.set(4); //overlap
							mp.addEvidence(overlap, 900.0);
							mp.addEvidence(som, 100.0);
						}
					} 
					else if (aInBs < bInAs)
					{
						// Every b sample was found in a, but not every a sample in b.
						if (bInAs == trials) //a superset b or overlap
						{
							Proposition superset = new Proposition(frame);
							superset.set(3); //superset
							Proposition disjunction = new Proposition(frame);
							disjunction.set(3);
							disjunction.set(4);
							mp.addEvidence(superset, 600.0);
							mp.addEvidence(disjunction, 300.0);
							mp.addEvidence(som, 100.0);
						}
						else
						{
							//overlap
							Proposition overlap = new Proposition(frame);
							overlap.set(4);  //overlap
							mp.addEvidence(overlap, 900.0);
							mp.addEvidence(som, 100.0);
						}
					}
					usrs[i] = new UncertainSchemaElementPair(pairs[i], mp);
				} 
				else if (aInB && !bInA)
				{
					// Some but not all a samples were found in b, which suggests overlap.
					if (aInBs < trials)
					{
						Proposition overlap = new Proposition(frame);
						overlap.set(4); //overlap
						mp.addEvidence(overlap, 900.0);
						mp.addEvidence(som, 100.0);
					}
					else //aInBs == trials
					{
						Proposition subset = new Proposition(frame);
						subset.set(2); //subset 
						Proposition disjunction = new Proposition(frame);
						disjunction.set(4); //overlap
						disjunction.set(2); //subset 
						mp.addEvidence(subset, 600.0);
						mp.addEvidence(disjunction, 300.0);
						mp.addEvidence(som, 100.0);
					}
					usrs[i] = new UncertainSchemaElementPair(pairs[i], mp);
				} 
				else if (!aInB && bInA)
				{
					if (bInAs < trials)
					{
						Proposition overlap = new Proposition(frame);
						overlap.set(4); //overlap
						mp.addEvidence(overlap, 900.0);
						mp.addEvidence(som, 100.0);
					}
					else //bInAs == trials
					{
						Proposition superset = new Proposition(frame);
						superset.set(3); //superset 
						Proposition disjunction = new Proposition(frame);
						disjunction.set(4); //overlap
						disjunction.set(3); //superset
						mp.addEvidence(superset, 600.0);
						mp.addEvidence(disjunction, 300.0);
						mp.addEvidence(som, 100.0);
					}
					usrs[i] = new UncertainSchemaElementPair(pairs[i], mp);
				} 
				else if (!aInB && !bInA)
				{
					// No common value in any trial. som gets no mass here, and the 200 on overlap
					// keeps it possible despite the misses.
					Proposition inompatible = new Proposition(frame);
					inompatible.set(0); //incompatible
					inompatible.set(5); //disjoint
					Proposition overlap = new Proposition(frame);
					overlap.set(4); //overlap
					overlap.set(5); //disjoint
					overlap.set(0); //incompatible
					mp.addEvidence(inompatible, 800.0);
					mp.addEvidence(overlap, 200.0);
					usrs[i] = new UncertainSchemaElementPair(pairs[i], mp);
				}
			}
		}
		setUSRs(usrs);
	}

	/**
	 * Uses one random instance per element of a. A degree of 1.0 only means that sample occurs in
	 * bb, and 0.0 that it does not.
	 */
	private static Hashtable getExistenceDegrees(SchemaElement[] a,
		SchemaElement[] b)
		throws MatchException
	{
		Hashtable degrees = new Hashtable();
		for (int i=0; i<a.length; i++)
		{
			SchemaElement aa = a[i];
			String aValue = null;
			// Elements without instances are skipped on either side, so their pairs get no entry.
			if (aa.numOfInstances() <= 0)
			{
				continue;
			}
			try
			{
				aValue = aa.getRandomInstance();
			}
			catch(UninstantiatedException e)
			{
				System.err.println("Should never happen.");
				e.printStackTrace();
				continue;
			}

			for(int j=0; j<b.length; j++)
			{
				SchemaElement bb = b[j];
				if (bb.numOfInstances() <= 0)
				{
					continue;
				}

				SchemaElementPair sp = new SchemaElementPair(aa, bb);	

				if (bb.containsInstance(aValue))
				{
					degrees.put(sp, new Double(1.0));
				}
				else
				{
					degrees.put(sp, new Double(0.0));
				}
			}
		}
		return degrees;
	}

	/**
	 * Same as the array version, but the lists must hold SchemaElement objects.
	 */
	private static Hashtable getExistenceDegrees(ArrayList a, ArrayList b)
		throws MatchException
	{
		Hashtable degrees = new Hashtable();
		for (Iterator i=a.iterator(); i.hasNext();)
		{
			SchemaElement aa = (SchemaElement) i.next();
			String aValue = null;
			if (aa.numOfInstances() <= 0)
			{
				continue;
			}
			try
			{
				aValue = aa.getRandomInstance();
			}
			catch(UninstantiatedException e)
			{
				System.err.println("Should never happen.");
				e.printStackTrace();
				continue;
			}

			for(Iterator j=b.iterator(); j.hasNext();)
			{
				SchemaElement bb = (SchemaElement) j.next();
				if (bb.numOfInstances() <= 0)
				{
					continue;
				}

				SchemaElementPair sp = new SchemaElementPair(aa, bb);	

				if (bb.containsInstance(aValue))
				{
					degrees.put(sp, new Double(1.0));
				}
				else
				{
					degrees.put(sp, new Double(0.0));
				}
			}
		}
		return degrees;
	}
}
