/*
 * Returns true only when lA2 is zero, uA1 equals uA2, lB1 equals lB2 and uB1 equals uB2; lA1 is
 * not checked.
 */
package it.zenvetec.cs.USI.checker;

public class CC_0EqEqEq implements CardinalityChecker {
	@Override
	public boolean check(int lA1, int lA2, int uA1, int uA2, int lB1, int lB2, int uB1, int uB2) {
		if(lA2 == 0 && uA1 == uA2 && lB1 == lB2 && uB1 == uB2)
			return true;
		else
			return false;
	}
}
