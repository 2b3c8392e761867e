/*
 * Built-in identity function, typed a -> a, that hands back its one argument unchanged.
 */
package uk.ac.evmerel.dcs.automed.qproc.functions;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * The identity, <code>ident</code>.
 */
public class Id extends BuiltInFunction {

	public Id() throws ParseException {
		arity = 1;
		typeList.add(new ASG("a -> a"));
	}

	/**
	 * Returns the argument cell itself without evaluating it, so the caller receives it in
	 * whatever evaluation state it arrived.
	 */
	public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
		return args[0];
	}
}
