/*
 * Builds a lookup table of query optimisation providers, keyed by provider name, once when the
 * class loads, from the fixed list of standard and experimental providers. It returns the shared
 * provider instance registered under a requested name, so every caller asking for the same name
 * gets the same object.
 */
package uk.ac.ic.doc.automed.qproc.opti;

import java.util.HashMap;
import java.util.Map;

import uk.ac.evmerel.dcs.automed.qproc.optimise.ExperimentalOptimisationProvider;
import uk.ac.evmerel.dcs.automed.qproc.optimise.StandardOptimisationProvider;
import uk.ac.ic.doc.automed.qproc.ProviderNotFoundException;
import uk.ac.ic.doc.automed.util.Logger;

/**
 * Provides a convenience way to get automatically configured query optimisation providers.
 * 
 *
 */
public class QueryOptimisationFactory {
	private static final Class[] PROVIDERS = { 
		StandardOptimisationProvider.class, 
		ExperimentalOptimisationProvider.class
	};
	
	/**
	 * Lookup table for optimisation providers. Provider classes implement the 
	 * QueryOptimisationProvider interface.
	 */
    private static final Map providerTable = new HashMap();

    /**
     * Initialise the lookup table.
     */
    static {
    	for (int i = 0; i < PROVIDERS.length; i++) {
    		QueryOptimisationProvider qop;
    		Class c = null;
    		
    		try {
				c = PROVIDERS[i];
				// Needs an accessible no-argument constructor; any exception is caught below,
				// logged, and that class is skipped without stopping the others.
				Object o = c.newInstance();
                if (o instanceof QueryOptimisationProvider) {
                    qop = (QueryOptimisationProvider)o;
                } else {
                    // A class that does not implement QueryOptimisationProvider is skipped
                    // silently, so its name is never registered.
                    continue;
                }
    		} catch (Exception e) {
                Logger.error("QueryOptimisationFactory", "static initializer",
                        "Could not create a new object of provider class " + c.getName(),
                        e);
                continue;
    		}
    		// Entries are keyed by the name each provider reports. If both providers report the
    		// same name, the experimental one, which is registered later, replaces the standard
    		// one.
    		providerTable.put(qop.getName(), qop);
    	}
	}

    public static QueryOptimisationProvider getProviderInstance(String impl) 
    	throws ProviderNotFoundException {
    	// Both a missing name and an unregistered one give null here and end in
    	// ProviderNotFoundException.
    	QueryOptimisationProvider qop = (QueryOptimisationProvider)providerTable.get(impl);
    	if ( qop == null )
    		throw new ProviderNotFoundException("Provider not found: " + impl);
    	
    	return qop;
    }

}
