/*
 * Wraps two XML documents as schemas, restructures between them with XMLRestructurer, then runs
 * seven IQL queries through a query processor over the target schema with the first schema as its
 * only source. The queries are four single schemes plus three pair schemes: K linked directly to
 * B, and K linked to A through L. No comprehension joins the pairs here. Each query is printed
 * before and after process, and one try block means the first exception stops the run with a stack
 * trace.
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
 * Test Type IV Case 2.
 */
public class SkolemTypeIVCase2 {
	public static void main(String[] args) {
		String origPath = "file:///C:/experiments/skolemisation/skolemTypeIVCase2a.xml";
		String tgtPath = "file:///C:/experiments/skolemisation/skolemTypeIVCase2b.xml";
		String orgSchemaName = "skolemTypeIVCase2a";
		String tgtSchemaName = "skolemTypeIVCase2b";
			
		try{
			DOMWrapperFactory factory=new DOMWrapperFactory();
			// Only this target wrapper gets the "dom" protocol and the shared factory; the source
			// wrapper is built with null and a fresh factory.
			DOMWrapper tgtWrapper = (DOMWrapper) DOMWrapper.selectNewAutoMedWrapper("", "", Protocol.getProtocol("dom"), "org.w3c.dom", tgtPath, tgtSchemaName, factory);
			DOMWrapper origWrapper = (DOMWrapper) DOMWrapper.selectNewAutoMedWrapper("", "", null, "org.w3c.dom",  origPath, orgSchemaName, new DOMWrapperFactory());					

			XMLRestructurer wr=new XMLRestructurer(origWrapper.getSchema(), origWrapper.getSchemaUIDDoc(), tgtWrapper.getSchema(), tgtWrapper.getSchemaUIDDoc(), null);
			wr.restructure();

			// These lookups depend on the same name strings given to the wrappers above.
			Schema targetSchema=Schema.getSchema(tgtSchemaName);
			Schema[] sourceSchemas=new Schema[1];
			sourceSchemas[0]=Schema.getSchema(orgSchemaName);
			QueryProcessorConfiguration qps=new QueryProcessorConfiguration();
			qps.addFunctionTable(new XMLFunctionTable());
			OldQueryProcessor qp=new OldQueryProcessor(targetSchema, sourceSchemas, qps);
			ASG uqas1;
			
			// Seven slots for seven queries; the size and the filled entries must change together.
			String[] inQueries = new String[7];
			inQueries[0] = "<<K$1>>";
			inQueries[1] = "<<L$1>>";
			inQueries[2] = "<<A$1>>";
			inQueries[3] = "<<B$1>>";

			// K pairs with B in one step, while K reaches A only through the two steps K–L and L–A
			// below.
			inQueries[4] = "<<K$1,B$1>>";
			inQueries[5] = "<<K$1,L$1>>";
			inQueries[6] = "<<L$1,A$1>>";
			
			System.out.println();
			PrintUtility.title("IQL Scheme Queries");
			for(int k=0;k<inQueries.length;k++){
				// A new ASG per query; process is given the configuration the processor was built
				// with, and the same ASG is printed afterwards.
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
