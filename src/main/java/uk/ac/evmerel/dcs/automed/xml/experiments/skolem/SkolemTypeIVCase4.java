/*
 * Wraps two XML documents as schemas, restructures between them with XMLRestructurer, and runs
 * seventeen IQL queries through a query processor over the target schema with the first schema as
 * its only source. The schemes form a tree: K links to P, and P branches through L and M to A and
 * through N and O to B. Eight single schemes, seven pair schemes and two comprehensions, one per
 * branch, are each printed before and after process. Everything shares one try block, so the first
 * exception ends the run with its stack trace.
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
 * Test Type IV Case 4.
 */
public class SkolemTypeIVCase4 {
	public static void main(String[] args) {
		String origPath = "file:///C:/experiments/skolemisation/skolemTypeIVCase4a.xml";
		String tgtPath = "file:///C:/experiments/skolemisation/skolemTypeIVCase4b.xml";
		String orgSchemaName = "skolemTypeIVCase4a";
		String tgtSchemaName = "skolemTypeIVCase4b";
			
		try{
			DOMWrapperFactory factory=new DOMWrapperFactory();
			// The target wrapper is given the "dom" protocol and the shared factory; the source
			// wrapper has null and a new factory.
			DOMWrapper tgtWrapper = (DOMWrapper) DOMWrapper.selectNewAutoMedWrapper("", "", Protocol.getProtocol("dom"), "org.w3c.dom", tgtPath, tgtSchemaName, factory);
			DOMWrapper origWrapper = (DOMWrapper) DOMWrapper.selectNewAutoMedWrapper("", "", null, "org.w3c.dom",  origPath, orgSchemaName, new DOMWrapperFactory());					

			XMLRestructurer wr=new XMLRestructurer(origWrapper.getSchema(), origWrapper.getSchemaUIDDoc(), tgtWrapper.getSchema(), tgtWrapper.getSchemaUIDDoc(), null);
			wr.restructure();

			// Uses the same name strings as the wrapper calls, so both must be changed together.
			Schema targetSchema=Schema.getSchema(tgtSchemaName);
			Schema[] sourceSchemas=new Schema[1];
			sourceSchemas[0]=Schema.getSchema(orgSchemaName);
			QueryProcessorConfiguration qps=new QueryProcessorConfiguration();
			qps.addFunctionTable(new XMLFunctionTable());
			OldQueryProcessor qp=new OldQueryProcessor(targetSchema, sourceSchemas, qps);
			ASG uqas1;
			
			// Seventeen slots for seventeen entries; growing the list means growing this size.
			String[] inQueries = new String[17];
			inQueries[0] = "<<K$1>>";
			inQueries[1] = "<<P$1>>";
			inQueries[2] = "<<L$1>>";
			inQueries[3] = "<<M$1>>";
			inQueries[4] = "<<A$1>>";
			inQueries[5] = "<<N$1>>";
			inQueries[6] = "<<O$1>>";
			inQueries[7] = "<<B$1>>";

			// K–P is the single link shared by both branches; the pairs after it split at P
			// towards A and towards B.
			inQueries[8] = "<<K$1,P$1>>";
			inQueries[9] = "<<P$1,L$1>>";
			inQueries[10] = "<<L$1,M$1>>";
			inQueries[11] = "<<M$1,A$1>>";
			inQueries[12] = "<<P$1,N$1>>";
			inQueries[13] = "<<N$1,O$1>>";
			inQueries[14] = "<<O$1,B$1>>";
			
			// Four generators joined on p, l and m; e.g. {k1,p1}, {p1,l1}, {l1,m2}, {m2,a3} give
			// {k1,a3}.
			inQueries[15] = "[{k,a}|{k,p}<-<<K$1,P$1>>;{p,l}<-<<P$1,L$1>>;{l,m}<-<<L$1,M$1>>;{m,a}<-<<M$1,A$1>>]";
			// Starts with the same {k,p} generator as the query above, then branches at p through
			// N and O to B, so both results depend on the K–P pairs.
			inQueries[16] = "[{k,b}|{k,p}<-<<K$1,P$1>>;{p,n}<-<<P$1,N$1>>;{n,o}<-<<N$1,O$1>>;{o,b}<-<<O$1,B$1>>]";
			
			System.out.println();
			PrintUtility.title("IQL Scheme Queries");
			for(int k=0;k<inQueries.length;k++){
				// A new ASG per query; process receives the configuration the processor was built
				// with, and the same object is printed after it.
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
