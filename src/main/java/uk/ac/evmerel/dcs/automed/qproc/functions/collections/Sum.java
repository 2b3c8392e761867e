package uk.ac.evmerel.dcs.automed.qproc.functions.collections;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.BuiltInFunction;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * The sum function for Collections. Sum is a polymorphic function with
 * different types as shown in the constructor. For collections of integers
 * the result is an integer as well.
 * 
 **/

public class Sum extends BuiltInFunction {

	public Sum() throws ParseException {

		arity = 1;

		typeList.add(new ASG("(List Integer) -> Integer"));
		typeList.add(new ASG("(List Float) -> Float"));
		typeList.add(new ASG("(Bag Integer) -> Integer"));
		typeList.add(new ASG("(Bag Float) -> Float"));
		typeList.add(new ASG("(Set Integer) -> Integer"));
		typeList.add(new ASG("(Set Float) -> Float"));
	}

	@Override
	public Cell perform(Cell[] args, Evaluator eve) throws TypeException,
			QProcException {

		eve.evaluate(args[0]);
		// Other cases: Any, Null
		if (args[0].isConstructor("Null") || args[0].isConstructor("Any"))
			return new Cell("Null");

		// Integers are also summed exactly in an int, which is the result when all are integers.
		float result = 0;
		int intResult = 0;
		boolean allIntegers = true;
		// An empty collection or Void skips the loop and returns integer 0.
		Cell cp = args[0];

		// tag 11 is an integer cell, tag 12 a float cell
		while (!cp.isConstructor()) {
			if (cp.l().r().tag() == 11) {
				// add the value
				result += cp.l().r().getInt();
				intResult += cp.l().r().getInt();
			} else if (cp.l().r().tag() == 12) {
				// a float makes the result a float
				result += cp.l().r().getFloat();
				// One float anywhere makes the result a Float: [1, 2.5] gives 3.5. Any other
				// element tag raises an error.
				allIntegers = false;
			} else 
				throw new QProcException("Unexpected input.");
			
			cp = cp.r();
		}

		if (allIntegers)
			return new Cell(11, intResult);
		else
			return new Cell(12, result);
	}

}
