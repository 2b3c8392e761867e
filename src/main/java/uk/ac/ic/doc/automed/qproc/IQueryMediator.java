package uk.ac.ic.doc.automed.qproc;

import java.util.List;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.belvirix.qproc.QueryDescription;
import uk.ac.ic.doc.belvirix.qproc.QueryProcessingException;

/**
 * Answers a described query over a schema, returning the answers as a list.
 */
public interface IQueryMediator {
	List performQuery(QueryDescription qSpec, String schemaId) throws QueryProcessingException, AutoMedException;

	/**
	 * This form takes the schema object and the target schemas in toSchemas, instead of a schema
	 * id.
	 */
	List performQuery(QueryDescription qSpec, Schema schema, Schema[] toSchemas)
			throws QueryProcessingException, AutoMedException;
}
