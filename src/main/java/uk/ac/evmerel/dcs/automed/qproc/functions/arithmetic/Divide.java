/*
 * Built-in (/) on the shared Arithmetic operand handling, which always yields a Float: 7 / 2 gives
 * 3.5, and a zero divisor raises QProcException.
 */
package uk.ac.evmerel.dcs.automed.qproc.functions.arithmetic;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;

/**
 * Division, <code>(/)</code>: always a Float; <code>div</code> is the integer division.
 */
public class Divide extends Arithmetic {

	public Divide() throws ParseException {
		super("(/)");
	}

	/**
	 * Two Integers go through floats as doubles, so the zero check applies here too and the result
	 * cell is a Float.
	 */
	Cell ints(int a, int b) throws QProcException {
		return new Cell(Cell.FLOAT, floats(a, b));
	}

	double floats(double a, double b) throws QProcException {
		divisor(b);
		return a / b;
	}
}
