package uk.ac.evmerel.dcs.automed.xml;

import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.xml.functions.XMLFunctionTable;

/**
 * A query processor configuration for queries over XML schemas: the standard one with the XML
 * functions added.
 */
public class XMLQPConfiguration extends QueryProcessorConfiguration {

	public XMLQPConfiguration() throws ParseException {
		// Each instance adds its own XMLFunctionTable on top of what the parent configuration
		// provides.
		addFunctionTable(new XMLFunctionTable());
	}
}
