/*
 * Parses two IQL query strings into ASG trees and runs each through one QueryProcessor against the
 * schema registered as "cfi", with the XML and crime function tables loaded and optimisation
 * switched off. Each query is logged and printed before and after processing, and one
 * configuration object serves every query. The whole run sits in a single try block, so an
 * exception in either query prints its stack trace and skips any queries still left.
 */
package uk.ac.evmerel.dcs.automed.xml.experiments.crime;

import java.util.logging.Logger;

import uk.ac.evmerel.dcs.automed.qproc.QProcLogger;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessor;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.xml.functions.XMLFunctionTable;
import uk.ac.ic.doc.automed.reps.Schema;

public class CrimeSchemaQueryTest
{
	/**
	 * Every message goes both to this logger and to standard output.
	 */
	protected static Logger logger = QProcLogger.getLogger();
	
	public static void main(String[] args)
	{
		try
		{
			String burglaryModelName = "cfi";
			Schema myXml = Schema.getKnownSchema(burglaryModelName);
			// Both handles are looked up by the same name; otherXml becomes the only element of
			// the schema array passed to process.
			Schema otherXml = Schema.getKnownSchema("cfi");
			
			String[] testQueries = new String[] {
				"count [o|o <-(generateElemUID 'to$1' (count [(ren x 'crm28$1')|x <-(<<row$1>>)]))]",
				"count [(concat [(substring t1 1 3) ,(substring t1 4 ((+) (length t1) 1)) ,':' ,(substring t2 1 (indexOf t2 '-')) ,'-' ,(getMonth (substring t2 ((+) (indexOf t2 '-') 1) (lastIndexOf t2 '-'))) ,(substring t2 (lastIndexOf t2 '-') ((+) (length t2) 1))])|{r ,x1 }<-[{(ren x 'crm28$1') ,y }|{x ,y }<-(<<row$1,TIME_LAST_COMMITED$1>> )] ; {$vu_x1_2_1 ,t1 }<-(<<TIME_LAST_COMMITED$1,text>> ) ; ((=) x1 $vu_x1_2_1) ; {$vu_r_2_1 ,x2 }<-[{(ren x 'crm28$1') ,y }|{x ,y }<-(<<row$1,DATE_LAST_COMMITED$1>> )] ; ((=) r $vu_r_2_1) ; {$vu_x2_2_1 ,t2 }<-(<<DATE_LAST_COMMITED$1,text>> ) ; ((=) x2 $vu_x2_2_1)]"
			};
						
			QueryProcessorConfiguration config = new QueryProcessorConfiguration();
			config.addFunctionTable(new XMLFunctionTable());
			config.addFunctionTable(new CrimeFunctionTable());
			config.setOptimisationState(false);
			
			QueryProcessor qp = new QueryProcessor();
			for (int k = 0; k < testQueries.length; k++)
			{
				// Parsing happens inside the loop, so a malformed string fails here before process
				// runs.
				ASG query = new ASG(testQueries[k]);
				logger.info("[Query] " + query);
				System.out.println("[Query] " + query);
				// The return value is not kept; the result line prints the query object after the
				// call.
				qp.process(query, myXml, new Schema[] {otherXml}, null, config);
				logger.info("[Result] " + query + "\n");
				System.out.println("[Result] " + query + "\n");
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
