/*
 * Runs eighteen IQL scheme queries in turn against the books3.xml_1_ schema together with a
 * one-element array holding books1conf.xml_1_. Each result is printed with its elapsed time in
 * seconds. Besides the queries of Books1Query it asks for item, and for the author-item and
 * item-book edges. main must set the static fields before runQuery uses them.
 */
package uk.ac.evmerel.dcs.automed.xml.experiments.thesis;

import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.TempQueryProcessor;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.xml.functions.XMLFunctionTable;
import uk.ac.ic.doc.automed.reps.Schema;

public class Books2Query {
	
	static TempQueryProcessor qp;
	static Schema sg;
	static Schema[] tgts;
	static QueryProcessorConfiguration qpc;

	public static void main(String[] args) {

		try {
			// The names carry counter 1, the suffix a first AlgoPerfExp run such as Books2 gives
			// these files.
			sg = Schema.getKnownSchema("books3.xml_1_");

			tgts =
				new Schema[] {
					Schema.getKnownSchema("books1conf.xml_1_")};

			qpc = new QueryProcessorConfiguration();
			qpc.setRangeSemantics(12);
			qpc.addFunctionTable(new XMLFunctionTable());
			qp = new TempQueryProcessor();

			// All the calls share one try block, so a failing query stops every later one.
			runQuery("<<root$1>>");
			runQuery("<<author$1>>");
			runQuery("<<name$1>>");
			runQuery("<<item$1>>");
			runQuery("<<book$1>>");
			runQuery("<<title$1>>");
			runQuery("<<year$1>>");
			runQuery("<<genre$1>>");
			runQuery("<<author$1,birthday>>");
			runQuery("<<author$1,birthmonth>>");
			runQuery("<<author$1,birthyear>>");
			runQuery("<<book$1,ISBN>>");
			runQuery("<<genre$1,type>>");
			runQuery("<<author$1,item$1>>");
			runQuery("<<item$1,book$1>>");
			runQuery("<<name$1,text>>");
			runQuery("<<title$1,text>>");
			runQuery("<<year$1,text>>");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void runQuery(String query) throws Exception {
		// The time is in milliseconds, divided by 1000 as a double, so 800 ms prints as 0.8. It
		// includes parsing and both prints.
		long time = System.currentTimeMillis();
		System.out.println("Processing query:" + query);
		ASG asg = new ASG(query);
		qp.process(asg, sg, tgts, null, qpc);
		System.out.println("Result:" + asg);
		System.out.println(
			"Total execution time:"
				+ ((double) (System.currentTimeMillis() - time) / 1000));
	}
}
