package uk.ac.evmerel.dcs.automed.xml.experiments.subclass.set1;

import uk.ac.evmerel.dcs.automed.xml.experiments.subclass.AlgoPerfExp;

/**
 * Runs the IS1-IS1super experiment.
 * 
 * @note As this is an executable class, it can use System.out and
 *       System.err and System.exit and Exception.printStackTrace.
 * 
 */
public class IS1IS1super {

	public static void main(String[] args) {
		String middlewareString = "http://files.example/~researcher/automed/www06/IS1.xml";
		String file1String = "http://files.example/~researcher/automed/www06/IS1super.xml";
		String file2String = "http://files.example/~researcher/automed/www06/mappings_IS1_IS1super.xml";
		
		// Argument slot 1 is the middleware URL, slot 2 the first file and slot 3 the second.
		// AlgoPerfExp wraps slots 1 and 2 and parses slot 3 as the middleware, so these names do
		// not match their roles.
		AlgoPerfExp.main(new String[]{null, middlewareString, file1String, file2String});
	}

}
