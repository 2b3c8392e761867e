package it.zenvetec.cs.USI.checker;

/**
 * Tells whether a semantic relationship agrees with the cardinality bounds of two participants A
 * and B: l and u are the lower and upper bounds, 1 in the entity and 2 in the relationship.
 */
public interface CardinalityChecker {
	/**
	 * Bounds come in (entity, relationship) pairs: lower A, upper A, lower B, upper B.
	 */
	public boolean check(int lA1, int lA2, int uA1, int uA2, int lB1, int lB2, int uB1, int uB2);
}
