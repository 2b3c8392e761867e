package uk.ac.ic.doc.automed.qproc;

import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.ic.doc.automed.qproc.eval.P2PQueryEvaluator;

public class P2PQueryProcessorConfiguration extends QueryProcessorConfiguration{
	/**
	 * Each flag is a separate bit so they can be OR-ed together.
	 */
	public final static int CACHE_REFO = 1;         //a query will be reformulated against global schema while adopting cache strategy
	public final static int CACHE_OPTI = 1<< 1;     //a query will be optimised while adopting cache strategy
	public final static int CACHE_EVAL = 1<< 2;		//a query will be evaluated for local caching purpose
	
	/**
	 * The default is 1|4 = 5: reformulation and evaluation caching on, optimisation caching off.
	 */
	private int _cacheLevel = CACHE_REFO | CACHE_EVAL;
	
	public P2PQueryProcessorConfiguration(){
		super();
		setEvaluator(P2PQueryEvaluator.class.getName());
	}
}
