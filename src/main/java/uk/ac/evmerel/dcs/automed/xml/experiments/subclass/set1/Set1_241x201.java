package uk.ac.evmerel.dcs.automed.xml.experiments.subclass.set1;

import uk.ac.evmerel.dcs.automed.xml.experiments.subclass.AlgoPerfExp;

/**
 * Runs the Set1_241x201 experiment.
 * 
 * @note As this is an executable class, it can use System.out and
 *       System.err and System.exit and Exception.printStackTrace.
 * 
 */
public class Set1_241x201 {

	public static void main(String[] args) {
		String middlewareString = AlgoPerfExp.filePath+"/paper/set2/IS1_241.xml";
		String file1String = AlgoPerfExp.filePath+"/paper/set2/IS2_201.xml";
		String file2String = AlgoPerfExp.filePath+"/paper/set2/mappings_S1241_S2201.xml";
		
		// Slot 0 holds an output file name, which AlgoPerfExp never reads. Results go to
		// System.out.
		AlgoPerfExp.main(new String[]{"Set2_241x201.txt", middlewareString, file1String, file2String});
	}

}
