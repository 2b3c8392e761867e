package uk.ac.evmerel.dcs.automed.qproc;

/**
 * The query processor: reformulation, unification, range simplification, optimisation,
 * annotation and evaluation of a query in place (see {@link TempQueryProcessor}, whose pipeline
 * this is).
 */
public class QueryProcessor extends TempQueryProcessor {
	/**
	 * Adds nothing: the logger is set by the TempQueryProcessor constructor.
	 */
	public QueryProcessor() throws QProcException {
	}
}
