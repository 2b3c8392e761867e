/*
 * Returns true only when uA1 is at most uA2 and uB1 is at most uB2; no lower bound is checked.
 */
package it.zenvetec.cs.USI.checker;

public class CC__Lt__Lt implements CardinalityChecker {
	@Override
	public boolean check(int lA1, int lA2, int uA1, int uA2, int lB1, int lB2, int uB1, int uB2) {
		if(uA1 <= uA2 && uB1 <= uB2)
			return true;
		else
			return false;
	}
}
