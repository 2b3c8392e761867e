/*
 * Runs a setup step on a second pair of XML files with their mappings, then opens the resulting
 * target schema and one source schema by name. It sends fourteen IQL queries through a query
 * processor built over them, printing each query before processing and the same ASG object
 * afterwards. The setup call must precede the lookups, because those schema names must already
 * exist. A single catch-all handler prints any failure.
 */
package uk.ac.evmerel.dcs.automed.xml.experiments.subclassANDskolem;

import uk.ac.evmerel.dcs.automed.qproc.OldQueryProcessor;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.xml.experiments.subclass.AlgoPerfExp;
import uk.ac.evmerel.dcs.automed.xml.functions.XMLFunctionTable;
import uk.ac.evmerel.dcs.automed.xml.utilities.PrintUtility;
import uk.ac.ic.doc.automed.reps.Schema;

public class IS1IS2skolem2 {

	public static void main(String[] args) {
		// Slot 0 is left null. Slots 1 to 3 hold the source file, the target file and the mappings
		// file, as the thesis AlgoPerfExp.run reads them.
		String[] argss = new String[4];
		argss[1] =
			"file:///C:/experiments/subclassANDskolem/subANDskolem_IS2a.xml";
		argss[2] =
			"file:///C:/experiments/subclassANDskolem/subANDskolem_IS2b.xml";
		argss[3] =
			"file:///C:/experiments/"
				+ "subclassANDskolem/subANDskolem_mappings_IS2a_IS2b.xml";

		AlgoPerfExp.main(argss);

		try {
			// These names must match stored schemas. They follow the file-name-plus-counter
			// pattern with counter 1.
			String targetName = "subANDskolem_IS2b.xml_1_";
			String sourceName0 = "subANDskolem_IS2a.xml_1_";

			Schema target = Schema.getSchema(targetName);
			Schema[] sources = new Schema[1];

			sources[0] = Schema.getSchema(sourceName0);

			// The function table and range semantics go on the configuration before the processor
			// is built, because both the constructor and each process call take this object.
			QueryProcessorConfiguration qpc = new QueryProcessorConfiguration();
			qpc.addFunctionTable(new XMLFunctionTable());
			qpc.setRangeSemantics(13);
			OldQueryProcessor qp =
				new OldQueryProcessor(target, sources, qpc);

			// Queries 0 to 11 each name one scheme. Query 12 joins queries 7 to 11 through b, c
			// and d, returning for each skolemA value b the name text t1 and the office text t2.
			// Query 13 joins queries 7, 8 and 10 into pairs {a,d}.
			String[] queries =
				new String[] {
					/* 0  */"<<University$1>>",
					/* 1  */"<<University.belongs.College.belongs.School$1>>",
					/* 2  */"<<University.belongs.College.belongs.School.belongs.AcademicStaff$1>>",
					/* 3  */"<<skolemA$1>>",
					/* 4  */"<<University.belongs.College.belongs.School.belongs.AcademicStaff.name$1>>",					
					/* 5  */"<<University.belongs.College.belongs.School$1,University.belongs.College.belongs.School.name>>",
					/* 6  */"<<University.belongs.College.belongs.School$1,University.belongs.College.belongs.School.belongs.AcademicStaff$1>>",
					/* 7  */"<<University.belongs.College.belongs.School.belongs.AcademicStaff$1,skolemA$1>>",
					/* 8  */"<<skolemA$1,University.belongs.College.belongs.School.belongs.AcademicStaff.name$1>>",
					/* 9  */"<<skolemA$1,University.belongs.College.belongs.School.belongs.AcademicStaff.office$1>>",
					/* 10 */"<<University.belongs.College.belongs.School.belongs.AcademicStaff.name$1,text>>",
					/* 11 */"<<University.belongs.College.belongs.School.belongs.AcademicStaff.office$1,text>>",
					/* 12 */"[{t1,t2}|{a,b}<-<<University.belongs.College.belongs.School.belongs.AcademicStaff$1,skolemA$1>>;{b,c}<-<<skolemA$1,University.belongs.College.belongs.School.belongs.AcademicStaff.name$1>>;{b,d}<-<<skolemA$1,University.belongs.College.belongs.School.belongs.AcademicStaff.office$1>>;{c,t1}<-<<University.belongs.College.belongs.School.belongs.AcademicStaff.name$1,text>>;{d,t2}<-<<University.belongs.College.belongs.School.belongs.AcademicStaff.office$1,text>>]",
					/* 13 */"[{a,d}|{a,b}<-<<University.belongs.College.belongs.School.belongs.AcademicStaff$1,skolemA$1>>;{b,c}<-<<skolemA$1,University.belongs.College.belongs.School.belongs.AcademicStaff.name$1>>;{c,d}<-<<University.belongs.College.belongs.School.belongs.AcademicStaff.name$1,text>>]" };

			System.out.println();
			PrintUtility.title("IQL Scheme Queries");
			// Any exception leaves the loop at once, so queries after a failing one are not run.
			for (int i = 0; i < queries.length; ++i) {
				ASG asg = new ASG(queries[i]);
				System.out.println("\nOriginal query: " + asg);
				qp.process(asg, qpc);
				System.out.println("Result: " + asg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
