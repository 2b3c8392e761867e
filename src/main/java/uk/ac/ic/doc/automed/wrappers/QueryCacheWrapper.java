/*
 * Registers a wrapper under the "cache" protocol that holds an IQueryCache set through
 * setCacheSource but runs no queries: executeIQL returns null, and connect and getSODefinition do
 * no work.
 */
package uk.ac.ic.doc.automed.wrappers;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.qproc.cache.IQueryCache;
import uk.ac.ic.doc.automed.reps.AccessMethod;
import uk.ac.ic.doc.automed.reps.Protocol;
import uk.ac.ic.doc.belvirix.qproc.QuerySubGoal;

public class QueryCacheWrapper extends AutoMedWrapper {

	private IQueryCache _cache;
	
    public QueryCacheWrapper() {

    }
    
    /**
     * This constructor does not call super(ds, s), so both arguments are ignored.
     */
    public QueryCacheWrapper(AccessMethod ds, String s)
                                                throws DataSourceException {
        
    }
    
    public void setCacheSource(IQueryCache cache) {
    	_cache = cache;
    }
    
    public IQueryCache getCacheSource() {
    	return _cache;
    }
    
    public String getProtocolName() {
        return "cache";
    }

    public ASG executeIQL(ASG q) throws DataSourceException, NotFoundException {
        return null;
    }
    
	protected void connect() throws DataSourceException {		
	}

	public void getSODefinition(QuerySubGoal q) throws DataSourceException {
		return;
	}

	static {
        // The class name goes in the same argument position where PostgresWrapper passes its JDBC
        // driver name, and the prefix is the literal string "null".
        AutoMedWrapper.registerWrapper(QueryCacheWrapper.class,
                                       Protocol.assertProtocol("cache"),
                                       QueryCacheWrapper.class.getName(),
                                       "null");
    }
    
    protected AutoMedWrapperFactory getDefaultWrapperFactory() {
    	return new QueryCacheWrapperFactory();
    }
}
