package uk.ac.ic.doc.automed.util.cache;

import java.util.Iterator;

/**
 * A cache whose items can be walked through, shown as a table and watched by listeners.
 */
public interface Cacheable extends Iterator {

    /**
     * Listeners added here are the ones notifyListeners tells of changes.
     */
    void addListener(CacheListener cl);

    /** Tells every listener that <code>c</code> has changed. */
    void notifyListeners(Cacheable c);

    void clear();

    void refresh();

    /** @return the cache's content as a table */
    CacheContentDescription getContentObject();
}
