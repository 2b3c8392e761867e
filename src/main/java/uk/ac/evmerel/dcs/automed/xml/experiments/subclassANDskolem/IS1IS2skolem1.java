/*
 * Runs a setup step on two XML files and a mappings file, then opens a target schema and one
 * source schema by name and sends eight IQL queries through a query processor built over them.
 * Each query is printed before and after processing. The setup call must come first, because the
 * schema lookups that follow expect those schemas to already exist. Each result is read back from
 * the same ASG object that was passed to process.
 */
package uk.ac.evmerel.dcs.automed.xml.experiments.subclassANDskolem;

import uk.ac.evmerel.dcs.automed.qproc.OldQueryProcessor;
import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.xml.experiments.subclass.AlgoPerfExp;
import uk.ac.evmerel.dcs.automed.xml.functions.XMLFunctionTable;
import uk.ac.evmerel.dcs.automed.xml.utilities.PrintUtility;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.Schema;

public class IS1IS2skolem1 {

	public static void main(String[] args) {
		// Only slots 1 to 3 are filled, the layout that the thesis AlgoPerfExp.run reads as source
		// file, target file and mappings file. Slot 0 stays null.
		String[] argss = new String[4];
		argss[1] =
			"file:///C:/experiments/subclassANDskolem/subANDskolem_IS1a.xml";
		argss[2] =
			"file:///C:/experiments/subclassANDskolem/subANDskolem_IS1b.xml";
		argss[3] =
			"file:///C:/experiments/"
				+ "subclassANDskolem/subANDskolem_mappings_IS1a_IS1b.xml";

		AlgoPerfExp.main(argss);

		try {
			// These names must match schemas already stored. They follow the file name,
			// underscore, counter, underscore pattern that the thesis AlgoPerfExp builds, here
			// with counter 1.
			String targetName = "subANDskolem_IS1b.xml_1_";
			String sourceName0 = "subANDskolem_IS1a.xml_1_";

			Schema target = Schema.getSchema(targetName);
			Schema[] sources = new Schema[1];

			sources[0] = Schema.getSchema(sourceName0);

			// The same configuration object is handed to the constructor and to every process
			// call, so the function table and range semantics are set on it first.
			QueryProcessorConfiguration qpc = new QueryProcessorConfiguration();
			qpc.addFunctionTable(new XMLFunctionTable());
			qpc.setRangeSemantics(13);
			OldQueryProcessor qp =
				new OldQueryProcessor(target, sources, qpc);

			// Queries 0 to 6 each name a single scheme. Query 7 joins the edges of queries 3, 4
			// and 6 through the shared variables b and c, returning pairs {a,d}.
			String[] queries =
				new String[] {
					/* 0*/"<<University.belongs.College.belongs.School.belongs.AcademicStaff$1>>",
					/* 1*/"<<skolemA$1>>",
					/* 2*/"<<University.belongs.College.belongs.School.belongs.AcademicStaff.name$1>>",
					/* 3*/"<<University.belongs.College.belongs.School.belongs.AcademicStaff$1,skolemA$1>>",
					/* 4*/"<<skolemA$1,University.belongs.College.belongs.School.belongs.AcademicStaff.name$1>>",
					/* 5*/"<<skolemA$1,University.belongs.College.belongs.School.belongs.AcademicStaff.office$1>>",
					/* 6*/"<<University.belongs.College.belongs.School.belongs.AcademicStaff.name$1,text>>",
					/* 7*/"[{a,d}|{a,b}<-<<University.belongs.College.belongs.School.belongs.AcademicStaff$1,skolemA$1>>;{b,c}<-<<skolemA$1,University.belongs.College.belongs.School.belongs.AcademicStaff.name$1>>;{c,d}<-<<University.belongs.College.belongs.School.belongs.AcademicStaff.name$1,text>>]" };

			System.out.println();
			PrintUtility.title("IQL Scheme Queries");
			// The catch blocks sit outside the loop, so a parse or processing failure on one query
			// skips every later query.
			for (int i = 0; i < queries.length; ++i) {
				ASG asg = new ASG(queries[i]);
				System.out.println("\nOriginal query: " + asg);
				qp.process(asg, qpc);
				System.out.println("Result: " + asg);
			}

		} catch (NotFoundException e) {
			// Failures are only printed and main then returns normally.
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (QProcException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
