package it.zenvetec.cs.belief;

import java.util.Random;
import java.util.Set;

/**
 * A Dempster-Shafer mass function over a Frame: each focal set (a Proposition) carries a mass.
 */
public interface MassPotential {

	/**
	 * Adds mass to prop, summing with any mass it already has.
	 */
	public void addEvidence(Proposition prop,double mass);

	/**
	 * The mass of prop, 0 if it is not a focal set.
	 */
	public double getEvidence(Proposition prop);

	/**
	 * The focal sets as a live view: removing from it removes focal sets.
	 */
	public Set getFocalSets();

	/**
	 * The frame that every focal set is a subset of.
	 */
	public Frame getFrame();

	/**
	 * Drops the mass on the empty set and rescales the rest to sum to 1.
	 */
	public void normalize();

	/**
	 * The union of the focal sets with positive mass.
	 */
	public Proposition getCore();

	/**
	 * Intersects every focal set with prop, dropping those disjoint from it.
	 */
	public void condition(Proposition prop);

	/**
	 * Drops the focal sets whose mass is below threshold.
	 */
	public void applyThreshold(double threshold);

	/**
	 * The belief of each proposition is the sum of the masses of its focal subsets.
	 */
	public BeliefFunction toBeliefFunction();

	/**
	 * Gives null: no implementation builds a plausibility function yet.
	 */
	public PlausibilityFunction toPlausibilityFunction();

	/**
	 * Gives null: no implementation builds a commonality function yet.
	 */
	public CommonalityFunction toCommonalityFunction();

	/**
	 * Draws a focal set with probability equal to its mass.
	 */
	public Proposition pick(Random ran);
}
