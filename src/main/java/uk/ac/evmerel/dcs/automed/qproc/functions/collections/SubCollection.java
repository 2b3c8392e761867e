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
 * Subcollection is a polymorphic function with three different types as shown
 * in the constructor. Subcollection returns true, if the first collection is a subset of the second
 * collection.
 * 
 **/

public class SubCollection extends BuiltInFunction {

    public SubCollection() throws ParseException {

	arity = 2;

	typeList.add(new ASG("(List a) -> (List a) -> Boolean"));
	typeList.add(new ASG("(Bag a) -> (Bag a) -> Boolean"));
	typeList.add(new ASG("(Set a) -> (Set a) -> Boolean"));
    }

    @Override
    public Cell perform(Cell[] args, Evaluator eve) throws TypeException,
	    QProcException {

	// Only the outer form of each argument is reduced. Void, Null or Any on either side gives
	// Null, not a Boolean.
	eve.weakHeadNF(args[0]);
	eve.weakHeadNF(args[1]);
	// Other cases: Any, Void, Null
	if (args[0].isConstructor("Void") || args[0].isConstructor("Null")
		|| args[0].isConstructor("Any") || args[1].isConstructor("Void")
		|| args[1].isConstructor("Null")
		|| args[1].isConstructor("Any"))
	    return new Cell("Null");

	// monus = setDifference
	ModifiedArray mArray1 = new ModifiedArray(args[0]);
	ModifiedArray mArray2 = new ModifiedArray(args[1]);

	// The first is contained in the second exactly when nothing remains after removing the
	// second's elements. For example, [1,2] against [2,3,1] leaves [] and gives True.
	int size = mArray1.monus(mArray2).size();

	// tag 6 marks a boolean cell
	if (size == 0)
	    return new Cell(6, "True");

	return new Cell(6, "False");
    }
}
