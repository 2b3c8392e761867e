/*
 * Maps a context and an event to cache actions. Before execution, when caching is on, it prefers
 * cached results with a containment check. After execution it caches the result. On unavailability
 * events in the wrapper context, it falls back to the cache only when the info quality is 9.
 */
package uk.ac.ic.doc.automed.qproc.cache;

import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.ic.doc.automed.util.Logger;

public class DefaultCachePolicy implements CachePolicy{
	
	public final static int DEF_WRAPPER_ACTION = PREFER_CACHE_RESULT|AD_CHECK_CONTAINMENT;
	
	public int evaluateAction(String context, int event, QueryProcessorConfiguration qpc) {
		// -1 stays the result for any other context or event, including failure events raised in
		// the GUI context.
		int action = -1;
		if (context.equals(CX_WRAPPER)) {
			switch(event) {
				case EV_BEFORE_EXECUTION:{
					if (qpc.getCacheStatus())
						action = DEF_WRAPPER_ACTION;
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
				case EV_FAIL_TO_COMMUNICATE:{
					// Only an info quality of exactly 9 allows falling back on cached results; any
					// other value turns the cache off for this event.
					if (qpc.getQualityIndicator().getInfoQuality() == 9)
						action = USE_CACHE_ONLY;
					else
						action = DO_NOT_USE_CACHE;
					break;
				}
				
				case EV_SOURCE_SCHEMA_NOT_AVAILABLE:{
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
				// The GUI context makes the same before and after decisions as the wrapper context
				// but handles no failure events.
				case EV_BEFORE_EXECUTION:{
					if (qpc.getCacheStatus())
						action = DEF_WRAPPER_ACTION;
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
	
		Logger.debug("DefaultCachePolicy","evaluateAction()", 
				     "Context: "+context+";event: "+event+" --> action: "+action, 10,5);
		return action;
	}
	
	public String getName() {
		return "default";
	}
}
