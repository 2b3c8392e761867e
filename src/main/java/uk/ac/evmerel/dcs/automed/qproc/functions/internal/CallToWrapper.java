package uk.ac.evmerel.dcs.automed.qproc.functions.internal;

import java.util.logging.Logger;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.QProcLogger;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.BuiltInFunction;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapper;
import uk.ac.ic.doc.automed.wrappers.DataSourceException;

/**
 * <code>$wrapper W Q</code>, which the annotation phase puts where a data source can answer a
 * sub-query Q: W is a leaf whose data is the source's AutoMedWrapper. The wrapper runs Q, and a
 * copy of its answer replaces the call. The counters and times are kept over all calls until
 * initialisePerfVars.
 */
public class CallToWrapper extends BuiltInFunction {

	protected static Logger logger = QProcLogger.getLogger();

	/** Whether the configuration of the last call had the cache on. */
	protected static boolean cacheOn;

	/**
	 * Both counters grow on every call of perform.
	 */
	protected static long totalWrapperCalls, realWrapperCalls;

	/** Times in milliseconds: the whole call, the wrapper's part, copying the answer. */
	protected static long totalStart, totalEnd, totalTimeSpent, dsStart, dsEnd, dsTimeSpent, copyStart, copyEnd,
			copyTimeSpent;

	public CallToWrapper() throws ParseException {
		arity = 2;
		typeList.add(new ASG("Wrapper -> a -> a"));
	}

	/**
	 * Only the counters and totals are reset. cacheOn and the start and end marks keep their last
	 * values.
	 */
	public static void initialisePerfVars() {
		totalWrapperCalls = 0;
		realWrapperCalls = 0;
		totalTimeSpent = 0;
		dsTimeSpent = 0;
		copyTimeSpent = 0;
	}

	public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
		// The check comes before any counting, so a wrong first argument is neither counted nor
		// timed.
		if (!(args[0].data() instanceof AutoMedWrapper))
			throw new TypeException("Function $wrapper takes a wrapper, not " + new ASG(args[0]));
		cacheOn = e.getConfiguration().getCacheStatus();
		totalWrapperCalls++;
		realWrapperCalls++;
		totalStart = System.currentTimeMillis();
		// The sub-query is passed as written, unevaluated, since the wrapper runs it itself.
		ASG query = new ASG(args[1]);
		ASG answer;
		try {
			dsStart = System.currentTimeMillis();
			answer = ((AutoMedWrapper) args[0].data()).executeIQL(query);
			dsEnd = System.currentTimeMillis();
			// A failing wrapper call is counted but adds no time, as the exception leaves before
			// the totals are updated.
			dsTimeSpent += dsEnd - dsStart;
		} catch (NotFoundException nfe) {
			throw new QProcException("IQL contains scheme not in schema", nfe);
		} catch (DataSourceException dse) {
			throw new QProcException("Problem executing IQL on wrapper.", dse);
		}
		copyStart = System.currentTimeMillis();
		Cell result = answer.root().copyOfGraph();
		copyEnd = System.currentTimeMillis();
		copyTimeSpent += copyEnd - copyStart;
		totalEnd = System.currentTimeMillis();
		totalTimeSpent += totalEnd - totalStart;
		// The logged time is the wrapper's part only, without the copy.
		logger.finest("[CallToWrapper] " + query + " answered in " + (dsEnd - dsStart) + " ms");
		return result;
	}
}
