package uk.ac.evmerel.dcs.automed.qproc.optimise;

import java.util.logging.Logger;

import uk.ac.evmerel.dcs.automed.qproc.QProcLogger;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.optimise.optimisers.ChooseOptimiser;
import uk.ac.evmerel.dcs.automed.qproc.optimise.optimisers.CollectionOperatorReorganiser;
import uk.ac.evmerel.dcs.automed.qproc.optimise.optimisers.ComprehensionDistributor;
import uk.ac.evmerel.dcs.automed.qproc.optimise.optimisers.ComprehensionSimplification;
import uk.ac.evmerel.dcs.automed.qproc.optimise.optimisers.ConstantSimplification;
import uk.ac.ic.doc.automed.qproc.opti.QueryOptimisationException;
import uk.ac.ic.doc.automed.qproc.opti.QueryOptimisationProvider;

/**
 * The logical optimiser: removes choose, simplifies constants (Void, Any, Null, empty
 * collections) and comprehension qualifiers, distributes comprehensions over ++ and reorders
 * collection operators, in rounds until a round changes nothing.
 */
public class StandardOptimisationProvider implements QueryOptimisationProvider {

	/** A bound on the rounds, since the reorderings may undo one another. */
	private static final int MAX_ROUNDS = 20;

	protected Logger logger = QProcLogger.getLogger();

	public StandardOptimisationProvider() {
	}

	/**
	 * @return the class name, which configurations use to name the optimiser.
	 */
	public String getName() {
		return getClass().getName();
	}

	public void optimise(ASG q, QueryProcessorConfiguration qpc) throws QueryOptimisationException {
		boolean effect = true;
		// This stops after the first round with no effect, or after rounds 0 to 19.
		for (int round = 0; effect && round < MAX_ROUNDS; round++) {
			// The first step assigns rather than or-ing, so effect reflects only the current
			// round.
			effect = new ChooseOptimiser().optimise(q.root());
			effect |= new ConstantSimplification().optimise(q.root());
			// New optimiser instances are made every round, so no state carries over from one
			// round to the next.
			effect |= new ComprehensionSimplification(disjointIDs()).optimise(q.root());
			effect |= new ComprehensionDistributor(disjointIDs()).optimise(q.root());
			// The result is ignored, so reordering alone never starts another round.
			new CollectionOperatorReorganiser().optimise(q.root());
			effect |= more(q);
			logger.finer("[" + getClass().getSimpleName() + "] round " + round + (effect ? " had effect" : ""));
		}
	}

	/**
	 * @return whether the data sources keep disjoint object identifiers, so that equijoins of
	 *         keys from different sources are empty.
	 */
	protected boolean disjointIDs() {
		return false;
	}

	/**
	 * Further optimisations of a round.
	 *
	 * @return whether they changed q.
	 */
	protected boolean more(ASG q) throws QueryOptimisationException {
		return false;
	}
}
