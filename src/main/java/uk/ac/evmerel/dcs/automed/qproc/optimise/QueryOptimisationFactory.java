package uk.ac.evmerel.dcs.automed.qproc.optimise;

import uk.ac.evmerel.dcs.automed.qproc.ProviderInitialisationException;
import uk.ac.ic.doc.automed.qproc.ProviderNotFoundException;
import uk.ac.ic.doc.automed.qproc.opti.QueryOptimisationProvider;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * Gives the query optimisation provider of a name: one of those registered with the
 * uk.ac.ic.doc.automed.qproc.opti.QueryOptimisationFactory (whose names are their class names),
 * else a new instance of the class of that name. The optimisers work on the query alone, so the
 * schemas are not needed to choose one.
 */
public class QueryOptimisationFactory {
	public static QueryOptimisationProvider getProviderInstance(String className, Schema schema, Schema[] dataSources)
			throws ProviderInitialisationException {
		try {
			// Registered providers come first, and only a name that is not registered is tried by
			// reflection.
			return uk.ac.ic.doc.automed.qproc.opti.QueryOptimisationFactory.getProviderInstance(className);
		} catch (ProviderNotFoundException e) {
			try {
				// The class needs a no-argument constructor and must implement
				// QueryOptimisationProvider. schema and dataSources are not used.
				return (QueryOptimisationProvider) Class.forName(className).getDeclaredConstructor().newInstance();
			} catch (Exception ex) {
				// Every reflection failure, a ClassCastException included, becomes this exception
				// with the failure as its cause.
				throw new ProviderInitialisationException("Cannot create query optimiser " + className, ex);
			}
		}
	}
}
