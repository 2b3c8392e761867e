package uk.ac.evmerel.dcs.automed.xml.experiments.subclass.set1;

/**
 * Runs all of the experiments at once.
 * 
 * @note As this is an executable class, it can use System.out and
 *       System.err and System.exit and Exception.printStackTrace.
 * 
 */
public class RunAll {

	public static void main(String[] args) {
		// The runs share AlgoPerfExp's static k, so each later run gets schema names that do not
		// clash with earlier ones.
		Set1_61x51.main(null);
		Set1_121x101.main(null);
		Set1_181x151.main(null);
		Set1_241x201.main(null);
		Set1_301x251.main(null);
	}
}
