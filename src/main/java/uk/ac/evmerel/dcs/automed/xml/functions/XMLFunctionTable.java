package uk.ac.evmerel.dcs.automed.xml.functions;

import java.util.ArrayList;

import uk.ac.evmerel.dcs.automed.qproc.FunctionTable;
import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.BuiltInFunction;
import uk.ac.evmerel.dcs.automed.qproc.functions.string.StringFunctionTable;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.SchemeInfo;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * The functions that the queries of XML restructuring use to make up element instances. An
 * instance of an element is a string '<i>cid</i>_<i>sid</i>&amp;<i>n</i>': the element's ID, the
 * schema the wrapper read it from and its number there. Instances made up for an element have no
 * schema part, '<i>cid</i>&amp;<i>n</i>', so that the same function of the same element gives
 * the same instances however often it is called.
 * <ul>
 * <li><code>generateElemUID 'cid' n</code> the instances 'cid&amp;1' ... 'cid&amp;n'; n may be a
 * collection, of whose size as many are made</li>
 * <li><code>generateNestLists xs ys</code> the pairs {x,y} of the i-th elements of xs and ys</li>
 * <li><code>skolemiseEdge es ps</code> for each pair {x,y} of es, the triple {x,p,y} with the
 * n-th instance p of ps, the one made for x: n is the number of instance x, or one more than
 * the pair before's n if x has several pairs; if ps is a scheme &lt;&lt;cid&gt;&gt; that stands
 * for no collection, p is 'cid&amp;n', the instance generateElemUID makes</li>
 * <li><code>renUID u 'cid'</code> (also <code>ren</code>) the instance u of another element
 * as an instance of element cid: 'a$1_5&amp;3' becomes 'cid_5&amp;3'</li>
 * </ul>
 */
public class XMLFunctionTable extends FunctionTable {

	public XMLFunctionTable() throws ParseException {
		addFunction("generateElemUID", new GenerateElemUID());
		addFunction("generateNestLists", new GenerateNestLists());
		addFunction("skolemiseEdge", new SkolemiseEdge());
		addFunction("renUID", new RenUID());
		// ren is a second name for renUID and gets its own function object.
		addFunction("ren", new RenUID());
	}

	/**
	 * @return the instance n of element cid that no data source holds.
	 */
	static Cell instance(String cid, int n) {
		// For example, instance("a$1", 3) is the string 'a$1&3'.
		return StringFunctionTable.string(cid + '&' + n);
	}

	/**
	 * @return the elements of the collection c, which is evaluated.
	 * @throws TypeException if c is no collection.
	 */
	static ArrayList elements(Cell c, String function, Evaluator e) throws TypeException, QProcException {
		// A Void value counts as an empty collection instead of a type error.
		e.evaluate(c);
		if (c.isConstructor("Void"))
			return new ArrayList();
		if (!c.representsCollection())
			throw new TypeException("Function " + function + " takes a collection, not " + new ASG(c));
		return ASG.fromASGCollection(c);
	}

	static Cell tuple(Cell[] components) {
		ArrayList items = new ArrayList();
		for (int i = 0; i < components.length; i++)
			items.add(components[i]);
		// Builds a tuple of the components in order, so two cells give a pair and three a triple.
		return ASG.toASGTuple(items).root();
	}

	private static class GenerateElemUID extends BuiltInFunction {
		GenerateElemUID() throws ParseException {
			arity = 2;
			typeList.add(new ASG("String -> Integer -> (List String)"));
			typeList.add(new ASG("String -> (List a) -> (List String)"));
		}

		public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
			String cid = StringFunctionTable.text(args[0], "generateElemUID", e);
			// The argument has to be in weak head normal form before isInteger can tell an integer
			// from a collection.
			e.weakHeadNF(args[1]);
			int n = args[1].isInteger() ? args[1].getInt() : elements(args[1], "generateElemUID", e).size();
			ArrayList items = new ArrayList();
			// A count of zero or less gives an empty list; n = 3 gives cid&1, cid&2 and cid&3.
			for (int i = 1; i <= n; i++)
				items.add(instance(cid, i));
			return ASG.toASGList(items).root();
		}
	}

	private static class GenerateNestLists extends BuiltInFunction {
		GenerateNestLists() throws ParseException {
			arity = 2;
			typeList.add(new ASG("(List a) -> (List b) -> (List (Product2 a b))"));
		}

		public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
			ArrayList xs = elements(args[0], "generateNestLists", e);
			ArrayList ys = elements(args[1], "generateNestLists", e);
			ArrayList pairs = new ArrayList();
			// Pairing stops at the shorter list, so 3 and 5 elements give 3 pairs and the surplus
			// is dropped.
			for (int i = 0; i < xs.size() && i < ys.size(); i++)
				pairs.add(tuple(new Cell[] {(Cell) xs.get(i), (Cell) ys.get(i)}));
			return ASG.toASGList(pairs).root();
		}
	}

	private static class SkolemiseEdge extends BuiltInFunction {
		SkolemiseEdge() throws ParseException {
			arity = 2;
			typeList.add(new ASG("(List (Product2 a b)) -> (List c) -> (List (Product3 a c b))"));
		}

		public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
			ArrayList edges = elements(args[0], "skolemiseEdge", e);
			e.weakHeadNF(args[1]);
			String cid = null;
			ArrayList ps = null;
			if (args[1].isScheme()) {
				String scheme = ((SchemeInfo) args[1].data()).getScheme();
				// The scheme text has the form '<<cid>>', so two characters are cut from each end.
				cid = scheme.substring(2, scheme.length() - 2);
			} else
				ps = elements(args[1], "skolemiseEdge", e);
			ArrayList triples = new ArrayList();
			// n carries over from edge to edge and starts at 0.
			for (int i = 0, n = 0; i < edges.size(); i++) {
				Cell edge = (Cell) edges.get(i);
				if (edge.representsTuple() != 2)
					throw new TypeException("Function skolemiseEdge takes a collection of pairs, not " + new ASG(edge));
				String x = StringFunctionTable.text(edge.l().r(), "skolemiseEdge", e);
				// n only increases. For example, sources numbered 2, 2 and 5 give n = 2, then 3,
				// then 5. If the text after the last '&' is not a plain number, parseInt throws
				// NumberFormatException.
				n = Math.max(n + 1, Integer.parseInt(x.substring(x.lastIndexOf('&') + 1)));
				// Because n never decreases, once it passes the number of given instances, all
				// remaining edges are dropped instead of raising an error.
				if (ps != null && n > ps.size())
					break;
				// ps is indexed from 0, so instance number n is at n - 1.
				Cell p = ps == null ? instance(cid, n) : (Cell) ps.get(n - 1);
				triples.add(tuple(new Cell[] {edge.l().r(), p, edge.r()}));
			}
			return ASG.toASGList(triples).root();
		}
	}

	private static class RenUID extends BuiltInFunction {
		RenUID() throws ParseException {
			arity = 2;
			typeList.add(new ASG("String -> String -> String"));
		}

		public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
			String uid = StringFunctionTable.text(args[0], "renUID", e);
			String cid = StringFunctionTable.text(args[1], "renUID", e);
			// the element ID ends at the first '_' or '&' after its '$'
			int i = uid.lastIndexOf('$') + 1;
			while (i < uid.length() && uid.charAt(i) != '_' && uid.charAt(i) != '&')
				i++;
			// For example, uid 'a$1_5&3' with cid 'b' gives 'b_5&3'. Without a '$' the scan starts
			// at index 0, and without '_' or '&' the result is cid alone.
			return StringFunctionTable.string(cid + uid.substring(i));
		}
	}
}
