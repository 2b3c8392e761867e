package uk.ac.evmerel.dcs.automed.qproc.annotate;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * The annotation phase of the query processor: the largest sub-queries that one of the data
 * sources can answer become calls of its wrapper (see {@link FragmentProcessor}).
 */
public class StandardQueryAnnotationProvider implements QueryAnnotationProvider {

	/**
	 * QueryAnnotationFactory creates providers through this no-argument constructor.
	 */
	public StandardQueryAnnotationProvider() {
	}

	public void process(ASG q, Schema[] dataSources) throws QueryAnnotationException {
		// A new FragmentProcessor is made for each query, so its wrapper cache lasts for one call
		// only.
		new FragmentProcessor(dataSources).process(q);
	}
}
