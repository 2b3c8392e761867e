/*
 * Built-in avg, which evaluates the collection fully and returns Null for Void, Null, Any or an
 * empty collection. Otherwise it walks the cons cells, adding each element l().r() as a double
 * while counting, and returns sum over count as a Float.
 */
package uk.ac.evmerel.dcs.automed.qproc.functions.collections;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.BuiltInFunction;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * <code>avg c</code>: the mean of a collection of numbers, a Float. An empty collection, Void,
 * Null and Any give Null.
 */
public class Average extends BuiltInFunction {

	public Average() throws ParseException {
		arity = 1;
		typeList.add(new ASG("(List Integer) -> Float"));
		typeList.add(new ASG("(List Float) -> Float"));
		typeList.add(new ASG("(Bag Integer) -> Float"));
		typeList.add(new ASG("(Bag Float) -> Float"));
		typeList.add(new ASG("(Set Integer) -> Float"));
		typeList.add(new ASG("(Set Float) -> Float"));
	}

	public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
		e.evaluate(args[0]);
		// Handling the empty collection first keeps n above zero, so the final division never
		// divides by zero.
		if (CollectionArgs.special(args[0]) || args[0].isCollectionNilConstructor())
			return new Cell("Null");
		// Called only to raise TypeException for a non-collection; the kind it returns is not
		// needed.
		CollectionArgs.kind(args[0], "avg");
		double sum = 0;
		int n = 0;
		// n grows with each step along r(); for example [2, 3, 7] gives sum 12.0 over n 3, a mean
		// of 4.0.
		for (Cell c = args[0]; c.isApply(); c = c.r(), n++) {
			if (!c.l().r().isNumberType())
				throw new TypeException("Function avg takes numbers, not " + new ASG(c.l().r()));
			sum += ((Number) c.l().r().data()).doubleValue();
		}
		return new Cell(Cell.FLOAT, sum / n);
	}
}
