package uk.ac.evmerel.dcs.automed.qproc.annotate;

import uk.ac.evmerel.dcs.automed.qproc.ProviderInitialisationException;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * Gives the query annotation provider of a class name, a new instance of that class; the data
 * sources it annotates for are given to it with each query.
 */
public class QueryAnnotationFactory {
	public static QueryAnnotationProvider getProviderInstance(String className, Schema[] dataSources)
			throws ProviderInitialisationException {
		try {
			// The class needs a no-argument constructor. Any failure, including a class that is
			// not a QueryAnnotationProvider, is rethrown as ProviderInitialisationException.
			return (QueryAnnotationProvider) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new ProviderInitialisationException("Cannot create query annotator " + className, e);
		}
	}
}
