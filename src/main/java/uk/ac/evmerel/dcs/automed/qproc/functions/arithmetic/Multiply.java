/*
 * Built-in multiplication, for which Arithmetic checks the operands, then calls ints or floats; 3
 * * 0.5 gives 1.5.
 */
package uk.ac.evmerel.dcs.automed.qproc.functions.arithmetic;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;

/**
 * Multiplication, <code>(*)</code>.
 */
public class Multiply extends Arithmetic {

	public Multiply() throws ParseException {
		super("(*)");
	}

	Cell ints(int a, int b) throws QProcException {
		// Java int arithmetic, so a product outside the int range wraps around.
		return integer(a * b);
	}

	double floats(double a, double b) throws QProcException {
		return a * b;
	}
}
