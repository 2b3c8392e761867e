/*
 * Built-in second, which reduces its argument to weak head normal form and requires a tuple of at
 * least two components. It returns the second component by walking down the left spine of the
 * tuple's application cells.
 */
package uk.ac.evmerel.dcs.automed.qproc.functions;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * The second component of a tuple, <code>second</code>.
 */
public class PairSecond extends BuiltInFunction {

	public PairSecond() throws ParseException {
		arity = 1;
		typeList.add(new ASG("(Product2 a b) -> b"));
	}

	public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
		e.weakHeadNF(args[0]);
		int n = args[0].representsTuple();
		if (n < 2)
			throw new TypeException("Function second takes a tuple, not " + new ASG(args[0]));
		Cell c = args[0];
		// Takes n-2 left steps, then r(); for (((Tuple3 c1) c2) c3) one step reaches ((Tuple3 c1)
		// c2), whose r() is c2.
		for (int i = n; i > 2; i--)
			c = c.l();
		return c.r();
	}
}
