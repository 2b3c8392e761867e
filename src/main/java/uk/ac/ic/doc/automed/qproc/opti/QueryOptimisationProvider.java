package uk.ac.ic.doc.automed.qproc.opti;

import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;

/**
 * Interface that query optimisation providers must implement.
 * 
 *
 */
public interface QueryOptimisationProvider {
	/**
	 * Gets the name of this query optimisation service.
	 * @return the provider name.
	 */
	String getName();
	
	/**
	 * Optimises the ASG based on the configuration of the query processor.
	 * @param qpc the query processor configuration.
	 */
	void optimise(ASG graph, QueryProcessorConfiguration qpc)
		throws QueryOptimisationException;

}
