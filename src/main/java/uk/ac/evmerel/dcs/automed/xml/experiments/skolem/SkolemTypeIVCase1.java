/*
 * Wraps two XML documents as schemas, restructures between them with XMLRestructurer, and runs
 * five IQL queries against the target schema through a query processor with the first schema as
 * its sole source. The queries are three single schemes and two pair schemes that both start from
 * K, with no comprehension joining them. Each query is printed, processed and printed again, and
 * the first exception anywhere ends the run with a stack trace.
 */
package uk.ac.evmerel.dcs.automed.xml.experiments.skolem;

import uk.ac.evmerel.dcs.automed.qproc.OldQueryProcessor;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.xml.XMLRestructurer;
import uk.ac.evmerel.dcs.automed.xml.functions.XMLFunctionTable;
import uk.ac.evmerel.dcs.automed.xml.utilities.PrintUtility;
import uk.ac.evmerel.dcs.automed.xml.wrappers.DOMWrapper;
import uk.ac.evmerel.dcs.automed.xml.wrappers.DOMWrapperFactory;
import uk.ac.ic.doc.automed.reps.Protocol;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * Test Type IV Case 1.
 */
public class SkolemTypeIVCase1 {
	public static void main(String[] args) {
		String origPath = "file:///C:/experiments/skolemisation/skolemTypeIVCase1a.xml";
		String tgtPath = "file:///C:/experiments/skolemisation/skolemTypeIVCase1b.xml";
		String orgSchemaName = "skolemTypeIVCase1a";
		String tgtSchemaName = "skolemTypeIVCase1b";
			
		try{
			DOMWrapperFactory factory=new DOMWrapperFactory();
			// Target and source wrappers differ only in protocol and factory: "dom" with the
			// shared factory here, null with a new factory below.
			DOMWrapper tgtWrapper = (DOMWrapper) DOMWrapper.selectNewAutoMedWrapper("", "", Protocol.getProtocol("dom"), "org.w3c.dom", tgtPath, tgtSchemaName, factory);
			DOMWrapper origWrapper = (DOMWrapper) DOMWrapper.selectNewAutoMedWrapper("", "", null, "org.w3c.dom",  origPath, orgSchemaName, new DOMWrapperFactory());					

			XMLRestructurer wr=new XMLRestructurer(origWrapper.getSchema(), origWrapper.getSchemaUIDDoc(), tgtWrapper.getSchema(), tgtWrapper.getSchemaUIDDoc(), null);
			wr.restructure();

			// Looked up by the same names passed to the wrappers, so those strings must stay
			// identical.
			Schema targetSchema=Schema.getSchema(tgtSchemaName);
			Schema[] sourceSchemas=new Schema[1];
			sourceSchemas[0]=Schema.getSchema(orgSchemaName);
			QueryProcessorConfiguration qps=new QueryProcessorConfiguration();
			qps.addFunctionTable(new XMLFunctionTable());
			OldQueryProcessor qp=new OldQueryProcessor(targetSchema, sourceSchemas, qps);
			ASG uqas1;
			
			// The size must equal the number of filled entries; null slots would be passed to the
			// ASG constructor.
			String[] inQueries = new String[5];
			inQueries[0] = "<<K$1>>";
			inQueries[1] = "<<A$1>>";
			inQueries[2] = "<<B$1>>";
			// Both pair queries have K in first position, one pairing it with A and the next with
			// B.
			inQueries[3] = "<<K$1,A$1>>";
			inQueries[4] = "<<K$1,B$1>>";
			
			System.out.println();
			PrintUtility.title("IQL Scheme Queries");
			for(int k=0;k<inQueries.length;k++){
				// Each query gets a new ASG; the object printed after process is the same one
				// passed in.
				uqas1= new ASG(inQueries[k]);
				System.out.println("\nOriginal query: "+ uqas1);
				qp.process(uqas1,qps);
				System.out.println("Result: "+uqas1);
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}	
}
