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
	private QueryCache(long expiredInterval) {
		// The constructor is private, so instances can only be created inside this class.
		super(expiredInterval);
	}

}
