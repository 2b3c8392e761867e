package uk.ac.evmerel.dcs.automed.qproc;

import java.util.logging.Logger;

import uk.ac.ic.doc.automed.qproc.eval.QueryEvaluationConfiguration;
import uk.ac.ic.doc.belvirix.qproc.QualityIndicator;

/**
 * The settings of one run of the query processor, read by every phase: the query language, the
 * class names of the reformulator, optimiser, annotator and evaluator, whether to optimise, the
 * range and reformulation semantics, caching, and function tables to use beside the standard one.
 */
public class QueryProcessorConfiguration {

	/** Query languages. */
	public static final int IQL = 101;
	/**
	 * TempQueryProcessor compares against the literals 101 and 102, not these names, so these
	 * values must stay as they are.
	 */
	public static final int XQUERY = 102;

	/** Range semantics: keep Range lo hi whole, take its lower bound lo, take its upper bound hi. */
	public static final int RANGE = 11;
	public static final int LOWER_BOUND = 12;
	public static final int UPPER_BOUND = 13;

	/** Reformulation semantics. */
	public static final int BAV = 1;
	public static final int GAV = 2;
	public static final int LAV_INVERSE_RULES = 3;

	private int queryLanguage = IQL;
	/**
	 * Fully qualified class names, resolved by each phase's factory. A name that cannot be loaded
	 * fails that phase with a QProcException.
	 */
	private String reformulator = "uk.ac.evmerel.dcs.automed.qproc.reformulate.QueryReformulator";
	private String optimiser = "uk.ac.evmerel.dcs.automed.qproc.optimise.StandardOptimisationProvider";
	private String annotator = "uk.ac.evmerel.dcs.automed.qproc.annotate.StandardQueryAnnotationProvider";
	private String evaluator = "uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator";
	private boolean optimisationState = true;
	private int rangeSemantics = LOWER_BOUND;
	private int reformulationSemantics = BAV;
	private boolean cacheStatus = false;
	/**
	 * Null unless set.
	 */
	private QualityIndicator qualityIndicator;
	private QueryEvaluationConfiguration queryEvaluationConfig;
	/** The functions added with addFunctionTable. */
	private FunctionTable functionTable = new FunctionTable();

	public QueryProcessorConfiguration() {
	}

	/**
	 * Adds the functions of t to those the evaluator uses beside the standard table; they replace
	 * standard functions of the same name.
	 */
	public void addFunctionTable(FunctionTable t) {
		functionTable.addFunctionTable(t);
	}

	/**
	 * @return the functions added with addFunctionTable.
	 */
	public FunctionTable getFunctionTable() {
		// Returns the live table, not a copy, so changes to it affect this configuration.
		return functionTable;
	}

	public int getQueryLanguage() {
		return queryLanguage;
	}

	public void setQueryLanguage(int language) {
		queryLanguage = language;
	}

	/**
	 * Logs the settings to the query processor's logger.
	 */
	public void printConfiguration() {
		Logger l = QProcLogger.getLogger();
		l.fine("Query processor configuration: language " + queryLanguage + ", reformulator "
				+ reformulator + " (" + getReformulationSemanticsString() + "), optimiser " + optimiser
				+ (optimisationState ? "" : " (off)") + ", annotator " + annotator + ", evaluator "
				+ evaluator + ", range semantics " + getRangeSemanticsString() + ", cache "
				+ (cacheStatus ? "on" : "off"));
	}

	public String getReformulator() {
		return reformulator;
	}

	public String getOptimiser() {
		return optimiser;
	}

	public String getAnnotator() {
		return annotator;
	}

	public String getEvaluator() {
		return evaluator;
	}

	public void setEvaluator(String className) {
		evaluator = className;
	}

	public boolean getOptimisationState() {
		return optimisationState;
	}

	public void setOptimisationState(boolean b) {
		optimisationState = b;
	}

	public int getRangeSemantics() {
		return rangeSemantics;
	}

	/**
	 * No range check is made. A value other than 11 or 12 reports as "upper".
	 */
	public void setRangeSemantics(int rs) {
		rangeSemantics = rs;
	}

	/**
	 * @return "range", "lower" or "upper"; view maps built under different semantics get
	 *         different names from it.
	 */
	public String getRangeSemanticsString() {
		// Any value other than RANGE or LOWER_BOUND, including UPPER_BOUND, gives "upper".
		return rangeSemantics == RANGE ? "range" : rangeSemantics == LOWER_BOUND ? "lower" : "upper";
	}

	public int getReformulationSemantics() {
		return reformulationSemantics;
	}

	/**
	 * @return "BAV", "GAV" or "LAV".
	 */
	public String getReformulationSemanticsString() {
		// Any value other than BAV or GAV, including LAV_INVERSE_RULES, gives "LAV".
		return reformulationSemantics == BAV ? "BAV" : reformulationSemantics == GAV ? "GAV" : "LAV";
	}

	public boolean getCacheStatus() {
		return cacheStatus;
	}

	public void setCacheStatus(boolean b) {
		cacheStatus = b;
	}

	public QualityIndicator getQualityIndicator() {
		return qualityIndicator;
	}

	public void setQualityIndicator(QualityIndicator qi) {
		qualityIndicator = qi;
	}

	public QueryEvaluationConfiguration getQueryEvaluationConfig() {
		return queryEvaluationConfig;
	}

	public void setQueryEvaluationConfig(QueryEvaluationConfiguration c) {
		queryEvaluationConfig = c;
	}
}
