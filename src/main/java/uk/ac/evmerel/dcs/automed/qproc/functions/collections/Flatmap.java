package uk.ac.evmerel.dcs.automed.qproc.functions.collections;

import java.util.ArrayList;
import java.util.List;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.BuiltInFunction;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * <code>flatmap f c</code>: f applied to each element of the collection c gives a collection;
 * the result appends them all (with <code>(++)</code>). Void, Null and Any stay as they are.
 */
public class Flatmap extends BuiltInFunction {

	public Flatmap() throws ParseException {
		arity = 2;
		typeList.add(new ASG("(a -> (List b)) -> (List a) -> (List b)"));
		typeList.add(new ASG("(a -> (Bag b)) -> (Bag a) -> (Bag b)"));
		typeList.add(new ASG("(a -> (Set b)) -> (Set a) -> (Set b)"));
	}

	public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
		// Only the collection is reduced; f is applied per element below.
		e.weakHeadNF(args[1]);
		if (CollectionArgs.special(args[1]))
			return args[1];
		CollectionArgs.spine(args[1], "flatmap", e);
		String kind = ASG.getColType(args[1]);
		// An empty collection of the same kind seeds the result, so an empty input returns it.
		Cell result = ASG.emptyCollection(kind).root();
		// appended from the last element, so each (++) adds one result in front
		List elements = new ArrayList();
		for (Cell c = args[1]; c.isApply(); c = c.r())
			elements.add(c.l().r());
		// Building from the last element keeps order: [a,b] gives f a ++ (f b ++ empty).
		for (int i = elements.size() - 1; i >= 0; i--) {
			result = new Cell(new Cell(new Cell("(++)"), new Cell(args[0], (Cell) elements.get(i))), result);
			// Each f x must give a collection of the same kind, or (++) raises a TypeException.
			e.evaluate(result);
		}
		return result;
	}
}
