/*
 * Wraps two XML documents as schemas A and B and runs XMLRestructurer over both. It then sends a
 * fixed list of IQL queries to a processor built on schema B and an array holding only schema A.
 * Each step uses objects made by the step before, and any exception ends the run with a stack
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

public class SkolemTypeICase3
{
	public static void main(String[] args)
	{
		// URIs.
		String uriA = "file:///C:/experiments/skolemisation/skolemTypeICase3a.xml";
		String uriB = "file:///C:/experiments/skolemisation/skolemTypeICase3b.xml";

		// Names.
		String nameA = "skolemTypeICase3a";
		String nameB = "skolemTypeICase3b";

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
			// Wrapper B alone gets the "dom" protocol and the kept factory; wrapper A gets null
			// and a fresh factory.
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
					"<<M$1>>", //3
					"<<B$1>>", //4
					"<<A$1,K$1>>", //5
					"<<K$1,L$1>>",//6
					"<<L$1,M$1>>", //7
					"<<M$1,B$1>>", //8
					"[{a,b}|{a,k}<-<<A$1,K$1>>;{k,l}<-<<K$1,L$1>>;{l,m}<-<<L$1,M$1>>;{m,b}<-<<M$1,B$1>>]",//9
					};

			System.out.println();
			PrintUtility.title("IQL Scheme Queries");

			for (int i = 0; i < queries.length; i++)
			{
				// Printed before parsing, so the query text appears even if the ASG constructor
				// throws.
				System.out.println("\nOriginal query: " + queries[i]);
				ASG asg = new ASG(queries[i]);
				// The returned value is not kept; the next line prints this same ASG object after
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
