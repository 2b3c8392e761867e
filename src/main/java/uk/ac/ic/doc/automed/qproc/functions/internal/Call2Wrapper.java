/*
 * Evaluates a wrapper call: it sends an IQL query graph to the wrapper given as the first argument
 * and returns a copy of the root cell of the answer. It times the data-source access and the graph
 * copy separately from the whole call. P2P wrappers also receive the query evaluation
 * configuration, which P2PQueryEvaluator attaches before evaluating. The counters and times add up
 * over calls until initialisePerfVars resets them, which P2PQueryEvaluator does at the start of
 * each evaluation.
 */
package uk.ac.ic.doc.automed.qproc.functions.internal;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.internal.CallToWrapper;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.qproc.eval.QueryEvaluationConfiguration;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapper;
import uk.ac.ic.doc.automed.wrappers.DataSourceException;
import uk.ac.ic.doc.automed.wrappers.P2PWrapper;

/**
 * A version of CallToWrapper which separates the evaluation of the IQL query
 * and database access time.
 * 
 *
 */
public class Call2Wrapper extends CallToWrapper { 

	public Call2Wrapper() throws ParseException {}


	/**
	 * params are 
	 * <0> :- the wrapper to call
	 * <1> :- IQL query to be sent to the wrapper 
	 * 
	 */
	public Cell perform( Cell[] args, Evaluator e) throws TypeException, QProcException {
		// Perform some simple type checking
		if ( args[0].isConstructor("Any") )
			throw new TypeException("Function " + this.getClass().getName() 
						+ " cannot have Any as an argument");

		cacheOn = e.getConfiguration().getCacheStatus();
		
		// Counted before the wrapper is contacted, so failed calls are counted too.
		totalWrapperCalls ++;
		totalStart = System.currentTimeMillis();
		AutoMedWrapper wrapper = null;
		Cell cell = null;
		// The second argument holds the query, wrapped as a graph so it can be passed to
		// executeIQL.
		ASG query = new ASG(args[1]);
		
		logger.finest("[Call2Wrapper] Wrapper cache is off.");
		logger.finest("[Call2Wrapper] Result for " + query.toString() + " was not cached.");

		// This is null unless the configuration was attached beforehand, as
		// P2PQueryEvaluator.evaluate does.
		QueryEvaluationConfiguration qec = e.getConfiguration().getQueryEvaluationConfig();
		realWrapperCalls++;
		ASG answerASG = null;
		wrapper = (AutoMedWrapper)args[0].data();
		try {				
			if ( wrapper instanceof P2PWrapper ) {
				// The data-source clock starts inside each branch so that only executeIQL is
				// timed. For example, dsStart 1000 and dsEnd 1250 add 250 ms to dsTimeSpent.
				dsStart = System.currentTimeMillis();
				answerASG = ((P2PWrapper)wrapper).executeIQL(query, qec);
			} else {
				dsStart = System.currentTimeMillis();
				answerASG = wrapper.executeIQL(query);
			}
			dsEnd = System.currentTimeMillis();
			dsTimeSpent += (dsEnd - dsStart);
			cell = answerASG.root();
		}
		catch(OutOfMemoryError err) {
			// On any of these failures both call counters have already been incremented, but no
			// time is added.
			throw new QProcException(
					"Out of memory error thrown while executing query " + query,
					err);
		}
		catch(NotFoundException nfe) {
			throw new QProcException("IQL contains scheme not in schema", nfe);
		}
		catch(DataSourceException dse) {
			throw new QProcException("Problem executing IQL on wrapper.", dse);
		}

		copyStart = System.currentTimeMillis();
		// The caller receives a copy of the answer graph rather than the wrapper's own cells. The
		// copy time is kept apart from the data-source time.
		Cell c2 = cell.copyOfGraph();
		copyEnd = System.currentTimeMillis();
		copyTimeSpent += (copyEnd - copyStart);
		totalEnd = System.currentTimeMillis();
		// The total covers building the query graph, the wrapper access and the copy.
		totalTimeSpent += (totalEnd - totalStart);
		return c2;
    }
	

}
