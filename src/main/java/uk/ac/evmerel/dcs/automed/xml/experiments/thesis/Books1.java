/*
 * Launches AlgoPerfExp with books1conf.xml as source and books2.xml as target, without mappings.
 */
package uk.ac.evmerel.dcs.automed.xml.experiments.thesis;

public class Books1 {
	public static void main(String[] args) {
		String[] argss = new String[4];
		argss[1] = "C:/experiments/thesis/books1conf.xml";
		argss[2] = "C:/experiments/thesis/books2.xml";
		argss[3] = null;
		AlgoPerfExp.main(argss);
	}
}
