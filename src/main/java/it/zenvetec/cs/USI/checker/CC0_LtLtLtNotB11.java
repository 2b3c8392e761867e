/*
 * Applies the same test as the plain lA1-zero, at-most check, but gives false whenever lB1, lB2,
 * uB1 and uB2 all equal 1. For example, lA1=0, uA1=2, uA2=3 with every B value at 1 gives false.
 */
package it.zenvetec.cs.USI.checker;

public class CC0_LtLtLtNotB11 implements CardinalityChecker {
	@Override
	public boolean check(int lA1, int lA2, int uA1, int uA2, int lB1, int lB2, int uB1, int uB2) {
		if(lA1 == 0 && uA1 <= uA2 && lB1 <= lB2 && uB1<= uB2 &&
				!(lB1 ==1 && lB2 == 1 && uB1 == 1 && uB2 ==1))
			return true;
		else
			return false;
	}
}
