/*
 * Built-in count, which reduces the argument only to weak head normal form and settles Null, Any
 * and Void directly. It then forces just the spine of the collection and counts the apply cells
 * along r(), leaving every element unevaluated.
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
 * <code>count c</code>: the number of elements of a collection (Void counts 0); Null and Any
 * give Null. The elements themselves are not evaluated.
 */
public class Count extends BuiltInFunction {

	public Count() throws ParseException {
		arity = 1;
		typeList.add(new ASG("(List a) -> Integer"));
		typeList.add(new ASG("(Bag a) -> Integer"));
		typeList.add(new ASG("(Set a) -> Integer"));
	}

	public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
		// Weak head normal form is enough to tell the special constructors apart from a
		// collection.
		e.weakHeadNF(args[0]);
		if (args[0].isConstructor("Null") || args[0].isConstructor("Any"))
			return new Cell("Null");
		if (args[0].isConstructor("Void"))
			return new Cell(Cell.INTEGER, 0);
		// Also raises TypeException for a non-collection, and must precede the loop, which relies
		// on every tail reached through r() being reduced.
		CollectionArgs.spine(args[0], "count", e);
		int n = 0;
		// For example ((Cons a) ((Cons b) Nil)) has two apply cells along r() and gives 2.
		for (Cell c = args[0]; c.isApply(); c = c.r())
			n++;
		return new Cell(Cell.INTEGER, n);
	}
}
