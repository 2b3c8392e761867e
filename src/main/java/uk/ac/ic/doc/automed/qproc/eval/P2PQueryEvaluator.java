package uk.ac.ic.doc.automed.qproc.eval;

import java.util.Map;

import uk.ac.evmerel.dcs.automed.qproc.FunctionTable;
import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;
import uk.ac.ic.doc.automed.qproc.functions.internal.Call2Wrapper;

/**
 * Evaluator used for P2P queries.
 * 
 *
 */
public class P2PQueryEvaluator extends Evaluator {
	
	private QueryEvaluationConfiguration _qec;

	public P2PQueryEvaluator(QueryProcessorConfiguration qpc) { super(qpc); }

	public P2PQueryEvaluator(FunctionTable ft) { super(ft); }

	public P2PQueryEvaluator(FunctionTable ft, int mode) { super(ft, mode); }
	
	/**
	 * Differs from the default Evaluator in that it makes sure a query evaluation
	 * configuration is attached to the query processor configuration.
	 */
	public void evaluate(ASG asg, Map qpCache, QueryProcessorConfiguration qpc) 
		throws QueryEvaluationException {
		
		// Reuse the evaluation configuration already attached to qpc. Otherwise create a default
		// one and attach it, so later calls such as Call2Wrapper.perform read this same instance
		// from qpc.
		_qec = qpc.getQueryEvaluationConfig();
		if ( _qec == null ) {
			_qec = new QueryEvaluationConfiguration();
			qpc.setQueryEvaluationConfig(_qec);
		}
		
		// Assign these before processConfiguration and evaluation, which work from _qpc and
		// _qpCache.
		this._qpc = qpc;
		this._qpCache = qpCache;
		
		// Extract configuration information
		processConfiguration(_qpc);
		
		// Reset performance count variables
		initialisePerformanceVars();
		// Wrapper counters are reset here too, so wrapper timings cover this query only.
		Call2Wrapper.initialisePerfVars();
		startEval = System.currentTimeMillis();
		
		// Evaluate query
		try {
			// If range query evaluation is turned on, first perform any possible simplifications
			if ( _qpc.getRangeSemantics() == 11 )
				rangeSimplifications(asg);
			// The function table is reinitialised only when evaluation completes without an
			// exception.
			evaluate(asg.root());
			_ft.reinitialise();
		}
		catch(OutOfMemoryError e) {
			throw new QueryEvaluationException(
					"Out of memory while evaluating query.");
		}
		catch(TypeException e) {
			throw new QueryEvaluationException("Type exception.", e);
		}
		catch(QProcException e) {
			throw new QueryEvaluationException("QProc exception.");
		}		
		// Timing is recorded only on success. It accumulates: a start of 1000 and an end of 1250
		// adds 250 ms.
		endEval = System.currentTimeMillis();
		evaluationTimeSpent += (endEval - startEval);
	}
}
