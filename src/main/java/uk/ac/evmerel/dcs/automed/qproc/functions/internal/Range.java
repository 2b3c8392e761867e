package uk.ac.evmerel.dcs.automed.qproc.functions.internal;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.BuiltInFunction;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * <code>Range lo hi</code>, an extent known only to lie between lo and hi. Under the range
 * semantics of the evaluator's configuration it is lo (12), hi (13), or stays a range of the
 * evaluated bounds (11), for the collection functions to carry through.
 */
public class Range extends BuiltInFunction {

	public Range() throws ParseException {
		arity = 2;
		typeList.add(new ASG("a -> a -> a"));
	}

	public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
		int rs = e.getConfiguration().getRangeSemantics();
		// Under either bound semantics the chosen bound is returned unevaluated and the other is
		// never evaluated.
		if (rs == QueryProcessorConfiguration.LOWER_BOUND)
			return args[0];
		if (rs == QueryProcessorConfiguration.UPPER_BOUND)
			return args[1];
		e.evaluate(args[0]);
		e.evaluate(args[1]);
		Cell range = new Cell(new Cell(new Cell(Cell.CONSTRUCTOR, "Range"), args[0]), args[1]);
		// Marked evaluated so the rebuilt Range application is kept as a value, with both bounds
		// already evaluated.
		range.setEvaluationState(Cell.EVALUATED);
		return range;
	}
}
