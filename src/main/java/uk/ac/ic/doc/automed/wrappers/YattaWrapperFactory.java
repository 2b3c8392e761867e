package uk.ac.ic.doc.automed.wrappers;

import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * Describes Yatta (semi-structured data) sources. The wrapper reads the structure of its data
 * from the SSD format of its schema, which is built by hand, so the factory reads nothing from
 * the source, and the schema of the source is the AutoMed schema.
 */
public class YattaWrapperFactory extends AutoMedWrapperFactory {

    /** @return null: the schema's objects are of the models its SSD format names */
    public Model getAutoMedModel() {
        return null;
    }

    /**
     * Nothing is added, since the schema's structure comes from the SSD format built by hand, not
     * from the source.
     */
    protected void populateSchema(AutoMedWrapper wrapper) {
    }

    /** @return the wrapper's schema */
    public Schema createAutoMedSchema(AutoMedWrapper wrapper, String name) throws NotFoundException {
        // The name argument is not used; the schema returned is the one the wrapper already holds.
        return wrapper.getSchema();
    }

    protected AutoMedWrapper newAutoMedWrapper() {
        return new YattaWrapper();
    }
}
