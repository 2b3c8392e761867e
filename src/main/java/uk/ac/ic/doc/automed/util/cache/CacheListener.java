package uk.ac.ic.doc.automed.util.cache;

/**
 * Told when a cache it listens to changes.
 */
public interface CacheListener {

    /** The cache's content has changed: read it again from <code>c</code>. */
    void operateOnCache(Cacheable c);

    /** The cache has been refreshed. */
    void cacheRefreshed();
}
