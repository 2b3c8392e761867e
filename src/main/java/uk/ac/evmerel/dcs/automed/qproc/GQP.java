package uk.ac.evmerel.dcs.automed.qproc;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * The global query processor: answers queries on a global schema from its data sources with
 * the default configuration.
 */
public class GQP extends OldQueryProcessor {

	public GQP(Schema global, Schema[] sources) throws QProcException {
		super(global, sources, new QueryProcessorConfiguration());
	}

	/**
	 * Rewrites q in place to its answer.
	 */
	public void process(ASG q) throws QProcException {
		// Each call gets a fresh default configuration, so no settings carry over between calls.
		process(q, new QueryProcessorConfiguration());
	}
}
