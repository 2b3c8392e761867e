/*
 * Returns true only when uA1, lB1 and uB1 are each at least uA2, lB2 and uB2; neither A lower
 * bound is checked.
 */
package it.zenvetec.cs.USI.checker;

public class CC__GtGtGt implements CardinalityChecker {
	@Override
	public boolean check(int lA1, int lA2, int uA1, int uA2, int lB1, int lB2, int uB1, int uB2) {
		if(uA1 >= uA2 && lB1 >= lB2 && uB1 >= uB2)
			return true;
		else
			return false;
	}
}
