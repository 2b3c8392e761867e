/*
 * Wraps two XML documents as schemas, hands both to an XMLRestructurer and runs restructure, then
 * runs a fixed list of IQL queries through a query processor built over the target schema and the
 * one source schema, printing each query before and after processing. Control runs straight
 * through main in a fixed order: wrappers, restructuring, schema lookup by name, processor setup,
 * query loop. Any exception ends the run where it is thrown and only its stack trace is printed,
 * so the remaining queries are skipped.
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
 * Test Type III Case 2.
 */
public class SkolemTypeIIICase2 {
	public static void main(String[] args) {
		String origPath = "file:///C:/experiments/skolemisation/skolemTypeIIICase2a.xml";
		String tgtPath = "file:///C:/experiments/skolemisation/skolemTypeIIICase2b.xml";
		String orgSchemaName = "skolemTypeIIICase2a";
		String tgtSchemaName = "skolemTypeIIICase2b";
			
		try{
			DOMWrapperFactory factory=new DOMWrapperFactory();
			// The target wrapper gets the "dom" protocol and the shared factory, while the source
			// wrapper below gets a null protocol and a factory of its own.
			DOMWrapper tgtWrapper = (DOMWrapper) DOMWrapper.selectNewAutoMedWrapper("", "", Protocol.getProtocol("dom"), "org.w3c.dom", tgtPath, tgtSchemaName, factory);
			DOMWrapper origWrapper = (DOMWrapper) DOMWrapper.selectNewAutoMedWrapper("", "", null, "org.w3c.dom",  origPath, orgSchemaName, new DOMWrapperFactory());					

			XMLRestructurer wr=new XMLRestructurer(origWrapper.getSchema(), origWrapper.getSchemaUIDDoc(), tgtWrapper.getSchema(), tgtWrapper.getSchemaUIDDoc(), null);
			wr.restructure();

			// Schemas are looked up by the same name strings given to the wrappers, so those names
			// and these lookups must change together.
			Schema targetSchema=Schema.getSchema(tgtSchemaName);
			Schema[] sourceSchemas=new Schema[1];
			sourceSchemas[0]=Schema.getSchema(orgSchemaName);
			QueryProcessorConfiguration qps=new QueryProcessorConfiguration();
			qps.addFunctionTable(new XMLFunctionTable());
			OldQueryProcessor qp=new OldQueryProcessor(targetSchema, sourceSchemas, qps);
			ASG uqas1;
			
			// The array size must equal the number of entries filled in: a larger size leaves null
			// slots that reach the ASG constructor, a smaller one throws on assignment.
			String[] inQueries = new String[6];
			inQueries[0] = "<<B$1>>";
			inQueries[1] = "<<K$1>>";

			inQueries[2] = "<<A$1>>";
			inQueries[3] = "<<B$1,K$1>>";
			
			inQueries[4] = "<<K$1,A$1>>";
			// Joins the two pair schemes on the shared variable k: {b,k} from the first and {k,a}
			// from the second yield {b,a} only when the k values match, e.g. {b1,k1} and {k1,a2}
			// give {b1,a2}.
			inQueries[5] = "[{b,a}|{b,k}<-<<B$1,K$1>>;{k,a}<-<<K$1,A$1>>]";
			
			System.out.println();
			PrintUtility.title("IQL Scheme Queries");
			for(int k=0;k<inQueries.length;k++){
				// A fresh ASG is parsed for each query and the same object is printed after
				// process, so the printed result is whatever state process leaves it in.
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
