/*
 * Disjunction: it reads both arguments as Booleans through Logic.truth and builds the result with
 * Logic.bool. A non-Boolean argument raises a TypeException naming (or).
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
 * Disjunction, <code>(or)</code>: the second argument is evaluated only when the first is False.
 */
public class Or extends BuiltInFunction {

	public Or() throws ParseException {
		arity = 2;
		typeList.add(new ASG("Boolean -> Boolean -> Boolean"));
	}

	public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
		// Java's || short-circuits, so args[1] is reduced only when args[0] is False. True or an
		// ill-typed second argument gives True without an error.
		return Logic.bool(Logic.truth(args[0], "(or)", e) || Logic.truth(args[1], "(or)", e));
	}
}
