package uk.ac.ic.doc.automed.qproc.cache;

import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.ic.doc.automed.util.Logger;

/**
 * The cache policy balances the users' satisfication when data source is available, 
 * and preference of accessing the latest data source through a communication failure.
 * If the data source is removed from a peer, the cached data will be used, if the user wish to use for query evaluation
 *  
 *
 */
public class CachePolicy2 extends DefaultCachePolicy {
	
	/**
	 * Same value as DefaultCachePolicy's constant: 2|64 = 66.
	 */
	public final static int DEF_WRAPPER_ACTION = PREFER_CACHE_RESULT|AD_CHECK_CONTAINMENT;
	
	/**
	 * Unlike the default policy, before execution prefers live data (4|64 = 68) rather than cached
	 * results. A null context throws NullPointerException.
	 */
	public int evaluateAction(String context, int event, QueryProcessorConfiguration qpc) {
		int action = -1;
		if (context.equals(CX_WRAPPER)) {
			switch(event) {
				case EV_BEFORE_EXECUTION:{
					if (qpc.getCacheStatus())
						action = PREFER_LIVE_DATA|AD_CHECK_CONTAINMENT;
					else 
						action = DO_NOT_USE_CACHE;
					break;
				}
				case EV_AFTER_EXECUTION:{
					/**
					 * if caching is enabled, the result of a query should always be cached. 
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
			switch(event) {
				case EV_BEFORE_EXECUTION:{
					if (qpc.getCacheStatus())
						action = PREFER_LIVE_DATA|AD_CHECK_CONTAINMENT;
					else
						action = DO_NOT_USE_CACHE;
					break;
				}
				case EV_AFTER_EXECUTION:{
					if (qpc.getCacheStatus())
						action = CACHE_RESULT;
					else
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
		return "pol2";
	}
}
