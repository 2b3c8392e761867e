/*
 * Loads a source and a target XML document into schemas through DOM wrappers, restructures the
 * source toward the target with XMLRestructurer, and prints per-run and averaged measurements.
 * main hands its array to run. run parses the optional mappings file, increments the counter k,
 * zeroes the static totals and calls experiment once per run. experiment adds each restructurer's
 * timings and counts to those totals, and printExpResult divides them by the number of runs. All
 * of this state is static and shared across calls.
 */
package uk.ac.evmerel.dcs.automed.xml.experiments.thesis;

import java.io.PrintStream;

import org.w3c.dom.Document;

import uk.ac.evmerel.dcs.automed.xml.XMLRestructurer;
import uk.ac.evmerel.dcs.automed.xml.experiments.ExperimentsUtility;
import uk.ac.evmerel.dcs.automed.xml.utilities.XMLUtilities;
import uk.ac.evmerel.dcs.automed.xml.wrappers.DOMWrapper;
import uk.ac.evmerel.dcs.automed.xml.wrappers.DOMWrapperFactory;
import uk.ac.evmerel.dcs.automed.xml.wrappers.XMLWrapper;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Protocol;
import uk.ac.ic.doc.automed.reps.Schema;

public class AlgoPerfExp {

	/**
	 * Set to System.out in run. experiment and the print methods write to it, so they depend on
	 * run having set it first.
	 */
	private static PrintStream ps;
	/**
	 * Totals for one call to run: zeroed at its start, added to after each successful run, and
	 * averaged in printExpResult.
	 */
	static long ioTime;
	static long phase1Time;
	static long phase2Time;
	static long totalTime;
	static int reposInter;
	static int transfNum;

	public static String filePath = "file:///C:/experiments/subclass/set1";

	/**
	 * Incremented once per call to run and built into every schema name. The first call uses 1, a
	 * second call in the same JVM uses 2, and so on.
	 */
	private static int k = 0;
	private static void experiment(
		String sourceFullPath,
		String targetFullPath,
		Document mappingsXMLDoc,
		int runNum) {
		try {

			// For "C:/experiments/thesis/books2.xml" with k = 1 this gives "books2.xml_1_". A path
			// with no '/' has lastIndexOf -1, so the whole path is kept.
			String sourceName =
				sourceFullPath.substring(sourceFullPath.lastIndexOf('/') + 1)
					+ "_"
					+ k
					+ "_";
			String targetName =
				targetFullPath.substring(targetFullPath.lastIndexOf('/') + 1)
					+ "_"
					+ k
					+ "_";
			DOMWrapper targetWrapper;
			// An existing schema with this name is reused through its first access method, instead
			// of wrapping the file again.
			if (!Schema.exists(targetName)) {
				DOMWrapperFactory targetFactory = new DOMWrapperFactory();
				targetWrapper =
					(DOMWrapper) DOMWrapper.selectNewAutoMedWrapper(
						"",
						"",
						Protocol.getProtocol("dom"),
						"org.w3c.dom",
						targetFullPath,
						targetName,
						targetFactory);
			} else {
				targetWrapper =
					(DOMWrapper) DOMWrapper.getAutoMedWrapper(
						Schema.getSchema(targetName).getAccessMethods()[0]);
			}
			DOMWrapper sourceWrapper;
			if (!Schema.exists(sourceName)) {
				DOMWrapperFactory sourceFactory = new DOMWrapperFactory();
				sourceWrapper =
					(DOMWrapper) DOMWrapper.selectNewAutoMedWrapper(
						"",
						"",
						null,
						"org.w3c.dom",
						sourceFullPath,
						sourceName,
						sourceFactory);
			} else {
				sourceWrapper =
					(DOMWrapper) DOMWrapper.getAutoMedWrapper(
						Schema.getSchema(sourceName).getAccessMethods()[0]);
			}

			// The mappings document is null when run was given no mappings file.
			XMLRestructurer restructurer =
				new XMLRestructurer(
					sourceWrapper.getSchema(),
					sourceWrapper.getSchemaUIDDoc(),
					targetWrapper.getSchema(),
					targetWrapper.getSchemaUIDDoc(),
					mappingsXMLDoc);
			restructurer.restructure();
			// steps is passed as 0, so the Steps line always prints 0.
			printExpTempResult(
				restructurer,
				0,
				sourceWrapper,
				targetWrapper);

			// Totals are added only after restructure and printing succeed. A run that throws adds
			// nothing but is still counted in the divisor.
			ioTime += restructurer.getIOTime();
			phase1Time += restructurer.getPhase1Time();
			phase2Time += restructurer.getPhase2Time();
			totalTime += restructurer.getOverallTime();
			reposInter += restructurer.getNumberOfRepositoryInteractions();
			transfNum += restructurer.getNumberOfTransformations();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static void run(String[] argss) {
		try {
			Document mappingsDoc = null;
			// Slot 3 may be null, as the Books launchers pass. Then no mappings document is
			// parsed.
			if (argss[3] != null)
				mappingsDoc = XMLUtilities.parseFile(argss[3], false);

			// k is incremented before experiment builds any name, so the first call names schemas
			// with _1_.
			k++;
			ioTime = 0;
			phase1Time = 0;
			phase2Time = 0;
			totalTime = 0;
			reposInter = 0;
			transfNum = 0;

			ps = System.out;

			// With a single run, the averages printed later equal that run's values.
			int runs = 1;

			for (int i = 0; i < runs; i++) {

				ps.println("------------------");
				ps.println("-- RUN " + (i + 1));
				experiment(
					argss[1],
					argss[2],
					mappingsDoc,
					(i + 1));
				ps.println("------------------\n");
			}
			printExpResult(runs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		run(args);
	}
	
	private static void printExpTempResult(
		XMLRestructurer restructurer,
		int steps,
		XMLWrapper sourceWrapper,
		XMLWrapper targetWrapper) throws NotFoundException {
		ps.println("Overall: " + restructurer.getOverallTime());
		ps.println("Phase1: " + restructurer.getPhase1Time());
		ps.println("Phase2: " + restructurer.getPhase2Time());
		ps.println("IO: " + restructurer.getIOTime());
		// Overall time minus IO time, the same difference printed as Algo in the averages.
		ps.println("Diff: " + (restructurer.getOverallTime() - restructurer.getIOTime()));
		ps.println("Steps: " + steps);
		// The counts from ExperimentsUtility for the xml model are printed as source count, "x",
		// target count.
		ps.println(
			"SOs: "
				+ ExperimentsUtility.getSOCount(
					Model.getModel("xml"),
					sourceWrapper.getSchema())
				+ "x"
				+ ExperimentsUtility.getSOCount(
					Model.getModel("xml"),
					targetWrapper.getSchema()));
	}

	private static void printExpResult(int runs) {
		ps.println("------------------");
		ps.println("-- TIMES ");
		// The float cast before dividing keeps fractions, for example an ioTime of 5 over 2 runs
		// prints 2.5. The two count lines use integer division, so a total of 5 over 2 runs prints
		// 2.
		ps.println("IO: " + (float) ioTime / runs);
		ps.println("Phase1: " + (float) phase1Time / runs);
		ps.println("Phase2: " + (float) phase2Time / runs);
		ps.println("Algo: " + ((float) totalTime - ioTime) / runs);
		ps.println("Overall: " + (float) totalTime / runs);
		ps.println("Repository interactions: " + reposInter / runs);
		ps.println("Number of transformations: " + transfNum / runs);
	}
}
