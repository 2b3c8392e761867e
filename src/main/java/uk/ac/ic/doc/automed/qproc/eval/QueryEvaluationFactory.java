/*
 * Builds a lookup table of query evaluation providers, keyed by provider name, once when the class
 * loads, and hands out the provider registered under a requested name. Every caller asking for the
 * same name gets the same shared instance.
 */
package uk.ac.ic.doc.automed.qproc.eval;

import java.util.HashMap;
import java.util.Map;

import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.ic.doc.automed.qproc.ProviderNotFoundException;
import uk.ac.ic.doc.automed.util.Logger;

/**
 * Provides a convenience way to get automatically configured query evaluation providers.
 * 
 *
 */
public class QueryEvaluationFactory {
	private static final Class[] PROVIDERS = { 
		Evaluator.class 
	};
	
	/**
	 * Lookup table for evaluation providers. Provider classes implement the 
	 * QueryEvaluationProvider interface.
	 */
    private static final Map providerTable = new HashMap();

    /**
     * Initialise the lookup table.
     */
    static {
    	for (int i = 0; i < PROVIDERS.length; i++) {
    		QueryEvaluationProvider qep;
    		Class c = null;
    		
    		try {
				c = PROVIDERS[i];
				// Instantiation needs an accessible no-argument constructor; any exception is
				// caught below, logged, and the class is skipped.
				Object o = c.newInstance();
                if (o instanceof QueryEvaluationProvider) {
                	qep = (QueryEvaluationProvider)o;
                } else {
                    // A class that does not implement QueryEvaluationProvider is skipped without a
                    // log message, so looking up its name later fails.
                    continue;
                }
    		} catch (Exception e) {
                Logger.error("QueryEvaluationFactory", "static initializer",
                        "Could not create a new object of provider class " + c.getName(),
                        e);
                continue;
    		}
    		// Entries are keyed by the name the provider reports. A later provider with the same
    		// name replaces an earlier one.
    		providerTable.put(qep.getName(), qep);
    	}
	}

    public static QueryEvaluationProvider getProviderInstance(String impl) 
    	throws ProviderNotFoundException {
    	// An unknown name gives null from the map and is reported as ProviderNotFoundException.
    	QueryEvaluationProvider qep = (QueryEvaluationProvider)providerTable.get(impl);
    	if ( qep == null )
    		throw new ProviderNotFoundException("Provider not found: " + impl);
    	
    	return qep;
    }

}
