/*
 * Returns true only when lA1 equals lA2, uA1 equals uA2 and lB1 and lB2 are zero; the B upper
 * bounds are not checked.
 */
package it.zenvetec.cs.USI.checker;

public class CCEqEq00__ implements CardinalityChecker {
	@Override
	public boolean check(int lA1, int lA2, int uA1, int uA2, int lB1, int lB2, int uB1, int uB2) {
		if(lA1 == lA2 && uA1 == uA2 && lB1 == 0 && lB2 == 0)
			return true;
		else
			return false;
	}
}
