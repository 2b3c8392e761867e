package uk.ac.ic.doc.automed.util.persist;

/**
 * A store that may hold several objects under one key.
 */
public interface DuplicatePersistentHandler extends PersistentHandler {

    /** @return every object stored under the key, or null if there is none */
    Object[] getDuplicates(PersistentKey key);

    /**
     * Removes every object stored under the key, not just one.
     */
    void removeDuplicates(PersistentKey key);
}
