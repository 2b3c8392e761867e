package uk.ac.evmerel.dcs.automed.qproc.functions.arithmetic;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;

/**
 * The remainder of <code>(div)</code>, <code>(mod)</code>: it has the sign of the divisor.
 */
public class Mod extends Arithmetic {

	public Mod() throws ParseException {
		super("(mod)");
	}

	Cell ints(int a, int b) throws QProcException {
		divisor(b);
		// The result takes the divisor's sign: -7 mod 2 gives 1, and 7 mod -2 gives -1.
		return integer(Math.floorMod(a, b));
	}

	double floats(double a, double b) throws QProcException {
		divisor(b);
		// Floats follow the same rule: -7.5 mod 2 gives -7.5 - 2 * (-4) = 0.5.
		return a - b * Math.floor(a / b);
	}
}
