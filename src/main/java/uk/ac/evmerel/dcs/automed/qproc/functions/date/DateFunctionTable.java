package uk.ac.evmerel.dcs.automed.qproc.functions.date;

import java.text.DateFormatSymbols;
import java.util.Locale;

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
 * The date functions: <code>getMonth m</code> turns the English name of a month, whole or its
 * first three letters in any case ('MAR', 'March'), into its two-digit number ('03'), as dates
 * written like '12-MAR-05' are rewritten to '12-03-05'.
 */
public class DateFunctionTable extends FunctionTable {

	public DateFunctionTable() throws ParseException {
		addFunction("getMonth", new GetMonth());
	}

	private static class GetMonth extends BuiltInFunction {
		GetMonth() throws ParseException {
			arity = 1;
			typeList.add(new ASG("String -> String"));
		}

		public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
			String m = StringFunctionTable.text(args[0], "getMonth", e).trim();
			// Month names are taken in English whatever the default locale. The loop stops at 12
			// because getMonths also has a thirteenth entry.
			String[] names = DateFormatSymbols.getInstance(Locale.ENGLISH).getMonths();
			for (int i = 0; i < 12; i++)
				if (m.length() >= 3 && names[i].toLowerCase().startsWith(m.toLowerCase()))
					return StringFunctionTable.string((i < 9 ? "0" : "") + (i + 1));
			throw new TypeException("Function getMonth takes the name of a month, not " + new ASG(args[0]));
		}
	}
}
