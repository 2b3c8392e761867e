package uk.ac.evmerel.dcs.automed.qproc.annotate.grammars;

/**
 * A parser of the IQL fragments a data source can answer, which its wrapper gives the annotation
 * phase for a query's text: parse() returns if the source can answer it and throws if not.
 */
public abstract class QueryParser {
	/**
	 * Any exception means the source cannot answer the fragment.
	 */
	public abstract void parse() throws Exception;
}
