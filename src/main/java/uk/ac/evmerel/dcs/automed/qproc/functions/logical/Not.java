/*
 * Negation: it reads the argument as a Boolean through Logic.truth, so a non-Boolean raises a
 * TypeException naming not. It returns a new True or False constructor cell.
 */
package uk.ac.evmerel.dcs.automed.qproc.functions.logical;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.BuiltInFunction;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * Negation, <code>not</code>.
 */
public class Not extends BuiltInFunction {

	public Not() throws ParseException {
		arity = 1;
		typeList.add(new ASG("Boolean -> Boolean"));
	}

	public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
		// The argument is always reduced, because it is the only one.
		return Logic.bool(!Logic.truth(args[0], "not", e));
	}
}
