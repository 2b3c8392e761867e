package uk.ac.evmerel.dcs.automed.qproc.evaluate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import uk.ac.evmerel.dcs.automed.qproc.FunctionTable;
import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.QProcLogger;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.functions.BuiltInFunction;
import uk.ac.evmerel.dcs.automed.qproc.functions.comparison.Comparisons;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.IQLUtility;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;
import uk.ac.ic.doc.automed.qproc.eval.QueryEvaluationException;
import uk.ac.ic.doc.automed.qproc.eval.QueryEvaluationProvider;

/**
 * Evaluates IQL graphs by lazy graph reduction in place: a reduced application is overwritten
 * with its result (Cell.mimicThisCell), so every reference to it sees the value and it is
 * reduced once. An application whose head names a function of the function table is reduced by
 * that function's perform, which gets the arguments unevaluated; a lambda applied to an argument
 * is reduced by matching its pattern and substituting. Constructors (Cons, TupleN, True, Void...),
 * constants, lambdas and unapplied functions are values.
 */
public class Evaluator implements QueryEvaluationProvider {

	/**
	 * The table every evaluator starts from. It is loaded by name: its $wrapper entry brings in
	 * the wrapper classes, which the evaluator itself does not need.
	 */
	static final String STANDARD_FUNCTION_TABLE = "uk.ac.evmerel.dcs.automed.qproc.StandardFunctionTable";

	protected static Logger _logger = QProcLogger.getLogger();

	protected QueryProcessorConfiguration _qpc;
	protected Map _qpCache;
	protected FunctionTable _ft;
	protected long startEval, endEval, evaluationTimeSpent;

	/** The number of applications reduced since initialisePerformanceVars. */
	protected long reductions;

	/**
	 * An evaluator with the standard function table and a default configuration.
	 */
	public Evaluator() {
		this(new QueryProcessorConfiguration());
	}

	/**
	 * An evaluator with the standard function table and the tables qpc adds to it.
	 */
	public Evaluator(QueryProcessorConfiguration qpc) {
		_ft = standardFunctionTable();
		_qpc = qpc;
		_ft.addFunctionTable(qpc.getFunctionTable());
	}

	public Evaluator(FunctionTable ft) {
		// ft is used as given, and the standard table is not added to it.
		_ft = ft;
		_qpc = new QueryProcessorConfiguration();
	}

	/**
	 * @param mode the range semantics (11, 12 or 13) under which Range is evaluated.
	 */
	public Evaluator(FunctionTable ft, int mode) {
		this(ft);
		// The mode is set on the fresh configuration that this(ft) made.
		_qpc.setRangeSemantics(mode);
	}

	private static FunctionTable standardFunctionTable() {
		try {
			// Any failure is rethrown unchecked, because the constructors that call this declare
			// no exception.
			return (FunctionTable) Class.forName(STANDARD_FUNCTION_TABLE).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create the standard function table", e);
		}
	}

	/**
	 * @return the class name, which configurations use to name the evaluator.
	 */
	public String getName() {
		return getClass().getName();
	}

	public QueryProcessorConfiguration getConfiguration() {
		return _qpc;
	}

	/**
	 * Evaluates the graph of asg in place under qpc.
	 *
	 * @param qpCache cache of the query processor, kept for the functions that use it.
	 */
	public void evaluate(ASG asg, Map qpCache, QueryProcessorConfiguration qpc) throws QueryEvaluationException {
		_qpc = qpc;
		_qpCache = qpCache;
		processConfiguration(_qpc);
		// The counters are reset on every call, so reductions and the times describe this
		// evaluation only.
		initialisePerformanceVars();
		startEval = System.currentTimeMillis();
		try {
			// Range simplification runs only under RANGE semantics, and always before any
			// reduction.
			if (_qpc.getRangeSemantics() == QueryProcessorConfiguration.RANGE)
				rangeSimplifications(asg);
			evaluate(asg.root());
			_ft.reinitialise();
		} catch (OutOfMemoryError e) {
			// The out-of-memory error becomes a checked failure, and the error itself is not kept
			// as the cause.
			throw new QueryEvaluationException("Out of memory while evaluating query.");
		} catch (TypeException e) {
			throw new QueryEvaluationException("Type exception.", e);
		} catch (QProcException e) {
			throw new QueryEvaluationException("QProc exception.", e);
		}
		endEval = System.currentTimeMillis();
		evaluationTimeSpent += endEval - startEval;
		_logger.fine("Evaluation took " + (endEval - startEval) + " ms, " + reductions + " reductions.");
	}

	/**
	 * Evaluates the graph of asg in place under the current configuration.
	 */
	public void evaluate(ASG asg, Map qpCache) throws QueryEvaluationException {
		// A null cache is replaced by an empty map, so functions that read the cache never get
		// null.
		evaluate(asg, qpCache == null ? new HashMap() : qpCache, _qpc);
	}

	/**
	 * Adds the function tables of qpc to this evaluator's.
	 */
	protected void processConfiguration(QueryProcessorConfiguration qpc) {
		_ft.addFunctionTable(qpc.getFunctionTable());
	}

	protected void initialisePerformanceVars() {
		startEval = 0;
		endEval = 0;
		evaluationTimeSpent = 0;
		reductions = 0;
	}

	protected void rangeSimplifications(ASG asg) throws QProcException {
		IQLUtility.simplifyRange(asg.root());
	}

	/**
	 * Reduces c in place to a value whose parts are values too: the elements of a collection, the
	 * components of a tuple, the bounds of a range.
	 */
	public void evaluate(Cell c) throws TypeException, QProcException {
		// the tail of a collection is followed in the loop, not by recursion
		while (c.getEvaluationState() != Cell.EVALUATED) {
			// For example, Cons a (Cons b Nil) is reduced to WHNF, then a is evaluated, then c
			// moves on to Cons b Nil. A tuple's last component is reached the same way.
			weakHeadNF(c);
			if (!c.isApply()) {
				c.setEvaluationState(Cell.EVALUATED);
				return;
			}
			// c is marked before its parts are evaluated, so a part that refers back to c is not
			// evaluated again.
			c.setEvaluationState(Cell.EVALUATED);
			for (Cell s = c.l(); s.isApply(); s = s.l())
				evaluate(s.r());
			c = c.r();
		}
	}

	/**
	 * Reduces c in place until it is no longer an application that can be reduced at its head:
	 * a constructor application such as <code>Cons a rest</code>, a constant, a lambda, or a
	 * function applied to fewer arguments than it takes.
	 */
	public void weakHeadNF(Cell c) throws TypeException, QProcException {
		// A cell already in WHNF or EVALUATED returns at once.
		while (c.getEvaluationState() == Cell.NOT_EVALUATED) {
			if (!c.isApply()) {
				c.setEvaluationState(Cell.WHNF);
				return;
			}
			List spine = new ArrayList(); // spine.get(i) applies the head to i+1 arguments
			Cell head = c;
			// For ((f x) y), the spine is [(f x), ((f x) y)] and the head is f.
			while (head.isApply()) {
				spine.add(0, head);
				head = head.l();
			}
			if (head.isLambda()) {
				// A lambda takes one argument. Only the innermost application is reduced, and the
				// loop then goes on with the outer ones.
				Cell redex = (Cell) spine.get(0);
				Map bindings = new HashMap();
				if (!match(head.l(), redex.r(), bindings))
					throw new QProcException("Argument does not match the lambda's pattern " + new ASG(head.l()) + ": "
							+ new ASG(redex.r()));
				reduced(redex, instantiate(head.r(), bindings));
				continue;
			}
			// Constants and schemes are never looked up as functions, even when their text equals
			// a function's name.
			BuiltInFunction f = head.isConstant() || head.isScheme() ? null : _ft.getFunction(head.text());
			if (f == null) {
				if (head.isFunction())
					throw new QProcException("Unknown function " + head.text());
				c.setEvaluationState(Cell.WHNF); // a constructor, or an unknown name, applied
				return;
			}
			int n = f.getArity();
			if (spine.size() < n) {
				c.setEvaluationState(Cell.WHNF);
				return;
			}
			// Only n arguments are used. For f of arity 2 applied to x y z, the redex is ((f x)
			// y), and the next pass applies its result to z.
			Cell redex = (Cell) spine.get(n - 1);
			Cell[] args = new Cell[n];
			Cell s = redex;
			// args is filled from the right while walking down the spine, so args[0] is the first
			// argument.
			for (int i = n - 1; i >= 0; i--, s = s.l())
				args[i] = s.r();
			reduced(redex, f.perform(args, this));
		}
	}

	private void reduced(Cell redex, Cell result) {
		reductions++;
		// The redex is overwritten, so every cell that refers to it shares the result.
		redex.mimicThisCell(result);
	}

	/**
	 * Matches a pattern against a value and adds the bindings of its variables: a variable
	 * matches anything (a variable bound earlier in the same match only an equal value), a tuple
	 * pattern a tuple of the same size whose components match, and a constant or constructor an
	 * equal value. The value is reduced as far as the pattern needs.
	 *
	 * @return whether the value matches.
	 */
	public boolean match(Cell pattern, Cell value, Map bindings) throws TypeException, QProcException {
		if (pattern.isVarOrSysVar()) {
			Cell bound = (Cell) bindings.get(pattern.text());
			// The first occurrence binds without evaluating, which keeps the argument lazy. A
			// repeat forces both values to compare them.
			if (bound == null) {
				bindings.put(pattern.text(), value);
				return true;
			}
			evaluate(bound);
			evaluate(value);
			return Comparisons.compareNodes(bound, value) == 0;
		}
		int n = pattern.representsTuple();
		if (n > 0) {
			// A tuple needs only its head form to show its constructor and size.
			weakHeadNF(value);
			if (value.representsTuple() != n)
				return false;
			// Both spines are walked in step, so the components are matched from the last to the
			// first.
			for (Cell p = pattern, v = value; p.isApply(); p = p.l(), v = v.l())
				if (!match(p.r(), v.r(), bindings))
					return false;
			return true;
		}
		evaluate(value);
		// Applications, lambdas, and a constant against a non-constant are compared as whole ASGs.
		// compareNodes is used only for two leaves of the same kind.
		if (pattern.isApply() || value.isApply() || pattern.isLambda() || value.isLambda()
				|| pattern.isConstant() != value.isConstant())
			return new ASG(pattern).equals(new ASG(value));
		return Comparisons.compareNodes(pattern, value) == 0;
	}

	/**
	 * @return a copy of body in which the variables named in bindings are replaced by the cells
	 *         bound to them (shared, not copied). Variables that a lambda, generator or let
	 *         inside body binds again are left alone in their scope.
	 */
	public Cell instantiate(Cell body, Map bindings) {
		// With nothing to substitute, the body is only copied. This also ends the recursion once
		// every variable is shadowed.
		if (bindings.isEmpty())
			return body.copyOfGraph();
		if (body.isVarOrSysVar()) {
			Cell bound = (Cell) bindings.get(body.text());
			// An unbound variable gets a fresh cell with the same tag and text.
			return bound != null ? bound : new Cell(body.tag(), body.text());
		}
		if (body.isLambda())
			return new Cell(Cell.LAMBDA, body.l().copyOfGraph(), instantiate(body.r(), without(bindings, body.l())));
		if (!body.isApply())
			return body.copyOfGraph();
		// The generator's source sees the outer bindings. The rest of the comprehension sees them
		// without the generator pattern's variables.
		if (body.representsComprehension() && body.l().r().representsGenerator()) {
			Cell gen = body.l().r();
			Cell newGen = new Cell(new Cell(gen.l().l().copyOfGraph(), gen.l().r().copyOfGraph()),
					instantiate(gen.r(), bindings));
			return marked(body, new Cell(new Cell(body.l().l().copyOfGraph(), newGen), instantiate(body.r(), without(bindings, gen.l().r()))));
		}
		// The bound expression sees the outer bindings. The let body sees them without the let's
		// variables.
		if (body.representsLet()) {
			Cell let = body.l();
			return new Cell(new Cell(let.l().copyOfGraph(), instantiate(let.r(), bindings)),
					instantiate(body.r(), without(bindings, let.l().r())));
		}
		return marked(body, new Cell(instantiate(body.l(), bindings), instantiate(body.r(), bindings)));
	}

	/**
	 * @return copy, marked as a comprehension head where body is one.
	 */
	private static Cell marked(Cell body, Cell copy) {
		// A new Cell does not carry the comprehension-head flag, so it is copied here.
		copy.setCompHead(body.isCompHead());
		return copy;
	}

	/**
	 * @return bindings without the variables of pattern.
	 */
	private static Map without(Map bindings, Cell pattern) {
		// A copy is made, so the caller's bindings still hold for the sibling parts.
		Map m = new HashMap(bindings);
		removeVariables(m, pattern);
		return m;
	}

	private static void removeVariables(Map m, Cell pattern) {
		if (pattern == null)
			return;
		if (pattern.isVarOrSysVar())
			m.remove(pattern.text());
		removeVariables(m, pattern.l());
		removeVariables(m, pattern.r());
	}
}
