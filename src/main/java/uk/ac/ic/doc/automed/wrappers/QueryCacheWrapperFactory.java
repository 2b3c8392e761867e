package uk.ac.ic.doc.automed.wrappers;

import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * Describes query caches as data sources: they have no model of their own, and the schema of a
 * cache is the one its wrapper is given.
 */
public class QueryCacheWrapperFactory extends AutoMedWrapperFactory {

    public Model getAutoMedModel() {
        // Callers get no model here; a cache has only the schema of its wrapper.
        return null;
    }

    /** A cache has nothing to read its schema from. */
    protected void populateSchema(AutoMedWrapper wrapper) {
    }

    /** @return the wrapper's schema */
    public Schema createAutoMedSchema(AutoMedWrapper wrapper, String name) throws NotFoundException {
        // The name is ignored, and no new schema is made.
        return wrapper.getSchema();
    }

    protected AutoMedWrapper newAutoMedWrapper() {
        return new QueryCacheWrapper();
    }
}
