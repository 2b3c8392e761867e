package uk.ac.evmerel.dcs.automed.qproc.functions.logical;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * The Boolean values True and False, constructors (tag 6).
 */
class Logic {

	/**
	 * Reduces c and reads it as a Boolean.
	 *
	 * @throws TypeException if c is neither True nor False.
	 */
	static boolean truth(Cell c, String function, Evaluator e) throws TypeException, QProcException {
		// Head normal form is enough to see whether c is the True or False constructor.
		e.weakHeadNF(c);
		if (c.isConstructor("True"))
			return true;
		if (c.isConstructor("False"))
			return false;
		throw new TypeException("Function " + function + " takes a Boolean, not " + new ASG(c));
	}

	static Cell bool(boolean b) {
		// These are the same True and False constructors that the comparison functions build with
		// tag 6.
		return new Cell(Cell.CONSTRUCTOR, b ? "True" : "False");
	}
}
