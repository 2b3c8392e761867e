package uk.ac.ic.doc.belvirix.qproc;

import uk.ac.ic.doc.automed.qproc.cache.DefaultQueryCache;

/**
 * A cache of query results indexed by the queries.
 */
public class QueryCache extends DefaultQueryCache {
	
	/**
	 * Constructs a new cache object. 
	 * @param expiredInterval the interval passed to the default cache
	 */
	protected QueryCache(long expiredInterval) {
		// Protected like the default cache's, so the package and subclasses can create one.
		super(expiredInterval);
	}

}
