/*
 * Returns true only when lA2 is zero, uA1 is at least uA2 and uB1 is at least uB2; lA1, lB1 and
 * lB2 are not checked.
 */
package it.zenvetec.cs.USI.checker;

public class CC_0Gt__Gt implements CardinalityChecker {
	@Override
	public boolean check(int lA1, int lA2, int uA1, int uA2, int lB1, int lB2, int uB1, int uB2) {
		if(lA2 == 0 && uA1 >= uA2 && uB1 >= uB2)
			return true;
		else
			return false;
	}
}
