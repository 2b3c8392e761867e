package uk.ac.evmerel.dcs.automed.qproc.optimise;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.optimise.optimisers.CompGenReorganiser;

/**
 * The standard optimiser with two experimental steps: the data sources are taken to have
 * disjoint object identifiers (equijoins of keys from two sources are empty), and the
 * generators of a comprehension are regrouped by the schema of their source.
 */
public class ExperimentalOptimisationProvider extends StandardOptimisationProvider {

	public ExperimentalOptimisationProvider() {
	}

	protected boolean disjointIDs() {
		// This turns on the disjoint-identifier rewrites of ComprehensionSimplification and
		// ComprehensionDistributor in every round.
		return true;
	}

	protected boolean more(ASG q) {
		// The regrouping's result counts toward the round's effect, so it can keep rounds going.
		return new CompGenReorganiser().optimise(q);
	}
}
