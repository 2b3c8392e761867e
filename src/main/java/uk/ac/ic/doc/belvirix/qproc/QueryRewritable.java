package uk.ac.ic.doc.belvirix.qproc;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * Returns the rewriting found for the query. Failures raise QueryRewriterException.
 */
public interface QueryRewritable {
	/**
	 * Rewrites a query over the given schema using available query metadata.
	 * type indicates the type of rewriting algorithm to be used.
	 */
	public QueryRewriterResult rewrite(ASG query, Schema sc, int type) throws QueryRewriterException;
}
