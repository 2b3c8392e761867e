/*
 * Returns true only when lA1 and lA2 are zero, lB1 equals lB2 and uB1 equals uB2; the A upper
 * bounds are not checked.
 */
package it.zenvetec.cs.USI.checker;

public class CC00__EqEq implements CardinalityChecker {
	@Override
	public boolean check(int lA1, int lA2, int uA1, int uA2, int lB1, int lB2, int uB1, int uB2) {
		if(lA1 == 0 && lA2 == 0 && lB1 == lB2 && uB1 == uB2)
			return true;
		else
			return false;
	}
}
