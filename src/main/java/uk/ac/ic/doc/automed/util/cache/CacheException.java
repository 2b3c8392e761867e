package uk.ac.ic.doc.automed.util.cache;

import uk.ac.ic.doc.automed.AutoMedException;

/**
 * A cache could not be made, read or written.
 */
public class CacheException extends AutoMedException {

    public CacheException(String msg) {
        super(msg);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public CacheException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
