/*
 * Wraps two XML documents as schemas, passes both to an XMLRestructurer and calls restructure,
 * then sends eight IQL queries through a query processor built over the target schema and one
 * source schema. The queries cover single schemes, the three links of a B–K–L–A chain and a
 * comprehension that walks the whole chain. Each query is printed, processed and printed again.
 * One shared try block means the first exception, whether from wrapping, restructuring or any
 * query, stops the run after printing its stack trace.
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
 * Test Type III Case 3.
 */
public class SkolemTypeIIICase3 {
	public static void main(String[] args) {
		String origPath = "file:///C:/experiments/skolemisation/skolemTypeIIICase3a.xml";
		String tgtPath = "file:///C:/experiments/skolemisation/skolemTypeIIICase3b.xml";
		String orgSchemaName = "skolemTypeIIICase3a";
		String tgtSchemaName = "skolemTypeIIICase3b";
			
		try{
			DOMWrapperFactory factory=new DOMWrapperFactory();
			// Only the target wrapper is given the "dom" protocol and the shared factory; the
			// source wrapper gets null and a new factory.
			DOMWrapper tgtWrapper = (DOMWrapper) DOMWrapper.selectNewAutoMedWrapper("", "", Protocol.getProtocol("dom"), "org.w3c.dom", tgtPath, tgtSchemaName, factory);
			DOMWrapper origWrapper = (DOMWrapper) DOMWrapper.selectNewAutoMedWrapper("", "", null, "org.w3c.dom",  origPath, orgSchemaName, new DOMWrapperFactory());					

			XMLRestructurer wr=new XMLRestructurer(origWrapper.getSchema(), origWrapper.getSchemaUIDDoc(), tgtWrapper.getSchema(), tgtWrapper.getSchemaUIDDoc(), null);
			wr.restructure();

			// These lookups reuse the names passed to the wrappers, so renaming one side without
			// the other breaks the lookup.
			Schema targetSchema=Schema.getSchema(tgtSchemaName);
			Schema[] sourceSchemas=new Schema[1];
			sourceSchemas[0]=Schema.getSchema(orgSchemaName);
			QueryProcessorConfiguration qps=new QueryProcessorConfiguration();
			qps.addFunctionTable(new XMLFunctionTable());
			OldQueryProcessor qp=new OldQueryProcessor(targetSchema, sourceSchemas, qps);
			ASG uqas1;
			
			// Size must match the filled entries: unfilled slots stay null and would be parsed as
			// queries, extra assignments throw.
			String[] inQueries = new String[8];
			inQueries[0] = "<<B$1>>";
			inQueries[1] = "<<K$1>>";
			inQueries[2] = "<<L$1>>";
			inQueries[3] = "<<A$1>>";

			inQueries[4] = "<<B$1,K$1>>";
			inQueries[5] = "<<K$1,L$1>>";
			inQueries[6] = "<<L$1,A$1>>";
			
			// Chains three pair schemes: k must match between the first and second generator and l
			// between the second and third, so {b1,k1}, {k1,l2} and {l2,a3} give {b1,a3}.
			inQueries[7] = "[{b,a}|{b,k}<-<<B$1,K$1>>;{k,l}<-<<K$1,L$1>>;{l,a}<-<<L$1,A$1>>]";
			
			System.out.println();
			PrintUtility.title("IQL Scheme Queries");
			for(int k=0;k<inQueries.length;k++){
				// The query is re-parsed into a new ASG each pass; process is given the same
				// configuration the processor was built with, and the object printed afterwards is
				// the one it worked on.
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
