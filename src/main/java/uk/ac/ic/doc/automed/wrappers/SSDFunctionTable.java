/*
 * Extends the standard IQL function table with generateGID and generateSID, so queries that use
 * this table can call them by those names.
 */
package uk.ac.ic.doc.automed.wrappers;

import uk.ac.evmerel.dcs.automed.qproc.StandardFunctionTable;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.ic.doc.automed.wrappers.ssdfunctions.generateGID;
import uk.ac.ic.doc.automed.wrappers.ssdfunctions.generateSID;

public class SSDFunctionTable extends StandardFunctionTable {
	
	public SSDFunctionTable() throws ParseException {
		super();
		this.addFunction("generateGID", new generateGID());
		this.addFunction("generateSID", new generateSID());
	}
	
}
