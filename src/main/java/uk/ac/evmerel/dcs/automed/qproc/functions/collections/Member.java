/*
 * Tests whether a value is an element of a List, Bag or Set. It walks the collection's apply cells
 * and compares each element with the value. A Null or Any collection gives Null and Void gives
 * False.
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
 * <code>member c x</code>: True if x is an element of the collection c, else False. Void has no
 * elements; Null and Any give Null.
 */
public class Member extends BuiltInFunction {

	public Member() throws ParseException {
		arity = 2;
		typeList.add(new ASG("(List a) -> a -> Boolean"));
		typeList.add(new ASG("(Bag a) -> a -> Boolean"));
		typeList.add(new ASG("(Set a) -> a -> Boolean"));
	}

	/**
	 * The collection is evaluated first, so for Null, Any or Void the value in args[1] is never
	 * evaluated.
	 */
	public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
		e.evaluate(args[0]);
		if (args[0].isConstructor("Null") || args[0].isConstructor("Any"))
			return new Cell("Null");
		if (args[0].isConstructor("Void"))
			return new Cell(Cell.CONSTRUCTOR, "False");
		CollectionArgs.kind(args[0], "member");
		e.evaluate(args[1]);
		// Each apply cell holds one element at c.l().r() and the rest at c.r(). The first element
		// that compares as 0 gives True. For example, member [1, 2] 2 compares 1, then 2, and
		// returns True.
		for (Cell c = args[0]; c.isApply(); c = c.r())
			if (Comparisons.compareNodes(c.l().r(), args[1]) == 0)
				return new Cell(Cell.CONSTRUCTOR, "True");
		return new Cell(Cell.CONSTRUCTOR, "False");
	}
}
