package uk.ac.evmerel.dcs.automed.qproc.functions.arithmetic;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;

/**
 * Integer division, <code>(div)</code>, rounding down; on Floats the floor of the quotient.
 */
public class Div extends Arithmetic {

	public Div() throws ParseException {
		super("(div)");
	}

	Cell ints(int a, int b) throws QProcException {
		// Zero is checked first, so it raises a QProcException rather than the ArithmeticException
		// of floorDiv.
		divisor(b);
		// This rounds toward negative infinity: -7 div 2 gives -4, not -3.
		return integer(Math.floorDiv(a, b));
	}

	double floats(double a, double b) throws QProcException {
		divisor(b);
		return Math.floor(a / b);
	}
}
