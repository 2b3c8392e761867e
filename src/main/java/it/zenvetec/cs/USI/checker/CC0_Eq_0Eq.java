/*
 * Returns true only when lA1 and lB2 are zero and uA1 equals uA2 and uB1 equals uB2; lA2 and lB1
 * are not checked.
 */
package it.zenvetec.cs.USI.checker;

public class CC0_Eq_0Eq implements CardinalityChecker {
	@Override
	public boolean check(int lA1, int lA2, int uA1, int uA2, int lB1, int lB2, int uB1, int uB2) {
		if(lA1 == 0 && uA1 == uA2 && lB2 == 0 && uB1 == uB2)
			return true;
		else
			return false;
	}
}
