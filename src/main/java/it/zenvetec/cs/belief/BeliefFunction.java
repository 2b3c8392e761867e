package it.zenvetec.cs.belief;

/**
 * A belief function over a Frame: the belief of a proposition is the total mass of its subsets.
 */
public interface BeliefFunction {

	/**
	 * Adds to the belief of prop, summing with any belief it already has.
	 */
	public void addBelief(Proposition prop,double mass);

	/**
	 * The belief of prop, 0 if none was added.
	 */
	public double getBelief(Proposition prop);

	public MassPotential toMassPotential();

	/**
	 * Gives null: no implementation builds a plausibility function yet.
	 */
	public PlausibilityFunction toPlausibilityFunction();

	/**
	 * Gives null for the same reason.
	 */
	public CommonalityFunction toCommonalityFunction();
}
