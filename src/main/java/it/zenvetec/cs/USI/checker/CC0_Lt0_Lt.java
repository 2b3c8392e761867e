/*
 * Returns true only when lA1 and lB1 are zero, uA1 is at most uA2 and uB1 is at most uB2; lA2 and
 * lB2 are not checked.
 */
package it.zenvetec.cs.USI.checker;

public class CC0_Lt0_Lt implements CardinalityChecker {
	@Override
	public boolean check(int lA1, int lA2, int uA1, int uA2, int lB1, int lB2, int uB1, int uB2) {
		if(lA1 == 0 & uA1 <= uA2 && lB1 == 0 && uB1 <= uB2)
			return true;
		else
			return false;
	}
}
