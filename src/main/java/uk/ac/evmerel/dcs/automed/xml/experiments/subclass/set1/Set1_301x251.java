package uk.ac.evmerel.dcs.automed.xml.experiments.subclass.set1;

import uk.ac.evmerel.dcs.automed.xml.experiments.subclass.AlgoPerfExp;

/**
 * Runs the Set1_301x251 experiment.
 * 
 * @note As this is an executable class, it can use System.out and
 *       System.err and System.exit and Exception.printStackTrace.
 * 
 */
public class Set1_301x251 {

	public static void main(String[] args) {
		String middlewareString = AlgoPerfExp.filePath+"/paper/set2/IS1_301.xml";
		String file1String = AlgoPerfExp.filePath+"/paper/set2/IS2_251.xml";
		String file2String = AlgoPerfExp.filePath+"/paper/set2/mappings_S1301_S2251.xml";
		
		// Slot 0 holds an output file name, which AlgoPerfExp never reads. Results go to
		// System.out.
		AlgoPerfExp.main(new String[]{"Set2_301x251.txt", middlewareString, file1String, file2String});
	}

}
