package uk.ac.ic.doc.automed.util.cache;

/**
 * A query or sub-query that should be in the cache is not there.
 */
public class CacheIntegrityException extends CacheException {

    /**
     * A CacheException, so handlers of cache failures catch it too.
     */
    public CacheIntegrityException(String msg) {
        super(msg);
    }
}
