package uk.ac.ic.doc.automed.qproc.eval;

import java.util.Map;

import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;

/**
 * Interface that query evaluation providers must implement.
 * 
 *
 */
public interface QueryEvaluationProvider {
	/**
	 * Gets the name of this query evaluation service.
	 * @return the provider name.
	 */
	String getName();
	
	/**
	 * Gets the configuration used by this query evaluation service.
	 * @return the configuration.
	 */
	QueryProcessorConfiguration getConfiguration();
	
	/**
	 * Evaluates the graph under qpc, passing qpCache through. All failures surface as
	 * QueryEvaluationException.
	 */
	void evaluate(ASG graph, Map qpCache, QueryProcessorConfiguration qpc) 
		throws QueryEvaluationException;

}
