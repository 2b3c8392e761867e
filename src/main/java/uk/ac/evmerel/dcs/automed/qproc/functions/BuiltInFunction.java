package uk.ac.evmerel.dcs.automed.qproc.functions;

import java.util.ArrayList;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * A built-in IQL function. A subclass sets its arity and the IQL types it takes in its
 * constructor, e.g. <code>typeList.add(new ASG("a -&gt; a -&gt; Boolean"))</code>.
 */
public abstract class BuiltInFunction {

	/** The number of arguments perform takes. */
	protected int arity;

	/** The types of the function, as ASGs of IQL type expressions. */
	protected ArrayList typeList = new ArrayList();

	/**
	 * ParseException is declared because subclass constructors parse their type strings with new
	 * ASG.
	 */
	public BuiltInFunction() throws ParseException {
	}

	/**
	 * The evaluator reduces an application only once it has at least this many arguments. With
	 * fewer, the application stays a value.
	 */
	public int getArity() {
		return arity;
	}

	/**
	 * Applies the function. The arguments come unevaluated, in a fresh array: the function
	 * evaluates what it needs with e.weakHeadNF or e.evaluate, which work in place. The result
	 * replaces the application in the graph.
	 *
	 * @throws TypeException if an argument has a type the function does not take.
	 */
	public abstract Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException;
}
