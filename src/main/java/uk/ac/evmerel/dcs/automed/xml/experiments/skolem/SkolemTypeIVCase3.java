/*
 * Wraps two XML documents as schemas, restructures between them with XMLRestructurer, and runs
 * fifteen IQL queries through a query processor over the target schema with the first schema as
 * its only source. The queries cover seven single schemes, six pair schemes forming two chains
 * from K, one through L and M to A and one through N and O to B, and one comprehension per chain.
 * Each query is printed, processed and printed again; an exception anywhere ends the run with a
 * stack trace, skipping the rest.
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
 * Test Type IV Case 3.
 */
public class SkolemTypeIVCase3 {
	public static void main(String[] args) {
		String origPath = "file:///C:/experiments/skolemisation/skolemTypeIVCase3a.xml";
		String tgtPath = "file:///C:/experiments/skolemisation/skolemTypeIVCase3b.xml";
		String orgSchemaName = "skolemTypeIVCase3a";
		String tgtSchemaName = "skolemTypeIVCase3b";
			
		try{
			DOMWrapperFactory factory=new DOMWrapperFactory();
			// The target wrapper uses the "dom" protocol and shared factory, the source wrapper a
			// null protocol and its own factory.
			DOMWrapper tgtWrapper = (DOMWrapper) DOMWrapper.selectNewAutoMedWrapper("", "", Protocol.getProtocol("dom"), "org.w3c.dom", tgtPath, tgtSchemaName, factory);
			DOMWrapper origWrapper = (DOMWrapper) DOMWrapper.selectNewAutoMedWrapper("", "", null, "org.w3c.dom",  origPath, orgSchemaName, new DOMWrapperFactory());					

			XMLRestructurer wr=new XMLRestructurer(origWrapper.getSchema(), origWrapper.getSchemaUIDDoc(), tgtWrapper.getSchema(), tgtWrapper.getSchemaUIDDoc(), null);
			wr.restructure();

			// Fetched by the same names handed to the wrappers, so these strings must match
			// theirs.
			Schema targetSchema=Schema.getSchema(tgtSchemaName);
			Schema[] sourceSchemas=new Schema[1];
			sourceSchemas[0]=Schema.getSchema(orgSchemaName);
			QueryProcessorConfiguration qps=new QueryProcessorConfiguration();
			qps.addFunctionTable(new XMLFunctionTable());
			OldQueryProcessor qp=new OldQueryProcessor(targetSchema, sourceSchemas, qps);
			ASG uqas1;
			
			// Fifteen slots for fifteen queries; a mismatch leaves null entries or throws on
			// assignment.
			String[] inQueries = new String[15];
			inQueries[0] = "<<K$1>>";
			inQueries[1] = "<<L$1>>";
			inQueries[2] = "<<M$1>>";
			inQueries[3] = "<<A$1>>";
			inQueries[4] = "<<N$1>>";
			inQueries[5] = "<<O$1>>";
			inQueries[6] = "<<B$1>>";

			inQueries[7] = "<<K$1,L$1>>";
			inQueries[8] = "<<L$1,M$1>>";
			inQueries[9] = "<<M$1,A$1>>";
			inQueries[10] = "<<K$1,N$1>>";
			inQueries[11] = "<<N$1,O$1>>";
			inQueries[12] = "<<O$1,B$1>>";
			
			// Follows the K–L–M–A chain, joining on l and m, so {k1,l1}, {l1,m2}, {m2,a3} give
			// {k1,a3}.
			inQueries[13] = "[{k,a}|{k,l}<-<<K$1,L$1>>;{l,m}<-<<L$1,M$1>>;{m,a}<-<<M$1,A$1>>]";
			// The same pattern over the other chain, K–N–O–B, joining on n and o; it shares no
			// generator with the query above, so each chain is resolved separately.
			inQueries[14] = "[{k,b}|{k,n}<-<<K$1,N$1>>;{n,o}<-<<N$1,O$1>>;{o,b}<-<<O$1,B$1>>]";
			
			System.out.println();
			PrintUtility.title("IQL Scheme Queries");
			for(int k=0;k<inQueries.length;k++){
				// Each pass parses a fresh ASG and prints that same object after process, so the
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
