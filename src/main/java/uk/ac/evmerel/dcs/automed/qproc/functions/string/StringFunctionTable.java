package uk.ac.evmerel.dcs.automed.qproc.functions.string;

import uk.ac.evmerel.dcs.automed.qproc.FunctionTable;
import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.BuiltInFunction;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * The string functions. Positions count from 1, and a substring ends before its end position:
 * <ul>
 * <li><code>concat [s1, s2, ...]</code> joins a list of strings</li>
 * <li><code>substring s i j</code> the characters of s from position i to before j</li>
 * <li><code>length s</code></li>
 * <li><code>indexOf s t</code>, <code>lastIndexOf s t</code> the position of the first (last)
 * occurrence of t in s, 0 if there is none</li>
 * </ul>
 */
public class StringFunctionTable extends FunctionTable {

	public StringFunctionTable() throws ParseException {
		addFunction("concat", new StringFunction("concat", 1, "(List String) -> String"));
		addFunction("substring", new StringFunction("substring", 3, "String -> Integer -> Integer -> String"));
		addFunction("length", new StringFunction("length", 1, "String -> Integer"));
		addFunction("indexOf", new StringFunction("indexOf", 2, "String -> String -> Integer"));
		addFunction("lastIndexOf", new StringFunction("lastIndexOf", 2, "String -> String -> Integer"));
	}

	/**
	 * @return the text of the string constant c, without its quotes.
	 * @throws TypeException if c is no string.
	 */
	public static String text(Cell c, String function, Evaluator e) throws TypeException, QProcException {
		e.weakHeadNF(c);
		if (!c.isString())
			throw new TypeException("Function " + function + " takes a string, not " + new ASG(c));
		String s = c.text();
		// The first and last characters are the quotes, so the constant 'hello' gives hello.
		return s.substring(1, s.length() - 1);
	}

	/**
	 * @return the string constant of s.
	 */
	public static Cell string(String s) {
		return new Cell(Cell.STRING, "'" + s + "'");
	}

	private static int integer(Cell c, String function, Evaluator e) throws TypeException, QProcException {
		e.weakHeadNF(c);
		if (!c.isInteger())
			throw new TypeException("Function " + function + " takes an integer, not " + new ASG(c));
		return c.getInt();
	}

	/** A function of the table, told apart by its name. */
	private static class StringFunction extends BuiltInFunction {
		private final String name;

		StringFunction(String name, int arity, String type) throws ParseException {
			this.name = name;
			this.arity = arity;
			typeList.add(new ASG(type));
		}

		public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
			// concat is handled first because its one argument is a list, not a string.
			if (name.equals("concat")) {
				StringBuffer sb = new StringBuffer();
				e.evaluate(args[0]);
				if (!args[0].representsList())
					throw new TypeException("Function concat takes a list, not " + new ASG(args[0]));
				// Each element is checked as a string when reached, and a non-string element
				// throws TypeException.
				for (Cell c = args[0]; c.isApply(); c = c.r())
					sb.append(text(c.l().r(), name, e));
				return string(sb.toString());
			}
			String s = text(args[0], name, e);
			if (name.equals("length"))
				return new Cell(Cell.INTEGER, s.length());
			if (name.equals("substring")) {
				int i = integer(args[1], name, e), j = integer(args[2], name, e);
				// Positions must satisfy 1 <= i <= j <= length + 1. substring 'hello' 2 4 gives
				// 'el', and j may be 6, one past the end.
				if (i < 1 || j < i || j > s.length() + 1)
					throw new QProcException("substring " + i + " " + j + " is out of " + args[0].text());
				return string(s.substring(i - 1, j - 1));
			}
			String t = text(args[1], name, e);
			// Java's 0-based result is raised by one, so an absent t gives 0. indexOf 'hello' 'l'
			// is 3, and lastIndexOf is 4.
			return new Cell(Cell.INTEGER, (name.equals("indexOf") ? s.indexOf(t) : s.lastIndexOf(t)) + 1);
		}
	}
}
