package uk.ac.ic.doc.automed.util.hashing;

import java.util.HashMap;
import java.util.Map;

import uk.ac.ic.doc.automed.util.Logger;

public class StringHashFactory {
    /**
     * Each provider needs a public no-argument constructor for newInstance.
     */
    private static final Class[] PROVIDERS = {
            // register providers here:
            SimpleStringHashing.class, SummativeStringHashing.class };

    private static final Map providerTable = new HashMap();

    static {
        // A provider that fails to construct is logged and skipped. One that does not implement
        // StringHash is dropped silently.
        for (int i = 0; i < PROVIDERS.length; i++) {
            Object instance = null;
            Class provider = null;
            try {
                provider = PROVIDERS[i];
                instance = provider.newInstance();
            } catch (Exception e) {
                Logger.error("QueryEvaluationFactory", "static initializer",
                        "Could not create a new object of provider class " + provider.getName(), e);
                continue; // goto next provider class
            }
            if (instance instanceof StringHash) {
                // register for later use
                StringHash hashProvider = (StringHash) instance;
                // Providers are keyed by getName(), so two with the same name leave only the later
                // one.
                StringHashFactory.providerTable.put(hashProvider.getName(), hashProvider);
            }
        }
    }

    private StringHashFactory() {
    }

    /**
     * 
     * @param name
     *            The name of the hashing function we want
     * @return the registered provider, or null if there is none with that name
     */
    public static StringHash getStringHashProvider(String name) {
        return (StringHash) StringHashFactory.providerTable.get(name);
    }
}
