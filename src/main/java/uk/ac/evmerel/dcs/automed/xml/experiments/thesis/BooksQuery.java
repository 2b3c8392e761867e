/*
 * Runs the same fifteen scheme queries as Books1Query with the same schemas, but through
 * QueryProcessor, printing each result and its time in seconds. main must set the static
 * processor, schemas and configuration before runQuery reads them.
 */
package uk.ac.evmerel.dcs.automed.xml.experiments.thesis;

import uk.ac.evmerel.dcs.automed.qproc.QueryProcessor;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.reps.Schema;

public class BooksQuery {

	static QueryProcessor qp;
	static Schema sg;
	static Schema[] tgts;
	static QueryProcessorConfiguration qpc;

	public static void main(String[] args) {

		try {
			sg = Schema.getKnownSchema("books2.xml_1_");

			tgts =
				new Schema[] {
					Schema.getKnownSchema("books1conf.xml_1_"),
					Schema.getKnownSchema("books2.xml_1_")};

			// Unlike Books1Query, no XML function table is added to this configuration.
			qpc = new QueryProcessorConfiguration();
			qpc.setRangeSemantics(12);
			qp = new QueryProcessor();

			// The first query that throws ends the whole sequence.
			runQuery("<<root$1>>");
			runQuery("<<author$1>>");
			runQuery("<<name$1>>");
			runQuery("<<book$1>>");
			runQuery("<<title$1>>");
			runQuery("<<year$1>>");
			runQuery("<<genre$1>>");
			runQuery("<<author$1,birthday>>");
			runQuery("<<author$1,birthmonth>>");
			runQuery("<<author$1,birthyear>>");
			runQuery("<<book$1,ISBN>>");
			runQuery("<<genre$1,type>>");
			runQuery("<<name$1,text>>");
			runQuery("<<title$1,text>>");
			runQuery("<<year$1,text>>");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void runQuery(String query) throws Exception {
		// Milliseconds are divided by 1000 as a double, so 1500 ms prints as 1.5.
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
