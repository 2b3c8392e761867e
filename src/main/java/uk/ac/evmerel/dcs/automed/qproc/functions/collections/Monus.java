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
 * Monus returns a collection without any occurrence of the elements in the second collection.
 * Monus is a polymorphic function with three different types as shown in the constructor. If the
 * second collection is empty then the monus returns the first collection.
 * 
 **/
public class Monus extends BuiltInFunction {

    public Monus() throws ParseException {

	arity = 2;

	typeList.add(new ASG("(List a) -> (List a) -> (List a)"));
	typeList.add(new ASG("(Bag a) -> (Bag a) -> (Bag a)"));
	typeList.add(new ASG("(Set a) -> (Set a) -> (Set a)"));
    }

    /**
     * Monus removes all elements in list2 from list1.
     */
    @Override
    public Cell perform(Cell[] args, Evaluator eve) throws TypeException,
	    QProcException {

	// Both arguments are fully evaluated before their constructors are tested.
	eve.evaluate(args[0]);
	eve.evaluate(args[1]);

	// Other cases: Any, Void, Null
	if (args[0].isConstructor("Null") || args[1].isConstructor("Null"))
	    return new Cell("Null");
	// Null is tested first, so Null with Any gives Null.
	if (args[0].isConstructor("Any") || args[1].isConstructor("Any"))
	    return new Cell("Any");
	// Void on the right returns the left argument unchanged. It is checked before a Void left, so
	// Void monus Void returns Void rather than Empty.
	if (args[1].isConstructor("Void"))
	    return args[0];
	if (args[0].isConstructor("Void"))
	    return new Cell("Empty");

	ModifiedArray mArray1 = new ModifiedArray(args[0]);
	ModifiedArray mArray2 = new ModifiedArray(args[1]);

	// result stores the first collection without the elements of the second
	ModifiedArray result = mArray1.monus(mArray2);
	String baseType = ASG.getColType(args[0]);
	// A Set result is sorted again after removal.
	if (baseType.equals("Set")) {
	    result.sort();
	}
	Cell retVal = result.returnGraph(baseType);

	retVal.setEvaluationState(2);

	return retVal;
    }
}
