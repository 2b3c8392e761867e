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
 * sort is a function that given a collection sorts (small to large) the list and returns the sorted
 * list. The arity is 1 for argument collection. Sort has the type shown in the constructor.
 * 
 **/

public class Sort extends BuiltInFunction {

    public Sort() throws ParseException {

	arity = 1;

	typeList.add(new ASG("(List a) -> (List a)"));
    }

    @Override
    public Cell perform(Cell[] args, Evaluator eve) throws TypeException,
	    QProcException {

	// The argument is fully evaluated first, and Void, Null and Any come back unchanged.
	eve.evaluate(args[0]);
	// Other cases: Any, Void, Null
	if (args[0].isConstructor("Void") || args[0].isConstructor("Null")
		|| args[0].isConstructor("Any"))
	    return args[0];

	String baseType = ASG.getColType(args[0]);
	Cell resultGraph;

	// An empty collection is returned as is. Any other value that is not an application is not a
	// collection and raises an error.
	if (args[0].isCollectionNilConstructor())
	    return args[0];
	else if (!args[0].isApply()) {
	    throw new QProcException("Function sort cannot be applied to a non-collection.");
	}
	ModifiedArray array = new ModifiedArray(args[0]);
	// Elements are sorted small to large, then rebuilt as the collection kind read above.
	array.sort();

	resultGraph = array.returnGraph(baseType);

	return resultGraph;

    }
}
