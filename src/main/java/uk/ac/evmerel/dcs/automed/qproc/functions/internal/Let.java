package uk.ac.evmerel.dcs.automed.qproc.functions.internal;

import java.util.HashMap;
import java.util.Map;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.BuiltInFunction;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * <code>let x = e1 in e2</code>, held as <code>(((Let x) e1) e2)</code>: e2 with x bound to e1,
 * which is evaluated at most once however often x occurs.
 */
public class Let extends BuiltInFunction {

	public Let() throws ParseException {
		arity = 3;
		typeList.add(new ASG("a -> a -> b -> b"));
	}

	public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
		// Only a variable can be bound. Anything else is a type error before e2 is touched.
		if (!args[0].isVarOrSysVar())
			throw new TypeException("let binds a variable, not " + new ASG(args[0]));
		Map bindings = new HashMap();
		bindings.put(args[0].text(), args[1]);
		// e1 is bound as written, unevaluated, and instantiate puts it into e2 in place of x.
		return e.instantiate(args[2], bindings);
	}
}
