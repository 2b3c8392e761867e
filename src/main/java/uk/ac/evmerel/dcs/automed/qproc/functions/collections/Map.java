package uk.ac.evmerel.dcs.automed.qproc.functions.collections;

import uk.ac.evmerel.dcs.automed.qproc.functions.ModifiedArray;
import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.BuiltInFunction;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * <code>map f c</code>: the collection, of the kind of c, of f applied to each element of c, as
 * in <code>map (lambda x ((+) x 1)) [1,2,3]</code>. The applications are evaluated when needed;
 * for a set at once, to remove duplicates. Void, Null and Any stay as they are.
 */
public class Map extends BuiltInFunction {

	public Map() throws ParseException {
		arity = 2;
		typeList.add(new ASG("(a -> b) -> (List a) -> (List b)"));
		typeList.add(new ASG("(a -> b) -> (Bag a) -> (Bag b)"));
		typeList.add(new ASG("(a -> b) -> (Set a) -> (Set b)"));
	}

	public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
		// Only the spine is reduced; for lists and bags each f x is left unevaluated.
		e.weakHeadNF(args[1]);
		if (CollectionArgs.special(args[1]))
			return args[1];
		CollectionArgs.spine(args[1], "map", e);
		String kind = ASG.getColType(args[1]);
		ModifiedArray result = new ModifiedArray();
		for (Cell c = args[1]; c.isApply(); c = c.r())
			result.add(new Cell(args[0], c.l().r()));
		if (kind.equals("Set")) {
			// Set results are evaluated so that sort and removeDuplicates see values. map (lambda
			// x 0) on the set {1,2} gives {0}.
			for (int i = 1; i <= result.size(); i++)
				e.evaluate(result.at(i));
			result.sort();
			result = result.removeDuplicates();
		}
		return result.returnGraph(kind);
	}
}
