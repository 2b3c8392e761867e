package uk.ac.evmerel.dcs.automed.qproc.annotate;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * Interface that query annotation providers must implement: they replace, in place, each
 * sub-query that one of the data sources can answer by a call <code>$wrapper W Q</code> of that
 * source's wrapper W.
 */
public interface QueryAnnotationProvider {
	/**
	 * q's graph is changed in place. A null dataSources means the schemas that the schemes name.
	 */
	void process(ASG q, Schema[] dataSources) throws QueryAnnotationException;
}
