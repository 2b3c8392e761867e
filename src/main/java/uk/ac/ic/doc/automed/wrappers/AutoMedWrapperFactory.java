package uk.ac.ic.doc.automed.wrappers;

import java.util.List;

import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * Describes one family of data sources: makes their wrappers, fills a wrapper's source schema
 * from the source and derives from it the schema of the family's AutoMed model. The features, a
 * set of bits each kind of factory gives a meaning to, choose what the schemas describe; they
 * are fixed once the factory has filled a schema.
 */
public abstract class AutoMedWrapperFactory {

    /** No feature names. */
    protected static final String[] empty = new String[0];

    /** Whether the factory has filled a schema, after which its features are fixed. */
    protected boolean factoryInUse;

    /** The feature bits set. */
    protected int features;

    /** The attribute domains to set on the schemas derived, or null. */
    List attributeDomains;

    private String modelBaseName;

    /**
     * Adds feature bits.
     *
     * @throws IntegrityException if the factory is in use
     */
    public void setFeatures(int features) throws IntegrityException {
        // Checked before any change, so a refused call leaves the features as they were.
        if (factoryInUse) {
            throw new IntegrityException("The features of a wrapper factory in use cannot change",
                    "AutoMedWrapperFactory", this.features, features);
        }
        // OR keeps the bits already set; e.g. setting 1 and then 4 gives 5. Only clearFeatures
        // removes bits.
        this.features |= features;
    }

    public void clearFeatures() {
        features = 0;
    }

    /** @return whether all the bits of <code>feature</code> are set */
    public boolean isFeatureInUse(int feature) {
        // With features 5, isFeatureInUse(1) and isFeatureInUse(5) are true and isFeatureInUse(3)
        // is false; 0 is always true.
        return (features & feature) == feature;
    }

    /** Sets the attribute domains of the schemas that {@link AutoMedWrapper#newAutoMedSchema(String)} derives. */
    public void setAttributeDomains(List domains) {
        // The list itself is kept, not a copy.
        attributeDomains = domains;
    }

    /** @return the name that the names of the factory's models start with, e.g. "sql" */
    public String getModelBaseName() {
        return modelBaseName;
    }

    public void setModelBaseName(String name) {
        modelBaseName = name;
    }

    /** @return the model of the schemas derived from source schemas, defined if need be */
    public abstract Model getAutoMedModel();

    /** Fills the wrapper's new source schema from its data source. */
    protected abstract void populateSchema(AutoMedWrapper wrapper) throws DataSourceException;

    /** @return the schema of the AutoMed model derived from the wrapper's source schema */
    public abstract Schema createAutoMedSchema(AutoMedWrapper wrapper, String name)
            throws IntegrityException, NotFoundException;

    /** @return a new, unconnected wrapper of the kind this factory describes */
    protected abstract AutoMedWrapper newAutoMedWrapper();
}
