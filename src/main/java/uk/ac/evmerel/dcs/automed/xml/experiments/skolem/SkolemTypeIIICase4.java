/*
 * Wraps two XML documents as schemas, restructures between them with XMLRestructurer, and runs ten
 * IQL queries through a query processor whose target is the second schema and whose only source is
 * the first. The queries take in five single schemes, four pair schemes forming a B–K–L–M–A chain,
 * and one comprehension that joins all four links. Each query is printed before and after process.
 * All steps share one try block, so an exception at any point skips everything after it and prints
 * only a stack trace.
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
 * Test Type III Case 4.
 */
public class SkolemTypeIIICase4 {
	public static void main(String[] args) {
		String origPath = "file:///C:/experiments/skolemisation/skolemTypeIIICase4a.xml";
		String tgtPath = "file:///C:/experiments/skolemisation/skolemTypeIIICase4b.xml";
		String orgSchemaName = "skolemTypeIIICase4a";
		String tgtSchemaName = "skolemTypeIIICase4b";
			
		try{
			DOMWrapperFactory factory=new DOMWrapperFactory();
			// The target wrapper uses the "dom" protocol and the shared factory; the source
			// wrapper below is created with a null protocol and a separate factory.
			DOMWrapper tgtWrapper = (DOMWrapper) DOMWrapper.selectNewAutoMedWrapper("", "", Protocol.getProtocol("dom"), "org.w3c.dom", tgtPath, tgtSchemaName, factory);
			DOMWrapper origWrapper = (DOMWrapper) DOMWrapper.selectNewAutoMedWrapper("", "", null, "org.w3c.dom",  origPath, orgSchemaName, new DOMWrapperFactory());					

			XMLRestructurer wr=new XMLRestructurer(origWrapper.getSchema(), origWrapper.getSchemaUIDDoc(), tgtWrapper.getSchema(), tgtWrapper.getSchemaUIDDoc(), null);
			wr.restructure();

			// Schema objects come from name lookups that must use the same strings as the wrapper
			// calls above.
			Schema targetSchema=Schema.getSchema(tgtSchemaName);
			Schema[] sourceSchemas=new Schema[1];
			sourceSchemas[0]=Schema.getSchema(orgSchemaName);
			QueryProcessorConfiguration qps=new QueryProcessorConfiguration();
			qps.addFunctionTable(new XMLFunctionTable());
			OldQueryProcessor qp=new OldQueryProcessor(targetSchema, sourceSchemas, qps);
			ASG uqas1;
			
			// The array holds exactly ten entries; adding a query means growing it, or the
			// assignment throws an ArrayIndexOutOfBoundsException.
			String[] inQueries = new String[10];
			inQueries[0] = "<<B$1>>";
			inQueries[1] = "<<K$1>>";
			inQueries[2] = "<<L$1>>";
			inQueries[3] = "<<M$1>>";
			inQueries[4] = "<<A$1>>";

			inQueries[5] = "<<B$1,K$1>>";
			inQueries[6] = "<<K$1,L$1>>";
			inQueries[7] = "<<L$1,M$1>>";
			inQueries[8] = "<<M$1,A$1>>";
			
			// Four generators joined on k, l and m in turn; a tuple reaches the result only if
			// every link matches, e.g. {b1,k1}, {k1,l1}, {l1,m2}, {m2,a3} give {b1,a3}, while a
			// break at any link drops it.
			inQueries[9] = "[{b,a}|{b,k}<-<<B$1,K$1>>;{k,l}<-<<K$1,L$1>>;{l,m}<-<<L$1,M$1>>;{m,a}<-<<M$1,A$1>>]";
			
			System.out.println();
			PrintUtility.title("IQL Scheme Queries");
			for(int k=0;k<inQueries.length;k++){
				// Each pass parses a new ASG and prints that same object after process, so the
				// result shown is whatever process leaves in it.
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
