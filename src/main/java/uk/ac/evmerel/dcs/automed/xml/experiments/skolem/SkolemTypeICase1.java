/*
 * Loads two XML documents through DOM wrappers as schemas A and B and runs XMLRestructurer over
 * both. It then runs a fixed list of IQL queries through a query processor built on schema B and
 * an array holding only schema A. Both wrappers are built before the restructurer reads their
 * schemas and UID documents, and restructure() runs before the processor is created.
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

public class SkolemTypeICase1
{
	public static void main(String[] args)
	{
		// URIs.
		String uriA = "file:///C:/experiments/skolemisation/skolemTypeICase1a.xml";
		String uriB = "file:///C:/experiments/skolemisation/skolemTypeICase1b.xml";

		// Names.
		String nameA = "skolemTypeICase1a";
		String nameB = "skolemTypeICase1b";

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
			// Only wrapper B gets the "dom" protocol and the kept factory; wrapper A above gets
			// null and a fresh factory.
			wrapperB = (DOMWrapper) DOMWrapper.selectNewAutoMedWrapper("", "", Protocol.getProtocol("dom"), "org.w3c.dom", uriB, nameB, wrapperFactory);

			xmlRst = new XMLRestructurer(wrapperA.getSchema(), wrapperA.getSchemaUIDDoc(), wrapperB.getSchema(),
					wrapperB.getSchemaUIDDoc(), null);
			xmlRst.restructure();

			// Schema B is looked up by the same name string given to wrapper B.
			schema = Schema.getSchema(nameB);
			qpConfig = new QueryProcessorConfiguration();
			qpConfig.addFunctionTable(new XMLFunctionTable());
			queryProcessor = new OldQueryProcessor(schema, new Schema[] {Schema.getSchema(nameA)}, qpConfig);

			// Query 5 joins queries 3 and 4: the repeated variable k links each {a,k} with a
			// {k,b}, yielding {a,b}.
			queries = new String[] {"<<A$1>>", //0
					"<<K$1>>", //1
					"<<B$1>>", //2
					"<<A$1,K$1>>",//3
					"<<K$1,B$1>>",//4
					"[{a,b}|{a,k}<-<<A$1,K$1>>;{k,b}<-<<K$1,B$1>>]",//5
					};

			System.out.println();
			PrintUtility.title("IQL Scheme Queries");

			for (int i = 0; i < queries.length; i++)
			{
				ASG asg = new ASG(queries[i]);
				System.out.println("\nOriginal query: " + asg);
				queryProcessor.process(asg, qpConfig);
				System.out.println("Result: " + asg);
			}
		}
		catch (Exception e)
		{
			// Any exception, including one from a single query, ends the whole run here.
			e.printStackTrace();
		}
	}
}
