package uk.ac.ic.doc.automed.util.cache;

/**
 * Told when a named cache is created.
 */
public interface CacheManagementListener {

    /**
     * Receives the new cache's name along with the cache itself.
     */
    void cacheInstanceCreated(String name, Cacheable cache);
}
