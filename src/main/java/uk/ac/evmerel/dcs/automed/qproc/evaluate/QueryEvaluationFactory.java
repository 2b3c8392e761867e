package uk.ac.evmerel.dcs.automed.qproc.evaluate;

import uk.ac.evmerel.dcs.automed.qproc.ProviderInitialisationException;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.ic.doc.automed.qproc.eval.QueryEvaluationProvider;

/**
 * Gives the query evaluation provider of a class name, a new instance of that class made with
 * its (QueryProcessorConfiguration) constructor, as Evaluator and P2PQueryEvaluator have.
 */
public class QueryEvaluationFactory {
	public static QueryEvaluationProvider getProviderInstance(String className, QueryProcessorConfiguration qpc)
			throws ProviderInitialisationException {
		try {
			// The class needs a public constructor that takes a QueryProcessorConfiguration. If it
			// is missing or fails, or the class is not a QueryEvaluationProvider, a
			// ProviderInitialisationException is thrown.
			return (QueryEvaluationProvider) Class.forName(className)
					.getConstructor(new Class[] { QueryProcessorConfiguration.class }).newInstance(new Object[] { qpc });
		} catch (Exception e) {
			throw new ProviderInitialisationException("Cannot create query evaluator " + className, e);
		}
	}
}
