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
 * <code>difference a b</code>: The elements of the first collection that do not occur in the second, without duplicates. Void on the right gives the left, on the left Void; Null gives Null, Any Any.
 */
public class Difference extends BuiltInFunction {

	public Difference() throws ParseException {
		arity = 2;
		typeList.add(new ASG("(List a) -> (List a) -> (List a)"));
		typeList.add(new ASG("(Bag a) -> (Bag a) -> (Bag a)"));
		typeList.add(new ASG("(Set a) -> (Set a) -> (Set a)"));
	}

	public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
		e.evaluate(args[0]);
		e.evaluate(args[1]);
		if (args[0].isConstructor("Null") || args[1].isConstructor("Null"))
			return new Cell("Null");
		if (args[0].isConstructor("Any") || args[1].isConstructor("Any"))
			return new Cell("Any");
		// Void on either side returns the left as it is. a difference Void gives a with its
		// duplicates, and Void difference b gives Void.
		if (args[0].isConstructor("Void") || args[1].isConstructor("Void"))
			return args[0];
		String kind = CollectionArgs.kind(args[0], "difference");
		// The second side only has to be a collection; its kind is not compared with the first.
		CollectionArgs.kind(args[1], "difference");
		ModifiedArray mArray1 = new ModifiedArray(args[0]);
		ModifiedArray mArray2 = new ModifiedArray(args[1]);
		// Duplicates are removed after the difference for every kind, not only sets.
		return mArray1.monus(mArray2).removeDuplicates().returnGraph(kind);
	}
}
