/*
 * Runs the five A runs from 20 to 100, then the five B runs, one after another; the C classes are
 * not called. Null args is fine because each called main ignores its args.
 */
package uk.ac.evmerel.dcs.automed.xml.experiments.other.set1;

public class Set1 {
	
	public static void main(String[] args) {
       Set1A20x20.main(null);
       Set1A40x20.main(null);
       Set1A60x20.main(null);
       Set1A80x20.main(null);
       Set1A100x20.main(null);
       Set1B20x20.main(null);
       Set1B40x20.main(null);
       Set1B60x20.main(null);
       Set1B80x20.main(null);
       Set1B100x20.main(null);
    }
}
