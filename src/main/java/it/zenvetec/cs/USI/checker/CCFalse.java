/*
 * Rejects every input: check returns false whatever the eight bounds are.
 */
package it.zenvetec.cs.USI.checker;

public class CCFalse implements CardinalityChecker {
	@Override
	public boolean check(int lA1, int lA2, int uA1, int uA2, int lB1, int lB2, int uB1, int uB2) {
		return false;
	}
}
