package uk.ac.evmerel.dcs.automed.qproc.functions.arithmetic;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.BuiltInFunction;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * A binary arithmetic operator on Integer (tag 11) and Float (tag 12) values: two Integers give
 * an Integer, a Float on either side a Float. Null, Void or Any on either side gives Null.
 */
abstract class Arithmetic extends BuiltInFunction {

	private final String name;

	Arithmetic(String name) throws ParseException {
		this.name = name;
		arity = 2;
		typeList.add(new ASG("Integer -> Integer -> Integer"));
		typeList.add(new ASG("Float -> Float -> Float"));
	}

	public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
		// Both arguments are reduced to head form before their constructors and tags are read.
		e.weakHeadNF(args[0]);
		e.weakHeadNF(args[1]);
		// Null, Void and Any are checked before the number check, so they give Null instead of
		// raising a TypeException.
		for (int i = 0; i < 2; i++)
			if (args[i].isConstructor("Null") || args[i].isConstructor("Void") || args[i].isConstructor("Any"))
				return new Cell(Cell.CONSTRUCTOR, "Null");
		for (int i = 0; i < 2; i++)
			if (!args[i].isNumberType())
				throw new TypeException("Function " + name + " cannot be applied to " + new ASG(args[i]));
		// Only two Integers stay Integer. A mix goes through floats on doubles, so 1 + 2.5 gives
		// 3.5.
		if (args[0].isInteger() && args[1].isInteger())
			return ints(args[0].getInt(), args[1].getInt());
		// Both sides passed isNumberType above, so their data() is read as a Number.
		return new Cell(Cell.FLOAT, floats(((Number) args[0].data()).doubleValue(), ((Number) args[1].data()).doubleValue()));
	}

	/** The operator on two Integers. */
	abstract Cell ints(int a, int b) throws QProcException;

	/** The operator on two numbers of which one is a Float. */
	abstract double floats(double a, double b) throws QProcException;

	static Cell integer(int i) {
		return new Cell(Cell.INTEGER, i);
	}

	/**
	 * This is the shared zero check of the dividing operators. b == 0 also holds for -0.0.
	 */
	static void divisor(double b) throws QProcException {
		if (b == 0)
			throw new QProcException("Division by zero");
	}
}
