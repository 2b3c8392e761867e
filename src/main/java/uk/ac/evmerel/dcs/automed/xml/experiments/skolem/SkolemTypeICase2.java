/*
 * Wraps two XML documents as schemas A and B through DOM wrappers and runs XMLRestructurer over
 * both schemas and their UID documents. It then feeds a fixed list of IQL queries to a query
 * processor built on schema B and an array holding only schema A. The steps run in that order,
 * each needing objects made by the one before.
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

public class SkolemTypeICase2
{
	public static void main(String[] args)
	{
		// URIs.
		String uriA = "file:///C:/experiments/skolemisation/skolemTypeICase2a.xml";
		String uriB = "file:///C:/experiments/skolemisation/skolemTypeICase2b.xml";

		// Names.
		String nameA = "skolemTypeICase2a";
		String nameB = "skolemTypeICase2b";

		Schema schema;
		XMLRestructurer xmlRst;
		DOMWrapper wrapperA, wrapperB;
		DOMWrapperFactory wrapperFactory;
		OldQueryProcessor queryProcessor;
		QueryProcessorConfiguration qpConfig;
		String[] queries;

		try
		{
			wrapperA = (DOMWrapper) DOMWrapper.selectNewAutoMedWrapper("", "", null, "org.w3c.dom", uriA, nameA, new DOMWrapperFactory());
			wrapperFactory = new DOMWrapperFactory();
			// Wrapper B alone gets the "dom" protocol and the kept factory, while wrapper A gets
			// null and a fresh factory.
			wrapperB = (DOMWrapper) DOMWrapper.selectNewAutoMedWrapper("", "", Protocol.getProtocol("dom"), "org.w3c.dom", uriB, nameB, wrapperFactory);

			xmlRst = new XMLRestructurer(wrapperA.getSchema(), wrapperA.getSchemaUIDDoc(), wrapperB.getSchema(),
					wrapperB.getSchemaUIDDoc(), null);
			xmlRst.restructure();

			schema = Schema.getSchema(nameB);
			qpConfig = new QueryProcessorConfiguration();
			qpConfig.addFunctionTable(new XMLFunctionTable());
			queryProcessor = new OldQueryProcessor(schema, new Schema[] {Schema.getSchema(nameA)}, qpConfig);

			queries = new String[] {"<<A$1>>", //0
					"<<K$1>>", //1
					"<<L$1>>", //2
					"<<B$1>>", //3
					"<<A$1,K$1>>",//4
					"<<K$1,L$1>>",//5
					"<<L$1,B$1>>",//6
					"[{a,b}|{a,k}<-<<A$1,K$1>>;{k,l}<-<<K$1,L$1>>;{l,b}<-<<L$1,B$1>>]",//7
					};

			System.out.println();
			PrintUtility.title("IQL Scheme Queries");

			for (int i = 0; i < queries.length; i++)
			{
				// The raw text is printed before parsing, so it shows even when the ASG
				// constructor throws.
				System.out.println("\nOriginal query: " + queries[i]);
				ASG asg = new ASG(queries[i]);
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
