/*
 * Runs one query through the processing pipeline and records how long each stage takes. The string
 * entry point chooses by the configured language code. IQL text is parsed straight into an ASG;
 * XQuery is first translated to IQL using the wrapper's schema document. Both paths then call the
 * ASG overload, which changes the tree in place through reformulation, unification, range
 * simplification, optional optimisation, annotation and evaluation, each provider picked from the
 * configuration. The timestamp fields are set along the way and read by showPerformance, so an
 * instance holds only the timings of its latest call.
 */
package uk.ac.evmerel.dcs.automed.qproc;

import java.io.StringReader;
import java.util.HashMap;
import java.util.logging.Logger;

import uk.ac.evmerel.dcs.automed.qproc.annotate.QueryAnnotationException;
import uk.ac.evmerel.dcs.automed.qproc.annotate.QueryAnnotationFactory;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.QueryEvaluationFactory;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.IQLUtility;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.optimise.QueryOptimisationFactory;
import uk.ac.evmerel.dcs.automed.qproc.reformulate.QueryReformulationFactory;
import uk.ac.evmerel.dcs.automed.qproc.translators.xquery.XQuery2IQL;
import uk.ac.evmerel.dcs.automed.xml.XMLNotFoundException;
import uk.ac.evmerel.dcs.automed.xml.wrappers.XMLWrapper;
import uk.ac.ic.doc.automed.qproc.eval.QueryEvaluationException;
import uk.ac.ic.doc.automed.qproc.eval.QueryEvaluationProvider;
import uk.ac.ic.doc.automed.qproc.opti.QueryOptimisationException;
import uk.ac.ic.doc.automed.qproc.refo.QueryReformulationException;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapper;

public class TempQueryProcessor {
	
	protected Logger _logger;
	
	/**
	 * Wall-clock milliseconds from System.currentTimeMillis. afterSubmit marks the start of the
	 * ASG pipeline, not of the string overload, and each of the others marks the end of one phase.
	 */
	protected long afterSubmit;
	protected long afterQR;
	protected long afterLO;
	protected long afterQAFP;
	protected long afterEv;
	
	/**
	 * Set only on the XQuery path, so after an IQL-only run they still hold zero or the values
	 * from the last XQuery call.
	 */
	protected long beforeTranslation;
	protected long afterTranslation;

	public TempQueryProcessor() throws QProcException {
		this._logger = QProcLogger.getLogger();
	}

	/**
	 * Returns the processed query as text. For IQL it is the mutated ASG's toString; for XQuery it
	 * is whatever translateResult makes of that same mutated ASG. A language code other than 101
	 * or 102 is rejected before any parsing.
	 */
	public String process(String queryStr, AutoMedWrapper wrapper, Schema schema, Schema[] dataSources, String asgType, QueryProcessorConfiguration configuration) throws QProcException {
				
		ASG queryASG;
		// Starts empty, so if a failure happens before getIQL returns, the error messages below
		// report an empty IQL string.
		String query_iql = "";
		
		// 101: IQL, 102: XQuery
		if (configuration.getQueryLanguage() == 101) {
					
			try {
				queryASG = new ASG(queryStr);
				process( queryASG, schema, dataSources, asgType, configuration);
				return queryASG.toString();
			}
			catch (ParseException e) {
				throw new QProcException("Error parsing IQL query: " + queryStr, e);
			}
			
		}
		else if (configuration.getQueryLanguage() == 102) {
						
			try {
				beforeTranslation = System.currentTimeMillis();
				StringReader reader = new StringReader(queryStr);
				
				// The wrapper is cast to XMLWrapper. A wrapper of any other type throws
				// ClassCastException, which the final catch reports as a translation error.
				XQuery2IQL translator = new XQuery2IQL( reader, ((XMLWrapper)wrapper).getSchemaUIDDoc() );
				translator.parse();
				afterTranslation = System.currentTimeMillis();
				// get the translated query in IQL
				query_iql = translator.getIQL();
				
				queryASG = new ASG(query_iql);
				process( queryASG, schema, dataSources, asgType, configuration);
				
				// translateResult receives the ASG after the whole pipeline has changed it, not
				// the freshly parsed tree.
				return translator.translateResult(queryASG);
			}
			catch (XMLNotFoundException e) {
				throw new QProcException("Error in translating from XQuery to IQL.", e);
			}
			catch (uk.ac.evmerel.dcs.automed.qproc.translators.xquery.ParseException e) {
				throw new QProcException("Error translating from XQuery to IQL.\n" +
						"Original query: " + queryStr, e);
			}
			catch (ParseException e) {
				throw new QProcException("Error parsing IQL query.\n" +
						" Original query: " + queryStr + "\n" +
						"Query translated in IQL: " + query_iql, e);
			}
			catch (Exception e) {
				// Any remaining exception, such as the failed cast, is reported with both the
				// original query and whatever IQL was produced.
				throw new QProcException("Error translating from XQuery to IQL.\n" +
						" Original query: " + queryStr + "\n" +
						"Query translated in IQL: " + query_iql, e);
			}
		}
		else {
			throw new QProcException("Configuration error: unknown query language (" + configuration.getQueryLanguage() +")");
		}
	}
	
	/**
	 * Phases run in a fixed order over the same ASG, and each one sees the changes made by the one
	 * before. A failure in any phase aborts the rest and skips the timing report.
	 */
	public void process(ASG input, Schema schema, Schema[] dataSources, String asgType, QueryProcessorConfiguration configuration) throws QProcException {

		configuration.printConfiguration();

		afterSubmit = System.currentTimeMillis();
		_logger.fine("----------------------------------------------------------------------------");
		_logger.fine("QUERY PROCESSING DEBUG INFO");
		_logger.fine("----------------------------------------------------------------------------");
		_logger.fine("DBG - Input query: \n" + input);
		_logger.fine("----------------------------------------------------------------------------");


		// Computed once up front. The optimiser and the annotator's process call get these subnet
		// schemas, while reformulation and the annotator lookup get the original data sources.
		Schema[] dataSourcesTargets = getDataSourceTargets(dataSources);
		
		// Query Reformulation Phase
		try {
			QueryReformulationFactory.getProviderInstance(configuration.getReformulator())
					.reformulate(input, schema, dataSources, asgType, configuration);
			_logger.fine("DBG - After reformulation: \n" + input);
			_logger.fine("----------------------------------------------------------------------------");
			afterQR = System.currentTimeMillis();
		} catch (QueryReformulationException e) {
			throw new QProcException("Reformulation failed.", e);
		} catch (ProviderInitialisationException pie) {
			// The provider exception is appended as text rather than passed as the cause, so its
			// stack trace is lost here.
			throw new QProcException("Could not find a query reformulator." +pie);
		}
		
		// Query Unification Phase
		input.unify();
		_logger.fine("DBG - After variable unification: \n" + input);
		_logger.fine("----------------------------------------------------------------------------");

		// Range Simplification Phase
		IQLUtility.simplifyRange(input.root());
		_logger.fine("DBG - After Range simplification: \n" + input);

		// Query Optimisation Phase
		if (configuration.getOptimisationState()) {
			try {
				QueryOptimisationFactory.getProviderInstance(
						configuration.getOptimiser(), schema, dataSourcesTargets)
						.optimise(input,  configuration);
			} catch (QueryOptimisationException e) {
				throw new QProcException("Optimisation failed.", e);
			} catch (ProviderInitialisationException pie) {
				throw new QProcException("Could not find a query optimiser." +pie);
			}
		}
		// Logged and stamped even when optimisation is off; afterLO then falls just after range
		// simplification.
		_logger.fine("DBG - After logical optimisation: \n" + input);
		_logger.fine("----------------------------------------------------------------------------");
		afterLO = System.currentTimeMillis();

		// Query Annotation Phase
		try {
			QueryAnnotationFactory.getProviderInstance(
					configuration.getAnnotator(), dataSources)
					.process(input, dataSourcesTargets);
			_logger.fine("DBG - After annotation: \n" + input);
			_logger.fine("----------------------------------------------------------------------------");
			afterQAFP = System.currentTimeMillis();
		} catch (QueryAnnotationException e) {
			throw new QProcException(
					"Query annotation failed.", e);
		} catch (ProviderInitialisationException pie) {
			throw new QProcException("Could not find a query annotator." +pie);
		}

		// Query Evaluation Phase
		try {
			QueryEvaluationProvider queryEvaluator = QueryEvaluationFactory.getProviderInstance(
					configuration.getEvaluator(),configuration);
			_logger.fine("Beginning query evaluation.");
			// Each evaluation starts with a new empty map, and the call's return value is not kept
			// here.
			queryEvaluator.evaluate(input, new HashMap<>(), configuration);
			_logger.fine("Finished query evaluation.");
		}
		catch (java.lang.OutOfMemoryError e) {
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch to be
			// wrapped.
			throw new QProcException("Query evaluation ran out of memory.", e);
		}
		catch (QueryEvaluationException e) {
			throw new QProcException(
					"Query evaluation failed.", e);
		} catch (ProviderInitialisationException pie) {
			throw new QProcException("Could not find a query evaluator." +pie);
		}
		afterEv = System.currentTimeMillis();
		
		// The timings go only to the logger at fine level, so they appear only when that level is
		// enabled.
		showPerformance( configuration);
		System.gc();
				
	}

	/**
	 * Returns an array with the same length and order as dataSources, each entry replaced by its
	 * getSubnetSchema(). An empty input gives an empty array, and a null array or entry throws
	 * NullPointerException.
	 */
	private Schema[] getDataSourceTargets(Schema[] dataSources) {
		
		Schema[] targets = new Schema[ dataSources.length];
		for (int i=0; i<dataSources.length; i++) {
			targets[i] = dataSources[i].getSubnetSchema();
		}
		return targets;
	}

	public void showPerformance( QueryProcessorConfiguration configuration) {
		_logger.fine("****************************************");
		_logger.fine("      Query Processor Performance");
		_logger.fine("****************************************");
		// Each figure divides a millisecond gap by 1000, so a 1500 ms gap prints as 1.5 sec.
		if (configuration.getQueryLanguage() != 101)
			_logger.fine (" Query translation:......."+ (double)(this.afterTranslation-this.beforeTranslation)/1000 +" sec");
		_logger.fine (" Query reformulation:....."+ (double)(this.afterQR-this.afterSubmit)/1000 +" sec");
		if (!configuration.getOptimisationState()) {
			// Without optimisation, annotation is measured from afterSubmit, so this figure also
			// includes reformulation time.
			_logger.fine (" Query annotation:........"+ (double)(this.afterQAFP-this.afterSubmit)/1000 +" sec");
			_logger.fine (" Evaluation:.............."+ (double)(this.afterEv-this.afterQAFP)/1000 +" sec");
		}
		else {
			_logger.fine (" Logical optimisation:...."+ (double)(this.afterLO-this.afterQR)/1000 +" sec");
			_logger.fine (" Query annotation:........"+ (double)(this.afterQAFP-this.afterLO)/1000 +" sec");
			_logger.fine (" Evaluation:.............."+ (double)(this.afterEv-this.afterQAFP)/1000 +" sec");
		}
		// The total runs from afterSubmit to afterEv, so it leaves out any XQuery translation
		// time.
		_logger.fine (" TOTAL:..................."+ (double)(this.afterEv-this.afterSubmit)/1000 +" sec");
		_logger.fine("****************************************");
	}

	protected void loggingInit() {
		
	}
	
	public static void main(String[] args) throws Exception {
		
		}
}
