package it.zenvetec.cs.USI.checker;

/**
 * Requires lB2 to be zero, uA1 at least uA2 and uB1 at least uB2.
 */
public class CC__Gt_0Gt implements CardinalityChecker {
	@Override
	public boolean check(int lA1, int lA2, int uA1, int uA2, int lB1, int lB2, int uB1, int uB2) {
		if(uA1 >= uA2 && lB2 == 0 && uB1 >= uB2)
			return true;
		else
			return false;
	}
}
