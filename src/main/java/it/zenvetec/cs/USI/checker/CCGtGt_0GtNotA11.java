package it.zenvetec.cs.USI.checker;

/**
 * Requires lB2 to be zero and non-increasing A and upper B bounds; all-ones on A is rejected.
 */
public class CCGtGt_0GtNotA11 implements CardinalityChecker {
	@Override
	public boolean check(int lA1, int lA2, int uA1, int uA2, int lB1, int lB2, int uB1, int uB2) {
		if(lA1 >= lA2 && uA1 >= uA2 && lB2 == 0 && uB1 >= uB2 &&
				!(lA1 ==1 && lA2 == 1 && uA1 == 1 && uA2 ==1))
			return true;
		else
			return false;
	}
}
