package uk.ac.ic.doc.automed.qproc.cache;

import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.ic.doc.automed.util.Logger;

/**
 * The policy prefers to use the cached results when caching is enabled. 
 * If data sources are not available, cached results may be used as well.  
 * 
 *
 */
public class CachePolicy3 extends DefaultCachePolicy {
	
	/**
	 * 1|64 = 65, so before execution the wrapper answers from the cache alone.
	 */
	public final static int DEF_WRAPPER_ACTION = USE_CACHE_ONLY|AD_CHECK_CONTAINMENT; 
	
	/**
	 * Differs from the default policy in two ways: with caching on, execution uses the cache only,
	 * and GUI results are never cached, even when caching is enabled.
	 */
	public int evaluateAction(String context, int event, QueryProcessorConfiguration qpc) {
		int action = -1;
		if (context.equals(CX_WRAPPER)) {
			switch(event) {
				case EV_BEFORE_EXECUTION:{
					/**
					 * If caching is enabled, only the content of the local cache is used. 
					 */
					if (qpc.getCacheStatus())
						action = DEF_WRAPPER_ACTION;
					else 
						action = DO_NOT_USE_CACHE;
					break;
				}
				case EV_AFTER_EXECUTION:{
					/**
					 * if caching is enabled, after returning result to the user, the result should be cached
					 */
					if (qpc.getCacheStatus())
						action = CACHE_RESULT;
					else
						action = DO_NOT_USE_CACHE;
					break;
				}
				case EV_FAIL_TO_COMMUNICATE:{
					/**
					 * depending on the requested information quality, only the cached result is used
					 */
					if (qpc.getQualityIndicator().getInfoQuality() == 9)
						action = USE_CACHE_ONLY;
					else
						action = DO_NOT_USE_CACHE;
					break;
				}
				case EV_SOURCE_SCHEMA_NOT_AVAILABLE:{
					// Same rule as the failed-communication case: only quality 9 falls back to the
					// cache.
					if (qpc.getQualityIndicator().getInfoQuality() == 9)
						action = USE_CACHE_ONLY;
					else
						action = DO_NOT_USE_CACHE;					
					break;
				}
				case EV_REMOTE_PEER_NOT_AVAILABLE:{
					if (qpc.getQualityIndicator().getInfoQuality() == 9)
						action = USE_CACHE_ONLY;
					else
						action = DO_NOT_USE_CACHE;	
					break;
				}
			}
		}else if (context.equals(CX_GUI)){
			// Failure events in the GUI context return -1.
			switch(event) {
				case EV_BEFORE_EXECUTION:{
					/**
					 * If caching is enabled, prefer to use cached results, which is consistent with the background policy for wrapper 
					 */
					if (qpc.getCacheStatus())
						action = DEF_WRAPPER_ACTION;
					else
						action = DO_NOT_USE_CACHE;
					break;
				}
				case EV_AFTER_EXECUTION:{
					/**
					 * results from the GUI are not cached. 
					 */
					action = DO_NOT_USE_CACHE;
					break;
				}
			}				
		}
	
		Logger.debug(getClass().getName(),"evaluateAction()", 
				     "Context: "+context+";event: "+event+" --> action: "+action, 10,5);
		return action;
	}
	
	public String getName() {
		return "pol3";
	}
}
