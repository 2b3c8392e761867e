/*
 * Built-in max, which evaluates the collection fully and returns Null for Void, Null, Any or an
 * empty collection. It then walks the cons cells, starting from the first element and replacing it
 * only by one that Comparisons.compareNodes ranks strictly greater.
 */
package uk.ac.evmerel.dcs.automed.qproc.functions.collections;

import uk.ac.evmerel.dcs.automed.qproc.functions.comparison.Comparisons;
import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.BuiltInFunction;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * <code>max c</code>: the largest element of a collection, the first of equal ones. An empty
 * collection, Void, Null and Any give Null.
 */
public class Max extends BuiltInFunction {

	public Max() throws ParseException {
		arity = 1;
		typeList.add(new ASG("(List a) -> a"));
		typeList.add(new ASG("(Bag a) -> a"));
		typeList.add(new ASG("(Set a) -> a"));
	}

	public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
		e.evaluate(args[0]);
		// Ruling out the empty collection guarantees args[0] is an apply cell, so the first
		// element read below exists.
		if (CollectionArgs.special(args[0]) || args[0].isCollectionNilConstructor())
			return new Cell("Null");
		// Only rejects a non-collection; the kind is not used.
		CollectionArgs.kind(args[0], "max");
		Cell max = args[0].l().r();
		for (Cell c = args[0].r(); c.isApply(); c = c.r())
			if (Comparisons.compareNodes(c.l().r(), max) > 0)
				max = c.l().r();
		return max;
	}
}
