package uk.ac.ic.doc.automed.util.persist;

/**
 * An object that keeps its content in a {@link PersistentHandler}.
 */
public interface Persistence {

    /**
     * The handler that serialise writes to and deserialise reads from.
     */
    void setPersistentHandler(PersistentHandler ph);

    PersistentHandler getPersistentHandler();

    /** Writes the object to the handler. */
    void serialise(Object obj);

    /** Reads the content back from the handler. */
    void deserialise();

    /** @return the binding the handler stores the content with */
    AbstractObjectBinding getObjectBinding();
}
