package uk.ac.evmerel.dcs.automed.qproc.functions;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * <code>choose a b</code>: a and b are two equivalent queries for the same extent (the
 * optimiser keeps the cheaper one before evaluation). It is a, unless a is Void or Any, which
 * tell nothing about the extent: then it is b.
 */
public class Choose extends BuiltInFunction {

	public Choose() throws ParseException {
		arity = 2;
		typeList.add(new ASG("a -> a -> a"));
	}

	public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
		// Only a's head is reduced, which is enough to see Void or Any. b is not evaluated here
		// and is left as it is when a is kept.
		e.weakHeadNF(args[0]);
		if (args[0].isConstructor("Void") || args[0].isConstructor("Any"))
			return args[1];
		return args[0];
	}
}
