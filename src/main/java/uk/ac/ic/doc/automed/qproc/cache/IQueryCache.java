package uk.ac.ic.doc.automed.qproc.cache;

import java.util.List;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.util.cache.CacheIntegrityException;
import uk.ac.ic.doc.automed.util.cache.Cacheable;
import uk.ac.ic.doc.belvirix.qproc.QueryRewritable;

/**
 * Specification of an abstract query cache.
 */
public interface IQueryCache extends Cacheable, QueryRewritable {


    /**
     * Stores the final result for a query id returned by addQuery. It throws
     * CacheIntegrityException if the id is unknown.
     */
    public void addQueryResult(String queryID,Object result) throws CacheIntegrityException;
    
    /**
     * Adds the ASG sub-query results of a query with queryID. A unique representation
     * of the sub-query result is subQueryID.
     * 
     * @param queryID the key of the query
     * @param subQueryID the key of the sub-query
     * @param result the ASG result of the sub-query
     * @return the index of the added sub-query result, or -1 if it was already present
     * @throws CacheIntegrityException
     */
    public int addSubQueryResult(String queryID, String subQueryID, Object result) throws CacheIntegrityException;

    /**
     * Adds a query text (IQL expression), and its corresponding metadata object to the
     * cache. It returns the cache id of the newly added query.
     * 
     * @param query the query IQL expression
     * @param metadata the metadata object of the query
     * @return the cache id of the query
     * @throws CacheIntegrityException
     */
    public String addQuery(String query, Object metadata)
            throws CacheIntegrityException;

 	/**
     * Retrieves the ASG result of a query having exactly the same text as the
     * supplied query query expression. The supplied query is in IQL.
     * 
     * @param query
     *            an IQL query
     * @return the ASG result of the query
     */
    public ASG getExactQuery(String query);
    
    /**
     * Retrieves the partial/sub ASG results of a query/sub-query given 
     * a representation of the query by sub-query.
     * 
     * @param queryID the ID/key of the query as found in the corresponding metadata object 
     * @param subQueryRepr the sub-query key/representation that is used to identify the query result
     * @return the ASG result of the sub-query
     */
    public ASG getExactSubQuery(String queryID, String subQueryRepr) throws CacheIntegrityException;
    
    /**
     * Retrieves the partial ASG result of a sub-query given a representation of the query
     * as used to identify it in the cache.
     * 
     * @param subQueryRepr an object or string used to identify the sub-query in the cache, 
     * e.g. the iql query text.
     * @return the ASG result of the sub-query
     */
    public ASG getExactSubQuery(String subQueryRepr);

    /**
     * Retrieves the ASG results of all queries having the same text as the
     * supplied query expression. The supplied query is in IQL.
     * 
     * @param query
     *            an IQL query
     * @return an array of ASG results
     */
    public ASG[] getQuery(String query);

    /**
     * Retrieves a list of queries that have been so far cached. Their
     * corresponding results can be retrieved using {@link #getQuery(String)}
     * 
     * @return the cached query expressions
     */
    public List getCachedQueries();
    
    /**
     * Provides a list of metadata objects of queries that have been
     * previously cached. These can be used for attempting rewriting
     * of other queries using partial results from the cache.
     * 
     * @return the metadata objects of cached queries
     */
    public Object[] getQueryMetadataObjects();

}
