/*
 * Returns true when each first bound is at most its second, except when all four A values are 1 or
 * all four B values are 1. For example, B at 1,1,1,1 gives false even though every comparison
 * holds.
 */
package it.zenvetec.cs.USI.checker;

public class CCLtLtLtLtNotA11NotB11 implements CardinalityChecker {
	@Override
	public boolean check(int lA1, int lA2, int uA1, int uA2, int lB1, int lB2, int uB1, int uB2) {
		if(lA1 <= lA2 && uA1 <= uA2 && lB1 <= lB2 && uB1 <= uB2 &&
				!(lA1 ==1 && lA2 == 1 && uA1 == 1 && uA2 ==1) && !(lB1 ==1 && lB2 == 1 && uB1 == 1 && uB2 ==1))
			return true;
		else
			return false;
	}
}
