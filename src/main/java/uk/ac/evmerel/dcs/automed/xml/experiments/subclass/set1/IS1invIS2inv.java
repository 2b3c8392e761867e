package uk.ac.evmerel.dcs.automed.xml.experiments.subclass.set1;

import uk.ac.evmerel.dcs.automed.xml.experiments.subclass.AlgoPerfExp;

/**
 * Runs the IS1inv-IS2inv experiment.
 * 
 * @note As this is an executable class, it can use System.out and
 *       System.err and System.exit and Exception.printStackTrace.
 * 
 */
public class IS1invIS2inv {

	public static void main(String[] args) {
		String middlewareString = "C:/www06/paper/IS1inv.xml";
		String file1String = "C:/www06/paper/IS2inv.xml";
		String file2String = "C:/www06/paper/mappings_IS2inv_IS1inv.xml";
		
		// These are plain paths rather than file URLs. The positional roles are the same as in the
		// other launchers.
		AlgoPerfExp.main(new String[]{null, middlewareString, file1String, file2String});
	}

}
