/*
 * Builds the default table of query functions: the constructor registers one instance of each
 * built-in operator or function under the string name that queries use for it, then adds the date,
 * type-conversion and string tables. All registration runs inside one try block. If any call
 * throws ParseException, the trace is printed and every registration after that call is skipped.
 * The constructor still returns normally, leaving a partly filled table.
 */
package uk.ac.evmerel.dcs.automed.qproc;

import uk.ac.evmerel.dcs.automed.qproc.functions.Choose;
import uk.ac.evmerel.dcs.automed.qproc.functions.Id;
import uk.ac.evmerel.dcs.automed.qproc.functions.LoadFromFile;
import uk.ac.evmerel.dcs.automed.qproc.functions.PairFirst;
import uk.ac.evmerel.dcs.automed.qproc.functions.PairSecond;
import uk.ac.evmerel.dcs.automed.qproc.functions.arithmetic.Div;
import uk.ac.evmerel.dcs.automed.qproc.functions.arithmetic.Divide;
import uk.ac.evmerel.dcs.automed.qproc.functions.arithmetic.Minus;
import uk.ac.evmerel.dcs.automed.qproc.functions.arithmetic.Mod;
import uk.ac.evmerel.dcs.automed.qproc.functions.arithmetic.Multiply;
import uk.ac.evmerel.dcs.automed.qproc.functions.arithmetic.Plus;
import uk.ac.evmerel.dcs.automed.qproc.functions.collections.Append;
import uk.ac.evmerel.dcs.automed.qproc.functions.collections.Average;
import uk.ac.evmerel.dcs.automed.qproc.functions.collections.Count;
import uk.ac.evmerel.dcs.automed.qproc.functions.collections.Difference;
import uk.ac.evmerel.dcs.automed.qproc.functions.collections.Flatmap;
import uk.ac.evmerel.dcs.automed.qproc.functions.collections.Foldl;
import uk.ac.evmerel.dcs.automed.qproc.functions.collections.Foldr;
import uk.ac.evmerel.dcs.automed.qproc.functions.collections.Intersect;
import uk.ac.evmerel.dcs.automed.qproc.functions.collections.Map;
import uk.ac.evmerel.dcs.automed.qproc.functions.collections.Max;
import uk.ac.evmerel.dcs.automed.qproc.functions.collections.Member;
import uk.ac.evmerel.dcs.automed.qproc.functions.collections.Min;
import uk.ac.evmerel.dcs.automed.qproc.functions.collections.Monus;
import uk.ac.evmerel.dcs.automed.qproc.functions.collections.Single;
import uk.ac.evmerel.dcs.automed.qproc.functions.collections.SingleBag;
import uk.ac.evmerel.dcs.automed.qproc.functions.collections.SingleSet;
import uk.ac.evmerel.dcs.automed.qproc.functions.collections.Sort;
import uk.ac.evmerel.dcs.automed.qproc.functions.collections.SortDistinct;
import uk.ac.evmerel.dcs.automed.qproc.functions.collections.SubCollection;
import uk.ac.evmerel.dcs.automed.qproc.functions.collections.Sum;
import uk.ac.evmerel.dcs.automed.qproc.functions.collections.Union;
import uk.ac.evmerel.dcs.automed.qproc.functions.comparison.Equals;
import uk.ac.evmerel.dcs.automed.qproc.functions.comparison.Greater;
import uk.ac.evmerel.dcs.automed.qproc.functions.comparison.GreaterEqual;
import uk.ac.evmerel.dcs.automed.qproc.functions.comparison.Group;
import uk.ac.evmerel.dcs.automed.qproc.functions.comparison.GroupCompute;
import uk.ac.evmerel.dcs.automed.qproc.functions.comparison.Less;
import uk.ac.evmerel.dcs.automed.qproc.functions.comparison.LessEqual;
import uk.ac.evmerel.dcs.automed.qproc.functions.comparison.NotEqual;
import uk.ac.evmerel.dcs.automed.qproc.functions.date.DateFunctionTable;
import uk.ac.evmerel.dcs.automed.qproc.functions.internal.BComprehension;
import uk.ac.evmerel.dcs.automed.qproc.functions.internal.CallToWrapper;
import uk.ac.evmerel.dcs.automed.qproc.functions.internal.Comprehension;
import uk.ac.evmerel.dcs.automed.qproc.functions.internal.Let;
import uk.ac.evmerel.dcs.automed.qproc.functions.internal.Range;
import uk.ac.evmerel.dcs.automed.qproc.functions.internal.SComprehension;
import uk.ac.evmerel.dcs.automed.qproc.functions.logical.And;
import uk.ac.evmerel.dcs.automed.qproc.functions.logical.If;
import uk.ac.evmerel.dcs.automed.qproc.functions.logical.Not;
import uk.ac.evmerel.dcs.automed.qproc.functions.logical.Or;
import uk.ac.evmerel.dcs.automed.qproc.functions.string.StringFunctionTable;
import uk.ac.evmerel.dcs.automed.qproc.functions.typeConversion.TypeConversionFunctionTable;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.ic.doc.automed.qproc.functions.internal.Call2Wrapper;

/**
 * StandardFunctionTable - A repository of scheme functions in AutoMed's IQL implementation
 */
public class StandardFunctionTable extends FunctionTable {

	/**
	 * Registration order only matters where a name is added twice, as load, $wrapper and choose
	 * are below. It also fixes which names exist if a ParseException cuts the sequence short.
	 */
	public StandardFunctionTable() {
		try{
			// Arithmetic
			addFunction("(+)", new Plus());
			addFunction("(-)", new Minus());
			addFunction("(*)", new Multiply());
			addFunction("(/)", new Divide());
			addFunction("(div)", new Div());
			addFunction("(mod)", new Mod());
			
			// Comparison
			addFunction("(=)", new Equals());
			addFunction("(<>)", new NotEqual());
			addFunction("(>)", new Greater());
			addFunction("(<)", new Less());
			addFunction("(>=)", new GreaterEqual());
			addFunction("(<=)", new LessEqual());
			
			// Collection Operators
			addFunction("(++)", new Append());
			addFunction("(--)", new Monus());
			addFunction("sort", new Sort());
			// The query name "distinct" is bound to SortDistinct, so the registered name and the
			// implementing class differ here.
			addFunction("distinct", new SortDistinct());
			addFunction("group", new Group());
			addFunction("gc", new GroupCompute());
			addFunction("union", new Union());
			addFunction("sub", new SubCollection());
			addFunction("intersect", new Intersect());
			addFunction("difference", new Difference());
	
			// Aggregation Functions.
			addFunction("max", new Max());
			addFunction("min", new Min());
			addFunction("count", new Count());
			addFunction("sum", new Sum());
			addFunction("avg", new Average());
	
			// Boolean Functions
			addFunction("if", new If());
			addFunction("not", new Not());
			addFunction("member", new Member());
			addFunction("(and)", new And());
			addFunction("(or)", new Or());
	
			// Type Conversion
			addFunction("single", new Single());
			addFunction("singleBag", new SingleBag());
			addFunction("singleSet", new SingleSet());
			
			// Functional Operators
			// note fold is defined as foldl
			addFunction("map", new Map());
			addFunction("flatmap", new Flatmap());
			// Let, LComp, BComp, SComp and Range use capitalised names and classes from the
			// internal package, which keeps them apart from the lowercase names above.
			addFunction("Let", new Let());
			addFunction("LComp", new Comprehension());
			addFunction("BComp", new BComprehension());
			addFunction("SComp", new SComprehension());
			addFunction("Range", new Range());
			addFunction("first", new PairFirst());
			addFunction("second", new PairSecond());
			addFunction("load", new LoadFromFile());
			addFunction("$wrapper", new CallToWrapper());
			addFunction("choose", new Choose());
		
			// later registrations under the same names replace the ones above
			addFunction("load", new LoadFromFile());
			// The "$wrapper" binding that ends up in effect is Call2Wrapper, imported from the
			// other package, not the CallToWrapper registered in the earlier block.
			addFunction("$wrapper", new Call2Wrapper());
			addFunction("choose", new Choose());
				
				
			// "fold" and "foldl" each get their own Foldl instance rather than sharing one, while
			// "foldr" gets Foldr.
			addFunction("fold", new Foldl());
			addFunction("foldl", new Foldl());
			addFunction("foldr", new Foldr());
			
			// The query name "ident" is bound to Id.
			addFunction("ident", new Id());
			
			// Sub-tables are added last, after every single registration, in date,
			// type-conversion, string order.
			addFunctionTable(new DateFunctionTable());
			addFunctionTable(new TypeConversionFunctionTable());
			addFunctionTable(new StringFunctionTable());
		}
		catch(ParseException e) {
			// The exception is printed, not rethrown, so callers get a table holding every name
			// registered before the failing call.
			e.printStackTrace();
		}
	}

}
