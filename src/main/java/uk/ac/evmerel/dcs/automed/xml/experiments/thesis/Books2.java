/*
 * Launches AlgoPerfExp with books1conf.xml as source, books3.xml as target and no mappings file.
 */
package uk.ac.evmerel.dcs.automed.xml.experiments.thesis;

public class Books2 {
	public static void main(String[] args) {
		String[] argss = new String[4];
		argss[1] = "C:/experiments/thesis/books1conf.xml";
		argss[2] = "C:/experiments/thesis/books3.xml";
		argss[3] = null;
		AlgoPerfExp.main(argss);
	}
}
