// Stand-in written for this project: replaces com.wcohen.secondstring.Jaro from the old
// SecondString package name; hands on to com.wcohen.ss.Jaro.
package com.wcohen.secondstring;

/**
 * Jaro similarity of two strings, from the characters they share within a window and the
 * transpositions among them; 1 for equal strings, 0 when nothing is shared. For example
 * "MARTHA" and "MARHTA" score 0.944.
 */
public class Jaro extends AbstractStringDistance {

	/**
	 * Creates the distance; it has no settings.
	 */
	public Jaro() {
		super(new com.wcohen.ss.Jaro());
	}
}
