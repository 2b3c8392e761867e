package uk.ac.evmerel.dcs.automed.xml.experiments.crime;

import uk.ac.evmerel.dcs.automed.qproc.FunctionTable;
import uk.ac.evmerel.dcs.automed.qproc.functions.date.DateFunctionTable;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;

/**
 * The functions the crime queries use beside the XML ones: getMonth, which turns the month of a
 * date written like '01-JAN-05' into its number.
 */
public class CrimeFunctionTable extends FunctionTable {

	public CrimeFunctionTable() throws ParseException {
		// This constructor adds the date function table and nothing else. A ParseException from
		// building that table propagates out.
		addFunctionTable(new DateFunctionTable());
	}
}
