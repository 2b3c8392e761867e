/*
 * Returns true only when each first bound equals its second: lA1 equals lA2, uA1 equals uA2, lB1
 * equals lB2 and uB1 equals uB2.
 */
package it.zenvetec.cs.USI.checker;

public class CCEqEqEqEq implements CardinalityChecker {
	@Override
	public boolean check(int lA1, int lA2, int uA1, int uA2, int lB1, int lB2, int uB1, int uB2) {
		if(lA1 == lA2 && uA1 == uA2 && lB1 == lB2 && uB1 == uB2)
			return true;
		else
			return false;
	}
}
