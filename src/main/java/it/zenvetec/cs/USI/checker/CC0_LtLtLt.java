/*
 * Returns true only when lA1 is zero and uA1, lB1 and uB1 are each at most uA2, lB2 and uB2; lA2
 * is not checked.
 */
package it.zenvetec.cs.USI.checker;

public class CC0_LtLtLt implements CardinalityChecker {
	@Override
	public boolean check(int lA1, int lA2, int uA1, int uA2, int lB1, int lB2, int uB1, int uB2) {
		if(lA1 == 0 && uA1 <= uA2 && lB1 <= lB2 && uB1<= uB2)
			return true;
		else
			return false;
	}
}
