package uk.ac.evmerel.dcs.automed.qproc.reformulate;

import uk.ac.evmerel.dcs.automed.qproc.ProviderInitialisationException;
import uk.ac.ic.doc.automed.qproc.refo.QueryReformulationProvider;

/**
 * Gives the query reformulation provider of a class name, a new instance of that class.
 */
public class QueryReformulationFactory {
	public static QueryReformulationProvider getProviderInstance(String className)
			throws ProviderInitialisationException {
		try {
			// The class needs an accessible no-argument constructor. Any failure, including a
			// class that is not a QueryReformulationProvider, becomes a
			// ProviderInitialisationException.
			return (QueryReformulationProvider) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new ProviderInitialisationException("Cannot create query reformulator " + className, e);
		}
	}
}
