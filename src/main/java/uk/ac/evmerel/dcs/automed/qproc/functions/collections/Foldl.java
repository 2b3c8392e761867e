package uk.ac.evmerel.dcs.automed.qproc.functions.collections;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.BuiltInFunction;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * <code>foldl f z c</code> (also <code>fold</code>): f applied from the left, <code>f (f z a1) a2 ...</code> for the elements a1, a2... of c; each step is evaluated before the next. Void gives z; Null and Any stay as they are.
 */
public class Foldl extends BuiltInFunction {

	public Foldl() throws ParseException {
		arity = 3;
		typeList.add(new ASG("(b -> a -> b) -> b -> (List a) -> b"));
	}

	public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
		e.weakHeadNF(args[2]);
		// Void is tested before special, which would otherwise return Void itself.
		if (args[2].isConstructor("Void"))
			return args[1];
		if (CollectionArgs.special(args[2]))
			return args[2];
		// Only the spine is reduced; f receives the elements unevaluated.
		CollectionArgs.spine(args[2], "foldl", e);
		Cell acc = args[1];
		for (Cell c = args[2]; c.isApply(); c = c.r()) {
			acc = new Cell(new Cell(args[0], acc), c.l().r());
			// Each step is evaluated at once, so acc never grows into a chain of unevaluated
			// applications.
			e.evaluate(acc);
		}
		return acc;
	}
}
