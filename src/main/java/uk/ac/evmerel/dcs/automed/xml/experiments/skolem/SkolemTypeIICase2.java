/*
 * Wraps two XML documents as schemas A and B, wrapper B first, and runs XMLRestructurer over both
 * schemas and their UID documents. It then sends a fixed list of IQL queries to a processor built
 * on schema B and an array holding only schema A. The queries start from B and run toward A, and
 * any exception ends the run with a stack trace.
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

public class SkolemTypeIICase2
{
	public static void main(String[] args)
	{
		// URIs.
		String uriA = "file:///C:/experiments/skolemisation/skolemTypeIICase2a.xml";
		String uriB = "file:///C:/experiments/skolemisation/skolemTypeIICase2b.xml";

		// Names.
		String nameA = "skolemTypeIICase2a";
		String nameB = "skolemTypeIICase2b";

		Schema schema;
		XMLRestructurer xmlRst;
		DOMWrapper wrapperA, wrapperB;
		DOMWrapperFactory wrapperFactory;
		OldQueryProcessor queryProcessor;
		QueryProcessorConfiguration qpConfig;
		String[] queries;

		try
		{
			wrapperFactory = new DOMWrapperFactory();
			// Wrapper B alone gets the "dom" protocol and the kept factory; wrapper A below gets
			// null and a fresh factory.
			wrapperB = (DOMWrapper) DOMWrapper.selectNewAutoMedWrapper("", "", Protocol.getProtocol("dom"), "org.w3c.dom", uriB, nameB, wrapperFactory);
			wrapperA = (DOMWrapper) DOMWrapper.selectNewAutoMedWrapper("", "", null, "org.w3c.dom", uriA, nameA, new DOMWrapperFactory());

			xmlRst = new XMLRestructurer(wrapperA.getSchema(), wrapperA.getSchemaUIDDoc(), wrapperB.getSchema(),
					wrapperB.getSchemaUIDDoc(), null);
			xmlRst.restructure();

			schema = Schema.getSchema(nameB);
			qpConfig = new QueryProcessorConfiguration();
			qpConfig.addFunctionTable(new XMLFunctionTable());
			queryProcessor = new OldQueryProcessor(schema, new Schema[] {Schema.getSchema(nameA)}, qpConfig);

			queries = new String[] {"<<B$1>>", //0
					"<<K$1>>", //1
					"<<L$1>>", //2
					"<<A$1>>", //3
					"<<B$1,K$1>>",//4
					"<<K$1,L$1>>",//5
					"<<L$1,A$1>>",//6
					"[{b,a}|{b,k}<-<<B$1,K$1>>;{k,l}<-<<K$1,L$1>>;{l,a}<-<<L$1,A$1>>]",//7
					};

			System.out.println();
			PrintUtility.title("IQL Scheme Queries");

			for (int i = 0; i < queries.length; i++)
			{
				ASG asg = new ASG(queries[i]);
				System.out.println("\nOriginal query: " + asg);
				// The returned value is not kept; the line below prints this same ASG object after
				// processing.
				queryProcessor.process(asg, qpConfig);
				System.out.println("Result: " + asg);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
