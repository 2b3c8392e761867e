package uk.ac.evmerel.dcs.automed.qproc.functions.internal;

import java.util.HashMap;
import java.util.Map;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.BuiltInFunction;
import uk.ac.evmerel.dcs.automed.qproc.functions.ModifiedArray;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * The list comprehension <code>[h | q1; ...; qn]</code>, held as
 * <code>((LComp q1) ((LComp q2) ... h))</code>: LComp is applied to a qualifier and the rest. A
 * generator <code>p &lt;- e</code> runs the rest once for each element of e that matches p,
 * with p's variables bound to the element's parts; a filter keeps the rest only where it is
 * True. The head gives one element per run. Void and Null generators give Void and Null, Any
 * gives Any.
 */
public class Comprehension extends BuiltInFunction {

	public Comprehension() throws ParseException {
		arity = 2;
		typeList.add(new ASG("Qualifier -> a -> (List a)"));
	}

	/** The comprehension head this function is registered under. */
	protected String kind() {
		return "LComp";
	}

	/** The kind of collection the comprehension builds. */
	protected String colType() {
		return "List";
	}

	public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
		ModifiedArray result = new ModifiedArray();
		// A Void, Null or Any generator at any depth replaces the whole result, even elements
		// already collected: [x | x <- [1, 2]; y <- Void] gives Void.
		Cell special = collect(args[0], args[1], e, result);
		if (special != null)
			return special;
		return result.returnGraph(colType());
	}

	/**
	 * Adds to result the elements of the comprehension of qualifier q and rest.
	 *
	 * @return Void, Null or Any when a generator ranges over one of them, else null.
	 */
	private Cell collect(Cell q, Cell rest, Evaluator e, ModifiedArray result) throws TypeException, QProcException {
		if (!q.representsGenerator()) {
			e.weakHeadNF(q);
			if (q.isConstructor("True"))
				return more(rest, rest, e, result);
			if (q.isConstructor("False"))
				return null;
			throw new TypeException("Comprehension filter is not a Boolean: " + new ASG(q));
		}
		Cell pattern = q.l().r();
		Cell source = q.r();
		e.weakHeadNF(source);
		if (source.isConstructor("Void") || source.isConstructor("Null") || source.isConstructor("Any"))
			return source;
		if (!source.representsCollection())
			throw new TypeException("Comprehension generator does not range over a collection: " + new ASG(source));
		// Each collection cell is an application of element and tail. The walk ends at the first
		// tail that is not an application.
		for (Cell c = source; c.isApply(); c = c.r()) {
			// Fresh bindings are made for each element, so a partial match leaves nothing behind.
			Map bindings = new HashMap();
			if (e.match(pattern, c.l().r(), bindings)) {
				Cell special = more(rest, e.instantiate(rest, bindings), e, result);
				if (special != null)
					return special;
			}
			// The tail is reduced only when reached, so the loop test sees its head form.
			e.weakHeadNF(c.r());
		}
		return null;
	}

	/**
	 * Continues with the rest: more qualifiers of this comprehension, or its head. Which of the two
	 * it is follows from the rest as written, not from the value a variable head is bound to.
	 *
	 * @param bound the rest with the variables of the qualifiers so far bound.
	 */
	private Cell more(Cell rest, Cell bound, Evaluator e, ModifiedArray result) throws TypeException, QProcException {
		// A nested comprehension of another kind is an element of this one, not more qualifiers.
		if (rest.representsComprehension() && !rest.isCompHead() && kind().equals(rest.l().l().text()))
			return collect(bound.l().r(), bound.r(), e, result);
		result.add(bound);
		return null;
	}
}
