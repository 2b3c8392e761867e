package uk.ac.ic.doc.automed.qproc.refo;

import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * Interface that query reformulation providers must implement.
 */
public interface QueryReformulationProvider {
	/**
	 * Gets the name of this query reformulation service.
	 * @return the provider name.
	 */
	String getName();

	/**
	 * Rewrites the query, posed on schema, in place into a query on the data source schemas.
	 * @param asgType how the answers of several data sources are combined: "++" to append them.
	 */
	void reformulate(ASG query, Schema schema, Schema[] dataSources, String asgType, QueryProcessorConfiguration qpc)
			throws QueryReformulationException;
}
