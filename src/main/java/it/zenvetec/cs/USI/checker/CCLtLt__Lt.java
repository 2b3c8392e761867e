/*
 * Returns true only when lA1, uA1 and uB1 are each at most lA2, uA2 and uB2; neither B lower bound
 * is checked.
 */
package it.zenvetec.cs.USI.checker;

public class CCLtLt__Lt implements CardinalityChecker {
	@Override
	public boolean check(int lA1, int lA2, int uA1, int uA2, int lB1, int lB2, int uB1, int uB2) {
		if(lA1 <= lA2 && uA1 <= uA2 && uB1 <= uB2)
			return true;
		else
			return false;
	}
}
