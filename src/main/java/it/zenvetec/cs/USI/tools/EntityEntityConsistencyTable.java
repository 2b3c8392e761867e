/*
 * Checks whether a set of pairwise relationship codes between two groups of schema elements fits
 * together, using a fixed three-way lookup of allowed code combinations. The constructor fills a
 * 6x6x6 boolean table once, and the three-int isConsistent is a plain lookup into it. The
 * array-based isConsistent walks a flattened hypothesis of codes, one per pair of elements across
 * the two groups. It combines those codes with same-group relationships from two
 * SameSchemaRelationshipsTable instances and stops at the first combination the table rejects.
 */
package it.zenvetec.cs.USI.tools;

import uk.ac.ic.doc.automed.matching.SchemaElement;
import uk.ac.ic.doc.automed.matching.modules.AbstractModule;

public class EntityEntityConsistencyTable implements SemanticMappingConstants {

	/**
	 * Indexed as [same-group code][code of the other pair][code being checked]; every index must
	 * lie in 0..5.
	 */
	private boolean table[][][] = new boolean[6][6][6];

	/**
	 * Diagonal rule for first index 1: an entry is true only when the second and third codes are
	 * equal, for example table[1][4][4] is true and table[1][4][2] is false.
	 */
	public EntityEntityConsistencyTable() {
		table[1][1][1]= true;
		table[1][1][2]= false;
		table[1][1][3]= false;
		table[1][1][4]= false;
		table[1][1][5]= false;
		table[1][1][0]= false;
		table[1][2][1]= false;
		table[1][2][2]= true;
		table[1][2][3]= false;
		table[1][2][4]= false;
		table[1][2][5]= false;
		table[1][2][0]= false;
		table[1][3][1]= false;
		table[1][3][2]= false;
		table[1][3][3]= true;
		table[1][3][4]= false;
		table[1][3][5]= false;
		table[1][3][0]= false;
		table[1][4][1]= false;
		table[1][4][2]= false;
		table[1][4][3]= false;
		table[1][4][4]= true;
		table[1][4][5]= false;
		table[1][4][0]= false;
		table[1][5][1]= false;
		table[1][5][2]= false;
		table[1][5][3]= false;
		table[1][5][4]= false;
		table[1][5][5]= true;
		table[1][5][0]= false;
		table[1][0][1]= false;
		table[1][0][2]= false;
		table[1][0][3]= false;
		table[1][0][4]= false;
		table[1][0][5]= false;
		table[1][0][0]= true;
		table[2][1][1]= false;
		table[2][1][2]= true;
		table[2][1][4]= false;
		table[2][1][5]= false;
		table[2][1][0]= false;
		table[2][2][1]= false;
		table[2][2][2]= true;
		table[2][2][3]= false;
		table[2][2][4]= false;
		table[2][2][5]= false;
		table[2][2][0]= false;
		// With first index 2 and second index 3 every third code is accepted, so table[2][3][x]
		// places no restriction on x.
		table[2][3][1]= true;
		table[2][3][2]= true;
		table[2][3][3]= true;
		table[2][3][4]= true;
		table[2][3][5]= true;
		table[2][3][0]= true;
		table[2][4][1]= false;
		table[2][4][2]= true;
		table[2][4][3]= false;
		table[2][4][4]= true;
		table[2][4][5]= true;
		table[2][4][0]= true;
		table[2][5][1]= false;
		table[2][5][2]= false;
		table[2][5][3]= false;
		table[2][5][4]= false;
		table[2][5][5]= true;
		table[2][5][0]= true;
		table[2][0][1]= false;
		table[2][0][2]= false;
		table[2][0][3]= false;
		table[2][0][4]= false;
		table[2][0][5]= true;
		table[2][0][0]= true;
		table[3][1][1]= false;
		table[3][1][2]= false;
		table[3][1][3]= true;
		table[3][1][4]= false;
		table[3][1][5]= false;
		table[3][1][0]= false;
		table[3][2][1]= true;
		table[3][2][2]= true;
		table[3][2][3]= true;
		table[3][2][4]= true;
		table[3][2][5]= false;
		table[3][2][0]= false;
		table[3][3][1]= false;
		table[3][3][2]= false;
		table[3][3][3]= true;
		table[3][3][4]= false;
		table[3][3][5]= false;
		table[3][3][0]= false;
		table[3][4][1]= false;
		table[3][4][2]= false;
		table[3][4][3]= true;
		table[3][4][4]= true;
		table[3][4][5]= false;
		table[3][4][0]= false;
		table[3][5][1]= false;
		table[3][5][2]= false;
		table[3][5][3]= true;
		table[3][5][4]= true;
		table[3][5][5]= true;
		table[3][5][0]= true;
		table[3][0][1]= false;
		table[3][0][2]= false;
		table[3][0][3]= true;
		table[3][0][4]= true;
		table[3][0][5]= true;
		table[3][0][0]= true;
		table[4][1][1]= false;
		table[4][1][2]= false;
		table[4][1][3]= false;
		table[4][1][4]= true;
		table[4][1][5]= false;
		table[4][1][0]= false;
		table[4][2][1]= false;
		table[4][2][2]= true;
		table[4][2][3]= false;
		table[4][2][4]= true;
		table[4][2][5]= false;
		table[4][2][0]= false;
		table[4][3][1]= false;
		table[4][3][2]= false;
		table[4][3][3]= true;
		table[4][3][4]= true;
		table[4][3][5]= true;
		table[4][3][0]= true;
		table[4][4][1]= true;
		table[4][4][2]= true;
		table[4][4][3]= true;
		table[4][4][4]= true;
		table[4][4][5]= true;
		table[4][4][0]= true;
		table[4][5][1]= true;
		table[4][5][2]= true;
		table[4][5][3]= false;
		table[4][5][4]= false;
		table[4][5][5]= false;
		table[4][5][0]= false;
		table[4][0][1]= true;
		table[4][0][2]= true;
		table[4][0][3]= false;
		table[4][0][4]= false;
		table[4][0][5]= false;
		table[4][0][0]= false;
		table[5][1][1]= false;
		table[5][1][2]= false;
		table[5][1][3]= false;
		table[5][1][4]= false;
		table[5][1][5]= true;
		table[5][1][0]= false;
		table[5][2][1]= true;
		table[5][2][2]= false;
		table[5][2][3]= true;
		table[5][2][4]= false;
		table[5][2][5]= false;
		table[5][2][0]= false;
		table[5][3][1]= false;
		table[5][3][2]= false;
		table[5][3][3]= false;
		table[5][3][4]= false;
		table[5][3][5]= true;
		table[5][3][0]= true;
		table[5][4][1]= false;
		table[5][4][2]= true;
		table[5][4][3]= false;
		table[5][4][4]= true;
		table[5][4][5]= true;
		table[5][4][0]= true;
		table[5][5][1]= true;
		table[5][5][2]= true;
		table[5][5][3]= true;
		table[5][5][4]= true;
		table[5][5][5]= true;
		table[5][5][0]= true;
		table[5][0][1]= false;
		table[5][0][2]= true;
		table[5][0][3]= true;
		table[5][0][4]= true;
		table[5][0][5]= true;
		table[5][0][0]= true;
		table[0][1][1]= false;
		table[0][1][2]= false;
		table[0][1][3]= false;
		table[0][1][4]= false;
		table[0][1][5]= true;
		table[0][1][0]= false;
		table[0][2][1]= true;
		table[0][2][2]= false;
		table[0][2][3]= true;
		table[0][2][4]= false;
		table[0][2][5]= false;
		table[0][2][0]= false;
		table[0][3][1]= false;
		table[0][3][2]= false;
		table[0][3][3]= false;
		table[0][3][4]= false;
		table[0][3][5]= true;
		table[0][3][0]= true;
		table[0][4][1]= false;
		table[0][4][2]= true;
		table[0][4][3]= false;
		table[0][4][4]= true;
		table[0][4][5]= true;
		table[0][4][0]= true;
		table[0][5][1]= true;
		table[0][5][2]= true;
		table[0][5][3]= true;
		table[0][5][4]= true;
		table[0][5][5]= true;
		table[0][5][0]= true;
		table[0][0][1]= false;
		table[0][0][2]= true;
		table[0][0][3]= true;
		table[0][0][4]= true;
		table[0][0][5]= true;
		table[0][0][0]= true;
	}
	
	/**
	 * Direct lookup with no range check, so a code outside 0..5 throws
	 * ArrayIndexOutOfBoundsException instead of returning false.
	 */
	public boolean isConsistent(int ei1, int ea1, int ei2) {
		return table[ei1][ea1][ei2];
	}
	
	/**
	 * The hypothesis holds one code per (ei, eiNs) pair, row-major by ei: the code for ei[i] and
	 * eiNs[j] sits at i*eiNs.length+j. With 2 ei and 3 eiNs elements, the pair (ei[1], eiNs[2]) is
	 * at 1*3+2 = 5, so the array needs at least ei.length*eiNs.length entries. With no elements,
	 * or one element in each group, no pair of distinct elements exists and the method returns
	 * true.
	 */
	public boolean isConsistent(int[] hypothesis, SchemaElement[] ei,
			SchemaElement[] eiNs, SameSchemaRelationshipsTable eiT,
			SameSchemaRelationshipsTable eiNsT) {
	
		// First pass: for each eiNs element, the code between ei and eiNs must be allowed given
		// how ei relates to every other ei' and the code between ei' and eiNs.
		for (int eiIndex = 0; eiIndex < ei.length; eiIndex++) {
			for (int eiNsIndex = 0; eiNsIndex < eiNs.length; eiNsIndex++) {
				for (int eiPrimeIndex = 0; eiPrimeIndex < ei.length; eiPrimeIndex++) {
					// Comparing an element with itself is skipped, so only ordered pairs of
					// distinct indices are checked, and each unordered pair is tested in both
					// directions.
					if (eiPrimeIndex!=eiIndex) {
					/*	eiPrimeIndex*eiNs.length+eiNsIndex gives position in the 
					 *	hypothesis array referring to relationship between eiNs[eiNsIndex] and
					 *  eiPrime and similarly for eiIndex*eiNs.length+eiNsIndex*/
						if (!isConsistent(eiT.compare(ei[eiIndex].getSchemaObject(), ei[eiPrimeIndex].getSchemaObject()),
								hypothesis[eiPrimeIndex * eiNs.length+eiNsIndex],
								hypothesis[eiIndex * eiNs.length+eiNsIndex]))
							{
								// Prints the three raw codes of the rejected combination before
								// failing.
								System.out.println("Inc "+eiT.compare(ei[eiIndex].getSchemaObject(), ei[eiPrimeIndex].getSchemaObject())
								+" "+hypothesis[eiPrimeIndex * eiNs.length+eiNsIndex]
								+" "+hypothesis[eiIndex * eiNs.length+eiNsIndex]);
								// Stops at the first rejected combination and does not check any
								// remaining pairs.
								return false;
							}
					}
				}
			}
		}
		// Second pass, mirroring the first: for each ei element, the code with eiNs must fit how
		// eiNs relates to every other eiNs' within its own group and the code between ei and
		// eiNs'.
		for (int eiNsIndex = 0; eiNsIndex < eiNs.length; eiNsIndex++) {
			for (int eiIndex = 0; eiIndex < ei.length; eiIndex++) {
				for (int eiNsPrimeIndex = 0; eiNsPrimeIndex < eiNs.length; eiNsPrimeIndex++) {
					// As in the first pass, distinct-index ordered pairs only; the same-group code
					// now comes from eiNsT rather than eiT.
					if (eiNsPrimeIndex!=eiNsIndex) {
						/*	eiIndex*eiNs.length+eiNsPrimeIndex gives position in the 
						 *	hypothesis array referring to relationship between ei[eiIndex] and
						 *  eiNsPrime and similarly for eiIndex*eiNs.length+eiNsIndex*/
						if (!isConsistent(eiNsT.compare(eiNs[eiNsIndex].getSchemaObject(), eiNs[eiNsPrimeIndex].getSchemaObject()), 
								hypothesis[eiIndex * eiNs.length+eiNsPrimeIndex], 
								hypothesis[eiIndex * eiNs.length+eiNsIndex]))
							{
							// Unlike the first pass, each code is turned into text through
							// AbstractModule.frame.getName before printing.
							System.out.println("Inc "+AbstractModule.frame.getName(eiNsT.compare(eiNs[eiNsIndex].getSchemaObject(), eiNs[eiNsPrimeIndex].getSchemaObject()))
								+" "+AbstractModule.frame.getName(hypothesis[eiIndex * eiNs.length+eiNsPrimeIndex])
								+" "+AbstractModule.frame.getName(hypothesis[eiIndex * eiNs.length+eiNsIndex]));
							return false;
							}
					}
				}
			}
		}
		
		
		
		// Reached only when both passes accepted every checked combination.
		return true;
	}
	
}
