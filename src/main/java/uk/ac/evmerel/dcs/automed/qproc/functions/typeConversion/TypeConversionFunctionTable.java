/*
 * Registers three one-argument conversions that all use the Conversion class, each choosing its
 * behaviour by the name it was built with. Each reduces its argument to weak head normal form
 * before looking at it. toString gives text, while toInteger and toFloat read numbers directly and
 * parse strings.
 */
package uk.ac.evmerel.dcs.automed.qproc.functions.typeConversion;

import uk.ac.evmerel.dcs.automed.qproc.FunctionTable;
import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.BuiltInFunction;
import uk.ac.evmerel.dcs.automed.qproc.functions.string.StringFunctionTable;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * Conversions between numbers and strings: <code>toString x</code> gives the text of a number
 * as a string, <code>toInteger s</code> and <code>toFloat s</code> read a string (or convert a
 * number) as an Integer or Float.
 */
public class TypeConversionFunctionTable extends FunctionTable {

	public TypeConversionFunctionTable() throws ParseException {
		addFunction("toString", new Conversion("toString", "a -> String"));
		addFunction("toInteger", new Conversion("toInteger", "a -> Integer"));
		addFunction("toFloat", new Conversion("toFloat", "a -> Float"));
	}

	private static class Conversion extends BuiltInFunction {
		private final String name;

		Conversion(String name, String type) throws ParseException {
			this.name = name;
			arity = 1;
			typeList.add(new ASG(type));
		}

		public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
			e.weakHeadNF(args[0]);
			Cell c = args[0];
			if (name.equals("toString"))
				return c.isString() ? c : StringFunctionTable.string(c.isConstant() ? c.text() : new ASG(c).toString());
			try {
				// Integers and Floats both go through doubleValue. A string is trimmed and then
				// parsed, so ' 3.7 ' reads as 3.7, while a non-string, non-number fails in text.
				double d = c.isNumberType() ? ((Number) c.data()).doubleValue()
						: Double.parseDouble(StringFunctionTable.text(c, name, e).trim());
				// The int cast truncates toward zero: '3.7' gives 3 and '-3.7' gives -3. Any name
				// other than toInteger builds a Float.
				return name.equals("toInteger") ? new Cell(Cell.INTEGER, (int) d) : new Cell(Cell.FLOAT, d);
			} catch (NumberFormatException ex) {
				throw new TypeException("Function " + name + " cannot read a number from " + new ASG(c));
			}
		}
	}
}
