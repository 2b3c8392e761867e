package uk.ac.ic.doc.automed.util.persist;

import java.util.Iterator;

/**
 * A store of objects under persistent keys.
 */
public interface PersistentHandler {

    /**
     * Stores the value under the key, to be read back by get with an equal key.
     */
    void put(PersistentKey key, Object value);

    /** @return the object stored under the key, or null if there is none */
    Object get(PersistentKey key);

    void remove(PersistentKey key);

    /** @return an iterator over the stored objects */
    Iterator iterator();

    void removeAll();

    void close();
}
