package uk.ac.evmerel.dcs.automed.wrappers;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.wrappers.AutoMedQuery;
import uk.ac.ic.doc.automed.wrappers.AutoMedResult;
import uk.ac.ic.doc.automed.wrappers.DataSourceException;

abstract public class Translator {

	/**
	 * Builds a data source query from an IQL graph; the result is read back with IQLfromResult.
	 */
	abstract public AutoMedQuery AMQfromIQL(ASG query);

	// TODO or NOT TODO? should the X priamry key be included?  <<project_pk>>-->[Y,X]
	abstract public ASG IQLfromResult(AutoMedResult result) throws DataSourceException;
	
}
