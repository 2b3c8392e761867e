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
 * SortDistinct is a function that given takes one argument collection sorts (small to large) the
 * list and removes duplicates in the list and returns the sorted list with no duplicates.
 * SortDistinct is a polymorphic function with multiple types as shown in the constructor.
 * 
 **/

public class SortDistinct extends BuiltInFunction {

    public SortDistinct() throws ParseException {

	arity = 1;

	typeList.add(new ASG("(List a) -> (List a)"));
	typeList.add(new ASG("(Bag a) -> (Bag a)"));
    }

    @Override
    public Cell perform(Cell[] args, Evaluator eve) throws TypeException,
	    QProcException {

	eve.evaluate(args[0]);
	// Other cases: Any, Void, Null
	if (args[0].isConstructor("Void") || args[0].isConstructor("Null")
		|| args[0].isConstructor("Any"))
	    return args[0];

	String baseType = ASG.getColType(args[0]);
	Cell resultGraph;

	// Any remaining constructor, including an empty collection, is returned unchanged; unlike
	// sort, no error is raised here.
	if (args[0].isConstructor())
	    return args[0];

	ModifiedArray array = new ModifiedArray(args[0]);
	// Sorting first places equal elements next to each other before duplicates are removed. The
	// result keeps the argument's collection kind.
	array.sort();

	ModifiedArray result = array.removeDuplicates();

	resultGraph = result.returnGraph(baseType);

	return resultGraph;
    }
}
