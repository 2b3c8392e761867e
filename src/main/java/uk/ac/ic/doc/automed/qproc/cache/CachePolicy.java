/*
 * Defines the terms for cache decisions. Actions are distinct bits, ORed together and tested with
 * CacheTK.isAction. Events are codes 100 to 104. Contexts are strings that implementations compare
 * with equals.
 */
package uk.ac.ic.doc.automed.qproc.cache;

import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;

public interface CachePolicy {
	public final static int USE_CACHE_ONLY = 1;
	public final static int PREFER_CACHE_RESULT = 1 << 1;
	public final static int PREFER_LIVE_DATA = 1 << 2;
	public final static int DO_NOT_USE_CACHE = 1 << 3;
	public final static int CACHE_RESULT = 1 << 4;
	public final static int USE_LIVE_DATA_ONLY = 1 << 5;
	
	/**
	 * The AD_ flags sit in higher bits so they can be added to a main action; for example,
	 * PREFER_CACHE_RESULT|AD_CHECK_CONTAINMENT is 2|64 = 66.
	 */
	public final static int AD_CHECK_CONTAINMENT = 1 << 6;
	public final static int AD_CHECK_CACHE_FIRST = 1 << 7;
	public final static int AD_CHECK_CACHE_LAST = 1 << 8;
	
	public final static String CX_GUI = "gui";
	public final static String CX_QUERY_REFORMULATOR = "query_refor";
	public final static String CX_QUERY_OPTIMISER = "query_opti";
	public final static String CX_QUERY_EVALUATOR = "query_eval";
	public final static String CX_WRAPPER = "wrapper";
	
	public final static int EV_BEFORE_EXECUTION = 100;
	public final static int EV_AFTER_EXECUTION = 101;
	public final static int EV_FAIL_TO_COMMUNICATE = 102;
	
	public final static int EV_SOURCE_SCHEMA_NOT_AVAILABLE = 103;
	public final static int EV_REMOTE_PEER_NOT_AVAILABLE = 104;
	
	
	/**
	 * Returns the combined action bits for an event raised in the given context, judged against
	 * the configuration.
	 */
	public int evaluateAction(String context, int event, QueryProcessorConfiguration qpc);
	public String getName();
}
