package uk.ac.evmerel.dcs.automed.qproc.functions.logical;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.BuiltInFunction;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * <code>if c a b</code>: a when c is True, b when it is False; only that branch is evaluated.
 */
public class If extends BuiltInFunction {

	public If() throws ParseException {
		arity = 3;
		typeList.add(new ASG("Boolean -> a -> a -> a"));
	}

	public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
		// The chosen branch is returned unevaluated. Only the condition is reduced here, and a
		// non-Boolean one throws TypeException.
		return Logic.truth(args[0], "if", e) ? args[1] : args[2];
	}
}
