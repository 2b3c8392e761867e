package uk.ac.evmerel.dcs.automed.qproc;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * The query processor for one global schema and its data sources, fixed at construction: each
 * query is processed in place by the {@link QueryProcessor}.
 */
public class OldQueryProcessor {

	private final Schema global;
	private final Schema[] sources;
	private final QueryProcessor processor;

	public OldQueryProcessor(Schema global, Schema[] sources, QueryProcessorConfiguration qpc) throws QProcException {
		this.global = global;
		this.sources = sources;
		// One processor serves every call, so its timing fields hold only the latest query's
		// figures.
		processor = new QueryProcessor();
	}

	/**
	 * Rewrites q, a query on the global schema, in place to its answer.
	 */
	public void process(ASG q, QueryProcessorConfiguration qpc) throws QProcException {
		// null is passed as the asgType the reformulator receives.
		processor.process(q, global, sources, null, qpc);
	}
}
