package uk.ac.evmerel.dcs.automed.qproc.functions.collections;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.BuiltInFunction;
import uk.ac.evmerel.dcs.automed.qproc.functions.ModifiedArray;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * <code>a ++ b</code>: the elements of a then those of b, two collections of the same kind;
 * for sets without duplicates. Void on one side gives the other, Null gives Null and Any Any.
 * With a Range on either side (a plain operand c taken as Range c c) it is the range of the
 * appended lower and the appended upper bounds.
 */
public class Append extends BuiltInFunction {

	public Append() throws ParseException {
		arity = 2;
		typeList.add(new ASG("(List a) -> (List a) -> (List a)"));
		typeList.add(new ASG("(Bag a) -> (Bag a) -> (Bag a)"));
		typeList.add(new ASG("(Set a) -> (Set a) -> (Set a)"));
	}

	public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
		// Both sides are fully evaluated, because their elements are copied into the result and,
		// for sets, compared.
		e.evaluate(args[0]);
		e.evaluate(args[1]);
		// Ranges are tested before Null, Any and Void, so a Range with Null on the other side
		// still gives a Range. Range a b ++ c gives Range (a ++ c) (b ++ c).
		if (args[0].representsConstructor("Range") || args[1].representsConstructor("Range")) {
			Cell lo = new Cell(new Cell(new Cell("(++)"), bound(args[0], true)), bound(args[1], true));
			Cell hi = new Cell(new Cell(new Cell("(++)"), bound(args[0], false)), bound(args[1], false));
			e.evaluate(lo);
			e.evaluate(hi);
			Cell range = new Cell(new Cell(new Cell("Range"), lo), hi);
			// Both bounds were evaluated just above, so the new Range is marked evaluated as a
			// whole.
			range.setEvaluationState(Cell.EVALUATED);
			return range;
		}
		// Null wins over Any, and Any wins over Void.
		if (args[0].isConstructor("Null") || args[1].isConstructor("Null"))
			return new Cell("Null");
		if (args[0].isConstructor("Any") || args[1].isConstructor("Any"))
			return new Cell("Any");
		if (args[0].isConstructor("Void"))
			return args[1];
		if (args[1].isConstructor("Void"))
			return args[0];
		// The kinds are read before the empty shortcuts, so a non-collection always raises. An
		// empty side returns the other side without comparing kinds.
		String kind = CollectionArgs.kind(args[0], "(++)");
		String kind2 = CollectionArgs.kind(args[1], "(++)");
		if (args[0].isCollectionNilConstructor())
			return args[1];
		if (args[1].isCollectionNilConstructor())
			return args[0];
		if (!kind.equals(kind2))
			throw new TypeException("Function (++) cannot append a " + kind2 + " to a " + kind);
		ModifiedArray result = new ModifiedArray(args[0]);
		ModifiedArray second = new ModifiedArray(args[1]);
		// ModifiedArray positions run from 1 to size().
		for (int i = 1; i <= second.size(); i++)
			result.add(second.at(i));
		// Only sets are sorted and deduplicated. Lists and bags keep order and repeats: [1,2] ++
		// [2] gives [1,2,2].
		if (kind.equals("Set")) {
			result.sort();
			result = result.removeDuplicates();
		}
		return result.returnGraph(kind);
	}

	/**
	 * @return a copy of the lower (upper) bound of c if it is a Range, else of c.
	 */
	private static Cell bound(Cell c, boolean lower) {
		// A plain operand stands for both of its bounds.
		if (!c.representsConstructor("Range"))
			return c.copyOfGraph();
		// Range lo hi is built as ((Range lo) hi), as above. The copy keeps the arguments' graphs
		// unchanged when the new bounds are evaluated.
		return (lower ? c.l().r() : c.r()).copyOfGraph();
	}
}
