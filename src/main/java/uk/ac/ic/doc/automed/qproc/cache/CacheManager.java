/*
 * Holds query caches in static state: one local cache, plus one per peer and source schema pair.
 * Every cache is built by getQueryCacheInstance and backed by a database opened through
 * PersistentDBController. Registered listeners are told when a cache is handed out. A static block
 * registers the three cache policies by name so that getCachePolicy can look them up.
 */
package uk.ac.ic.doc.automed.qproc.cache;

import com.sleepycat.je.EnvironmentLockedException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.p2p.AppToolKit;
import uk.ac.ic.doc.automed.util.DateUtil;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.util.cache.CacheException;
import uk.ac.ic.doc.automed.util.cache.CacheManagementListener;
import uk.ac.ic.doc.automed.util.persist.AbstractObjectBinding;
import uk.ac.ic.doc.automed.util.persist.PersistentDBController;
import uk.ac.ic.doc.automed.util.persist.PersistentDBException;

/**
 * The class is for managing database connections representing the query caches
 * and invoking cache operations
 *
 */
public class CacheManager {
	private static DefaultQueryCache _cache;
	private static Map _caches = new HashMap();
	private static List _listeners = new LinkedList();
	private static CacheManager _instance;
	private static Map cachePols = new HashMap();
	
	private CacheManager(){}

	static{
		// Policies are loaded by reflection and keyed by getName(), which gives the keys
		// "default", "pol2" and "pol3". The try surrounds the whole loop, so a failure is logged
		// and every policy after the failing one is skipped.
		String[] pols = new String[]{
				DefaultCachePolicy.class.getName(),
				CachePolicy2.class.getName(),
				CachePolicy3.class.getName()
		};
		
		try {
			CachePolicy p;
			for (int i = 0; i < pols.length; i++) {
				p = (CachePolicy)Class.forName(pols[i]).newInstance();
				cachePols.put(p.getName(), p);
			}
		} catch (ClassNotFoundException e) {
			Logger.error(e);
		} catch (InstantiationException e) {
			Logger.error(e);
		} catch (IllegalAccessException e) {
			Logger.error(e);
		}	
		
	}

	public static CacheManager getInstance(){
		if (_instance == null)
			_instance = new CacheManager();
		return _instance;
	}
	
	public static Map getQueryCaches(){
		return _caches;
	}

	/**
	 * The local cache is created on the first call only, so listeners hear about it once, under
	 * the context "localhost".
	 */
	public static DefaultQueryCache getQueryCache() throws CacheException{
		if (_cache == null) {
			_cache = getQueryCacheInstance();
			notifyListeners("localhost",_cache);
		}
		return _cache;
	}
	
	public static void addListener(CacheManagementListener l){
		_listeners.add(l);
	}
	
	public static void notifyListeners(String context, IQueryCache c){
		Iterator i = _listeners.iterator();
		while (i.hasNext()) {
			((CacheManagementListener)i.next()).cacheInstanceCreated(context, c);
		}
	}
	
	/**
	 * Caches are keyed by pid and sid joined with an underscore, so "p1" and "s1" give "p1_s1".
	 * Unlike the local cache, listeners are notified on every call, including repeat lookups of an
	 * existing cache.
	 */
	public static DefaultQueryCache getQueryCache(String pid, String sid) 
	throws CacheException{
		String k = pid+"_"+sid;
		DefaultQueryCache cache = (DefaultQueryCache)_caches.get(k);
		if (cache == null) {
			cache = getQueryCacheInstance();
			_caches.put(k, cache);
		}
		notifyListeners(k, cache);
		return cache;
	}
	
	/**
	 * The age time comes from queryCacheAgeTime in p2p_peer.cfg, defaulting to "0". If the config
	 * cannot be read, an age of 0 is used instead.
	 */
	private static DefaultQueryCache getQueryCacheInstance() throws CacheException{
		DefaultQueryCache cache  = null;
		
		try {
			cache = DefaultQueryCache.getInstance(
					AppToolKit.getConfig("p2p_peer.cfg").getIntProperty("queryCacheAgeTime", "0"));					
		} catch (AutoMedException e1) {
			cache = DefaultQueryCache.getInstance(0L);			
		}
		
		
		PersistentDBController controller = null;

		try {
			controller = PersistentDBController
					.getInstance(
							PersistentDBController.DB_ENV_CACHE_PATH,
							false);
		} catch (PersistentDBException e) {
			// if the environment is locked, fall back on a new date-suffixed environment path
			if (e.getCause() instanceof EnvironmentLockedException
					&& e.getCause().getMessage().indexOf(
							"environment cannot be locked") > 0)
				try {
					controller = PersistentDBController
							.getInstance(
									PersistentDBController.DB_ENV_CACHE_PATH
											+ DateUtil.getDateString(),
									false);
				} catch (PersistentDBException e1) {
					Logger.error(e);
					throw new CacheException(
							"Failed to get the default query cache instance",
							e);
				}
			else {
				Logger.error(e);
				throw new CacheException(
						"Failed to get the default query cache instance", e);
			}
		}

		// The cacheDB database is opened with the cache's own object binding, so items are stored
		// in the record layout that binding defines.
		AbstractObjectBinding binding = cache.getObjectBinding();

		cache.setPersistentHandler(controller.createDB("cacheDB", true,
				binding));
		
		return cache;
	}
	
	/**
	 * Returns null for any name the static block did not register.
	 */
	public static CachePolicy getCachePolicy(String key){
		return (CachePolicy)cachePols.get(key);
	}
}
