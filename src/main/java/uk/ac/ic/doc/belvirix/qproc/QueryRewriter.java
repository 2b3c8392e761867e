package uk.ac.ic.doc.belvirix.qproc;

import java.util.List;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;

/**
 * Base class of the query rewriters: a rewriter analyses a query, then
 * rewrites it over a set of views or over an extent.
 *
 * @see MiniConQueryRewriter
 * @see RangeBasedQueryRewriter
 */
public abstract class QueryRewriter {

	/**
	 * The query being rewritten.
	 */
	protected ASG query;

	/**
	 * The IQL texts of the views the query is rewritten over.
	 */
	protected List views;

	/**
	 * Analyses the query, and the views if there are any.
	 * @return the analyser of the query
	 * @throws QueryRewriterException if a view cannot be analysed
	 * @throws QueryIntegrityException if the query cannot be analysed
	 */
	public abstract QueryAnalyser analyse() throws QueryRewriterException, QueryIntegrityException;

	/**
	 * Rewrites the analysed query.
	 * @return the rewriting found
	 * @throws QueryRewriterException if the query has not been analysed, or
	 * no rewriting exists
	 */
	public abstract QueryRewriterResult rewrite() throws QueryRewriterException;
}
