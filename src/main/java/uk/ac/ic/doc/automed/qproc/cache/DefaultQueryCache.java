/*
 * Keeps a list-backed cache of queries. addQuery registers query text and metadata under a
 * generated id, and addQueryResult and addSubQueryResult then attach results to that item, which
 * is found by a linear scan of storage. Lookups match on id, on query text or on the metadata's
 * ASG. Sub-query results are also kept in one map across all queries. The class also iterates over
 * metadata objects with a single shared cursor. rewrite answers a new query from cached view
 * results using QueryRewriteProcessor and Evaluator, and serialise and deserialise only work once
 * a persistent handler is set.
 */
package uk.ac.ic.doc.automed.qproc.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.util.DateUtil;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.util.cache.CacheContentDescription;
import uk.ac.ic.doc.automed.util.cache.CacheIntegrityException;
import uk.ac.ic.doc.automed.util.cache.CacheItem;
import uk.ac.ic.doc.automed.util.cache.CacheListener;
import uk.ac.ic.doc.automed.util.cache.Cacheable;
import uk.ac.ic.doc.automed.util.persist.AbstractObjectBinding;
import uk.ac.ic.doc.automed.util.persist.Persistence;
import uk.ac.ic.doc.automed.util.persist.PersistentHandler;
import uk.ac.ic.doc.automed.util.persist.PersistentKey;
import uk.ac.ic.doc.belvirix.qproc.QueryAnalyser;
import uk.ac.ic.doc.belvirix.qproc.QueryResultException;
import uk.ac.ic.doc.belvirix.qproc.QueryRewriteProcessor;
import uk.ac.ic.doc.belvirix.qproc.QueryRewriterException;
import uk.ac.ic.doc.belvirix.qproc.QueryRewriterResult;

/**
 * A simple implementation of {@link IQueryCache} that maintains INSTANCES of
 * {@link CacheItem} to cache values such as ASG and result in storage.
 */

public class DefaultQueryCache implements IQueryCache, Persistence, Iterator 
{
    /**
     * CacheItem objects in insertion order. An item's index, stamped during lookups, is its
     * position here, so a removal shifts the positions of all later items.
     */
    private List _storage; // storage for cached items
    private List _listeners; // list of listeners
    private long _ageTime;
    private CacheContentDescription _cacheDesc;
    /**
     * Content key matched by getCacheItem(String). addQuery stores the generated id under the same
     * name.
     */
    private static String _keyAttr = "id";
    /**
     * Offset added to each new item's auto id, shared by all instances because it is static;
     * deserialise raises it by one per loaded item, so after loading 3 items an auto id of 5
     * yields id "8".
     */
    private static long _initID=0;
    /**
     * Maps each sub-query key to its result across every query. It is filled only by
     * addSubQueryResult and emptied by clear.
     */
    private Map _subQueryIndex;
    private CacheObjectBinding _cob;
    private PersistentHandler _ph;
    /**
     * Position of the item last returned by next, -1 before the first call. One cursor serves all
     * callers, and clear does not reset it.
     */
    private int _currPointer=-1;

    protected DefaultQueryCache(long ageTime)
    {
        _storage = new ArrayList(); // contains cache items so far
        _listeners = new ArrayList();
        _ageTime = ageTime;
        _subQueryIndex =new HashMap();
    }

    protected static DefaultQueryCache getInstance(long ageTime)
    {
        return new DefaultQueryCache(ageTime);
    }
    
    /**
     * The id must first come from addQuery, or CacheIntegrityException is thrown. The updated item
     * is written back, persisted through serialise, and listeners are notified.
     */
    public synchronized void addQueryResult(String queryId,Object result) throws CacheIntegrityException
    {
        if (Debugger.atSectionDebugLevel(10,5))
        	Logger.debug("DefaultQueryCache","addQuery()","Adding ASG result for query "+queryId);
        CacheItem ci = getCacheItem(queryId);
        if (ci==null)
        	throw new CacheIntegrityException("Query id="+queryId+" has not been defined in cache");
        if (Debugger.atSectionDebugLevel(10,5))
        	Logger.debug("DefaultQueryCache","addQuery()","Found query id="+queryId+ " at cache index "+ci.getIndex());
        ci.addContentItem("result", result);
        // getCacheItem stamped the index during its scan just above, so this writes back to the
        // same position.
        _storage.set(ci.getIndex(),ci);
        serialise(ci);
        //notify to inform clients
        notifyListeners(this);
    }
    
    /**
     * Keys already in this query's list are skipped and give -1; otherwise the result is the new
     * entry's position, e.g. 2 when two entries existed. Listeners are notified either way, but
     * the item is not serialised here.
     */
    public synchronized int addSubQueryResult(String queryId, String subQueryKey, Object subResult) throws CacheIntegrityException
    {
        if (Debugger.atSectionDebugLevel(10,5))
        	Logger.debug("DefaultQueryCache","addSubQueryResult()","Adding ASG sub-result for query "+queryId);
        CacheItem ci = getCacheItem(queryId);
        int index=-1;
        if (ci==null)
        	throw new CacheIntegrityException("Query id="+queryId+" has not been defined in cache");
        if (Debugger.atSectionDebugLevel(10,5))
        	Logger.debug("DefaultQueryCache","addSubQueryResult()","Found query id="+queryId+ " at cache index "+ci.getIndex());
        // The stored sub-result content must be an ArrayList or absent, or the cast fails.
        List cp= (ArrayList)ci.getContentItem("sub_result");
        if (cp == null) {
        	cp=new ArrayList();
        }
        //avoid adding similar sub-queries
        boolean altered=false;
        for (int i=0; i<cp.size(); i++) {
        	// Each entry is a two-element array holding the key at 0 and the result at 1.
        	String sub_q=(String)((Object[])cp.get(i))[0];
        	if (sub_q.equals(subQueryKey)) {
        		altered=true;
        		break;
        	}
        }
        if (altered == false) {
        	Object[] sub_oa= new Object[]{subQueryKey,subResult};
        	cp.add(sub_oa);
        	// Stored again because a list created just above is not yet part of the item.
        	ci.addContentItem("sub_result", cp);
        	_storage.set(ci.getIndex(),ci);
        	index=cp.size()-1;
        	// A key already added under another query is overwritten here, so the map keeps the
        	// latest result for each key.
        	_subQueryIndex.put(subQueryKey,subResult);
        }
        //notify to inform clients
        notifyListeners(this);
        return index;
    }
    
    /**
     * The new item is appended with no result, is not serialised and does not notify listeners.
     * Its result comes later through addQueryResult with the returned id.
     */
    public synchronized String addQuery(String query, Object obj)
            throws CacheIntegrityException
    {
        if (Debugger.atSectionDebugLevel(10,5))
        	Logger.debug("DefaultQueryCache","addQueryProcessor()","Adding query processor for query "+query);
        CacheItem ci = new CacheItem(DateUtil.getDate()+"");
        // The parentheses make the sum numeric before the string conversion, so 3 and 5 give "8",
        // not "35".
        String id=(_initID+ci.getAutoID())+"";
        ci.addContentItem("id", id);
        ci.addContentItem("query", query);
        ci.addContentItem("metadata", obj);
        _storage.add(ci);
        return id;
    }

    private CacheItem getCacheItem(String id)
    {
        // Only the first item with a matching id is used.
        CacheItem[] arr = getCacheItem(_keyAttr, id);
        if (arr != null) {
            return arr[0];
        }
        return null;

    }
    
    /**
     * Returns every item whose content under key equals value, in storage order, stamping each
     * with its list index. It returns null, not an empty array, when nothing matches.
     */
    private CacheItem[] getCacheItem(String key, String value)
    {
        List cis=null;
        for (int i = 0; i < _storage.size(); i++) {
            CacheItem ci = (CacheItem) _storage.get(i);
            Object obj = ci.getContentItem(key);
            if (obj != null && obj.equals(value)){
                if (cis==null) {cis=new ArrayList();}
                ci.setIndex(i);
                cis.add(ci);
            }
        }
        if (cis==null) {return null;}
        CacheItem[] arr = (CacheItem[]) cis.toArray(new CacheItem[0]);
        return arr;
    }

    /**
     * Uses the first item with identical text. It returns null on a miss and also when that item
     * has no result yet.
     */
    public ASG getExactQuery(String query)
    {
        CacheItem[] arr = getCacheItem("query", query);

        ASG asg=null;
        if (arr == null) {
            if (Debugger.atSectionDebugLevel(10,1))
            	Logger.debug("DefaultQueryCache","getQuery()","Cache MISS for EXACT match of query "+query);
            return null;
        }
        else {
            if (Debugger.atSectionDebugLevel(10,1))
            	Logger.debug("DefaultQueryCache","getQuery()","Cache HIT for EXACT match query "+query);
        	// The stored result must be an ASG, or the cast fails.
        	asg=(ASG)arr[0].getContentItem("result");
        }
        return asg;
    }
    
    /**
     * Searches only the given query's sub-results. It throws for an unknown id and returns null
     * for an unknown key.
     */
    public ASG getExactSubQuery(String queryId, String subQueryString)  throws CacheIntegrityException
    {
    	// get sub-query corresponding to this query
    	CacheItem ci = getCacheItem(queryId);
    	ASG asg=null;
    	if (ci == null) {
    	  throw new CacheIntegrityException("Query with id "+queryId+" has not been defined");
        }
    	List al = (ArrayList)ci.getContentItem("sub_result");
    	if (al != null) {
    		for (int i=0; i<al.size(); i++) {
    			Object[] oa =(Object[])al.get(i);
    			String sub_q=(String)oa[0];
    			if (sub_q.equals(subQueryString)) {
    				asg=(ASG)oa[1];
    				break;
    			}
    		}
    	}
    	if (Debugger.atSectionDebugLevel(10,1))
        	Logger.debug("DefaultQueryCache","getExactSubQuery()","Cache "+(asg != null ? "HIT":"MISS")+" for EXACT match of sub-query in query "+queryId+":\n"+subQueryString);
    	return asg;
    }
    
    /**
     * Covers the sub-results of every query through the shared map. It returns null on a miss,
     * including when the map is empty.
     */
    public ASG getExactSubQuery(String subQueryString) {
    	ASG asg=null;
    	if (_subQueryIndex.size()>0) {
	    	Iterator iter=_subQueryIndex.keySet().iterator();
	    	while (iter.hasNext()) {
	    		String str=(String)iter.next();
	    		if (str.equals(subQueryString)) {
	    			asg=(ASG)_subQueryIndex.get(str);
	    			break;
	    		}
	    	}
    	}
    	if (Debugger.atSectionDebugLevel(10,1))
    		Logger.debug("DefaultQueryCache","getExactSubQuery()","Cache "+(asg != null ? "HIT":"MISS")+" for EXACT match of sub-query in cache:\n"+subQueryString);
    	
    	return asg;
    }

    /**
     * Gives one entry per item with identical text, in storage order, with null where an item has
     * no result. It returns null when no item matches.
     */
    public ASG[] getQuery(String query)
    {
        CacheItem[] arr = getCacheItem("query", query);
        ASG[] asgs=null;
        if (arr == null) {
          if (Debugger.atSectionDebugLevel(10,1))
          	Logger.debug("DefaultQueryCache","getQuery()","Cache MISS for EXACT match of query "+query);
        }
        else {
          if (Debugger.atSectionDebugLevel(10,1))
          	Logger.debug("DefaultQueryCache","getQuery()","Cache HIT for EXACT match query "+query);
          asgs=new ASG[arr.length];
          for (int i=0; i<arr.length; i++) {
        	  asgs[i]=(ASG)arr[i].getContentItem("result");
          }
        }
        return asgs;
    }
    
    /**
     * Metadata must be a QueryAnalyser. Items match when its ASG equals the argument, and the
     * returned list may hold null for items without a result; it is null when nothing matches.
     */
    public List getQuery(ASG asg)
    {
    	List asgs=null;
        QueryAnalyser qa;
        for (int i = 0; i < _storage.size(); i++) {
            CacheItem ci = (CacheItem) _storage.get(i);
            Object obj = ci.getContentItem("metadata");
            if (obj != null) {
                qa=(QueryAnalyser)obj;
                if (qa.getASG().equals(asg))  {
                	if (asgs==null) {
                		asgs=new ArrayList();
                	}
                	ci.setIndex(i);
                	asgs.add(ci.getContentItem("result"));
                }
            }
        }
        return asgs;
    }

    /**
     * Has one entry per item, in storage order, so repeated queries appear more than once.
     */
    public List getCachedQueries()
    {
        List queries = new ArrayList();
        for (Iterator i = _storage.iterator(); i.hasNext();) {
            CacheItem ci = (CacheItem) i.next();
            queries.add(ci.getContentItem("query"));
        }

        return queries;
    }
    
    public Object[] getQueryMetadataObjects()
    {
    	List metadata=new ArrayList();
        for (Iterator i = _storage.iterator(); i.hasNext();) {
            CacheItem ci = (CacheItem) i.next();
            metadata.add(ci.getContentItem("metadata"));
        }

        Object[] oa=metadata.toArray();
        return oa;
    }

    /**
     * Builds a four-column snapshot, turning every value except the timestamp into a string. After
     * the first call it refills the same description object, so holders of it see the new data.
     */
    protected CacheContentDescription getContent()
    {
        List results=new ArrayList();
        String[] colNames = new String[4];
        colNames[0] = "id";
        colNames[1] = "query";
        colNames[2] = "result";
        colNames[3] = "timestamp";

        Object[][] data = new Object[_storage.size()][colNames.length];
        int row = 0;
        for (Iterator i = _storage.iterator(); i.hasNext();) {
            CacheItem ci = (CacheItem) i.next();
            // Concatenating with "" turns a missing value into the text "null".
            data[row][0] = ci.getContentItem("id") + "";
            data[row][1] = ci.getContentItem("query") + "";
            data[row][2] = ci.getContentItem("result") + "";
            data[row][3] = ci.getTimeStamp();
            row++;
        }

        if (_cacheDesc == null) {
            _cacheDesc = new CacheContentDescription(colNames, data);
        }
        else {
            _cacheDesc.setData(colNames, data);
        }
        _cacheDesc.setIDColumn(0);
        return _cacheDesc;
    }

    /**
     * The snapshot is built only on the first call; later changes show up only after refresh.
     */
    public CacheContentDescription getContentObject()
    {
        if (_cacheDesc == null) {
            _cacheDesc = getContent();
        }
        return _cacheDesc;
    }
    
    public void setPersistentHandler(PersistentHandler ph)
    {
        _ph = ph;
    }

    public PersistentHandler getPersistentHandler()
    {
        return _ph;
    }

    /**
     * obj must be a CacheItem. It is stored under the key derived by the object binding.
     */
    public void serialise(Object obj)
    {
        CacheItem ci = (CacheItem) obj;
        if (_ph != null) {

            PersistentKey pk = getObjectBinding().getKey(ci);
            _ph.put(pk, ci);
        }
        else
            Logger.error("DefaultQueryCache","serialise()","Persistent handler has not been set!", null);
    }

    /**
     * Items are appended to whatever storage already holds, and each one raises the id offset so
     * that new ids come after them.
     */
    public void deserialise()
    {
        if (_ph != null) {
            for (Iterator i = _ph.iterator(); i.hasNext();) {
                _storage.add(i.next());
                _initID++;
            }
        }
        else
            Logger.error("DefaultQueryCache","deserialise()","Persistent handler has not been set!", null);
    }
    
    public AbstractObjectBinding getObjectBinding()
    {
        if (_cob == null) {
            _cob = new CacheObjectBinding();
        }
        return _cob;
    }

    /**
     * Storage, the sub-query map and the description are emptied. The persisted store is cleared
     * and listeners are told only when a handler is set.
     */
    public void clear()
    {
        _storage.clear();
        _subQueryIndex.clear();
        if (_cacheDesc != null) {
            _cacheDesc.clear();
        }
        _storage = new ArrayList();
        if (_ph != null) {
            _ph.removeAll();
            // notify to inform clients
            notifyListeners(this);
        }

    }

    public void refresh()
    {
        if (Debugger.atSectionDebugLevel(10,1))
        	Logger.debug("DefaultQueryCache","refresh()","Reconstructing the cache");
        _cacheDesc = getContent();

    }

    public void addListener(CacheListener cl)
    {
        _listeners.add(cl);
    }

    /**
     * Listeners are called synchronously in registration order, each receiving this cache.
     */
    public void notifyListeners(Cacheable c)
    {

        for (Iterator i = _listeners.iterator(); i.hasNext();) {
            CacheListener cl = (CacheListener) i.next();
            cl.operateOnCache(c);
        }
    }
	

	public boolean hasNext() {
		if (_storage.size()==0)
			return false;
		else 
			return (_currPointer+1)<_storage.size();
	}

	/**
	 * Advances the shared cursor and returns the item's metadata, not the item. Going past the end
	 * throws from ArrayList.get.
	 */
	public Object next() {
		_currPointer++;
		CacheItem ci=(CacheItem)_storage.get(_currPointer);
		return ci.getContentItem("metadata");
	}

	/**
	 * Removes the item last returned by next. Calling this before any next passes -1 to
	 * ArrayList.remove, which throws.
	 */
	public void remove() {
		_storage.remove(_currPointer);
		// step back so the following item is not skipped by next()
		_currPointer--;
		notifyListeners(this);
	}

	/**
	 * Returns null for an empty cache. Otherwise the rewriter is built from the schema, query and
	 * mode, and is loaded with the metadata of every cached item, each of which must be a
	 * QueryAnalyser.
	 */
	public QueryRewriterResult rewrite(ASG iqlQuery, Schema s, int mode) throws QueryRewriterException {
		if (isEmpty())
			return null;
		QueryRewriteProcessor qrp= new QueryRewriteProcessor(s,iqlQuery,mode);
		Object[] oa=getQueryMetadataObjects();
		QueryAnalyser[] qa=new QueryAnalyser[oa.length];
		for (int i=0; i<oa.length; i++) {
			qa[i]=(QueryAnalyser)oa[i];
		}
		//initialise rewriter engine with the metadata of cached queries
		qrp.initRewriterEngine(qa);
		//invoke query rewriting
		QueryRewriterResult rr=null;
		try {
			rr=qrp.rewrite();
		}
		catch (AutoMedException ame) {
			// A QueryRewriterException passes through unchanged; other AutoMed exceptions are
			// wrapped with the query text.
			if (ame instanceof QueryRewriterException)
				throw (QueryRewriterException)ame;
			else
				throw new QueryRewriterException("Failed to rewrite query "+iqlQuery+" from cached result",ame);
		}
		List cachedResultAsgs=new ArrayList();
		ArrayList rows=new ArrayList();
		StringBuffer sbuf=new StringBuffer("Cached result for query: "+iqlQuery.toString()+":\n");
		// Every view set of the rewriter result is read: the results of a set's views are joined
		// tuple by tuple, and the rows of all sets make one result. A view with no cached result
		// gives no rewriting.
		for (int i=0; i<rr.length(); i++) {
			// A view set is a list of view ASGs whose cached results are combined together.
			List viewsetQ=rr.getViewSet(i);
			List viewsetResults=new ArrayList();
			sbuf.append("cached view set: "+i+"\n");
			for (Iterator i1=viewsetQ.iterator(); i1.hasNext();) {
				ASG viewASG=(ASG)i1.next();
				//get cached result for the view
				List result=getQuery(viewASG);
				// The first matching cache item's result is taken
				if (result==null || result.get(0)==null)
					throw new QueryRewriterException("No cached result for view "+viewASG);
				ASG cachedResult=(ASG)result.get(0);
				viewsetResults.add(cachedResult);
				sbuf.append("\tview: "+viewASG+" --> result: "+cachedResult+"\n");
			}
			try {
				// The processor's result is read right after this call, so each set's rows are
				// taken before the next set is processed.
				qrp.produceIQLResult(viewsetResults);
			} catch (QueryResultException qre) {
				throw new QueryRewriterException("Failed to rewrite query "+iqlQuery+" from cached result",qre);
			}
			// Rows of all sets are concatenated into one list, keeping any repeated rows.
			rows.addAll(ASG.fromASGList(qrp.getResultASG()));
		}
		// the query's head and conditions are applied to the rows, read in place of its scheme
		ASG answer;
		try {
			// String.replace puts the row list in every occurrence of the first listed scheme's
			// text. Only that scheme is substituted before the text is parsed and evaluated.
			answer=new ASG(iqlQuery.toString().replace((String)iqlQuery.listOfSchemes(false).get(0),ASG.toASGList(rows).toString()));
			new Evaluator().evaluate(answer,null);
		}
		catch (Exception e) {
			throw new QueryRewriterException("Failed to answer query "+iqlQuery+" from cached result",e);
		}
		// The single evaluated answer becomes the whole list of result objects.
		cachedResultAsgs.add(answer);
		rr.setResultObjects(cachedResultAsgs);
		
		//produce user-friendly result
		String userFr=answer.toString();
		sbuf.append("cached result:\n");
		sbuf.append("\t"+userFr);
		rr.setResultString(userFr);

		Logger.debug("DefaultQueryCache","rewrite()",sbuf.toString(),10,8);
		
		return rr;
	}

	/**
	 * rewrite checks this before doing any work.
	 */
	public boolean isEmpty() {
		return (_storage.size()==0);
	}
	

}
