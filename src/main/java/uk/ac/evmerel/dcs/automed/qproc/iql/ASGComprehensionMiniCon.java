package uk.ac.evmerel.dcs.automed.qproc.iql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.ic.doc.automed.wrappers.AutoMedFloat;
import uk.ac.ic.doc.automed.wrappers.AutoMedQueryToken;
import uk.ac.ic.doc.automed.wrappers.AutoMedString;
import uk.ac.ic.doc.automed.wrappers.AutoMedType;
import uk.ac.ic.doc.automed.wrappers.SQLQuery;
import uk.ac.ic.doc.belvirix.qproc.QueryFunction;
import uk.ac.ic.doc.belvirix.qproc.QuerySubGoal;
import uk.ac.ic.doc.belvirix.qproc.QueryVariable;

/**
 * The analysis view of a conjunctive comprehension, as the MiniCon rewriters
 * use it: <code>[h | p1 &lt;- s1; ...; pn &lt;- sn; c1; ...; cm]</code>, where
 * each generator ranges over a scheme si with a pattern pi of variables and
 * constants, and each condition ci compares a variable with a constant.
 * <p>
 * Each generator gives a {@link QuerySubGoal}, each variable of the patterns a
 * {@link QueryVariable}, and each condition a {@link QueryFunction} bound to its
 * variable. A constant in a pattern is taken as a variable named by the constant
 * and bound to an equality with it.
 */
public class ASGComprehensionMiniCon extends ASGComprehension
{
	/** The IQL comparison functions and the operators they stand for. */
	private static final String[] COMPARISONS = {"(=)", "(<>)", "(<)", "(>)", "(<=)", "(>=)"};
	/**
	 * OPERATORS and SWAPPED are aligned index by index with COMPARISONS, so all three must keep
	 * the same order.
	 */
	private static final AutoMedQueryToken[] OPERATORS = {SQLQuery.EQUAL, SQLQuery.NOTEQUAL,
			SQLQuery.LESSTHAN, SQLQuery.GREATERTHAN, SQLQuery.LESSTHANEQUAL, SQLQuery.GREATERTHANEQUAL};
	/** The operators with their operands swapped: <code>c &lt; x</code> is <code>x &gt; c</code>. */
	private static final AutoMedQueryToken[] SWAPPED = {SQLQuery.EQUAL, SQLQuery.NOTEQUAL,
			SQLQuery.GREATERTHAN, SQLQuery.LESSTHAN, SQLQuery.GREATERTHANEQUAL, SQLQuery.LESSTHANEQUAL};

	private Cell root;
	private boolean analysed;
	/**
	 * Insertion order is kept, so variables come back in order of first occurrence.
	 */
	private Map variables = new LinkedHashMap();
	private LinkedList subGoals = new LinkedList();
	private LinkedList functions = new LinkedList();

	protected ASGComprehensionMiniCon(Cell root)
	{
		super(root);
		this.root = root;
	}

	/**
	 * @return the analysis of the comprehension whose top cell is root; a root that is
	 *         no comprehension is reported by getQueryVariables().
	 */
	public static ASGComprehension getInstance(Cell root)
	{
		// Unlike ASGComprehension.getInstance, this always returns an instance, even when root is
		// no comprehension.
		return new ASGComprehensionMiniCon(root);
	}

	/**
	 * Analyses the comprehension, once.
	 *
	 * @return the variables of the patterns by name, in order of first occurrence.
	 * @throws QProcException if the root is not a conjunctive comprehension over schemes.
	 */
	public Map getQueryVariables() throws QProcException
	{
		if(!analysed)
		{
			// The flag is set before analysis. After a failure, later calls return the partly
			// filled results and do not analyse again.
			analysed = true;
			analyse();
		}
		return variables;
	}

	/**
	 * @return the subgoals, one per generator in query order, as found by
	 *         getQueryVariables().
	 */
	public LinkedList getQuerySubGoals()
	{
		return subGoals;
	}

	/**
	 * @return the functions, one per condition in query order, as found by
	 *         getQueryVariables().
	 */
	public LinkedList getQueryFunctions()
	{
		return functions;
	}

	private void analyse() throws QProcException
	{
		if(!root.representsComprehension())
			throw new QProcException("Not a comprehension: " + root);
		List conditions = new ArrayList();
		// Conditions are held back until every generator is read, so a condition may name a
		// variable bound by a later generator.
		for(Cell c = root; c.representsComprehension(); c = c.r())
		{
			Cell qualifier = c.l().r();
			if(qualifier.representsGenerator())
				addSubGoal(qualifier.l().r(), qualifier.r());
			else
				conditions.add(qualifier);
		}
		for(Iterator it = conditions.iterator(); it.hasNext();)
			addFunction((Cell) it.next());
	}

	private void addSubGoal(Cell pattern, Cell source) throws QProcException
	{
		if(!source.isScheme())
			throw new QProcException("Generator over " + source + " instead of a scheme");
		SchemeInfo si = (SchemeInfo) source.data();
		QuerySubGoal subGoal = new QuerySubGoal(si.getSchemaName(), si.getScheme());
		// A tuple pattern gives one atom per component; any other pattern is a single atom.
		List atoms = pattern.representsTuple() > 0 ? ASG.fromASGTuple(pattern) : Collections.singletonList(pattern);
		for(Iterator it = atoms.iterator(); it.hasNext();)
		{
			Cell atom = (Cell) it.next();
			if(!atom.isVariable() && !atom.isConstant())
				throw new QProcException("IQL " + atom.tag() + ", value " + atom.text()
						+ " appears where variable or constant required");
			// A name already seen reuses its QueryVariable, so subgoals that share a variable
			// share one object. A repeated constant gets its equality only once.
			QueryVariable var = (QueryVariable) variables.get(atom.text());
			if(var == null)
			{
				var = new QueryVariable(atom.text());
				variables.put(atom.text(), var);
				if(atom.isConstant())
					new QueryFunction(SQLQuery.EQUAL, var, value(atom));
			}
			subGoal.addVariable(var);
		}
		subGoals.add(subGoal);
	}

	private void addFunction(Cell condition) throws QProcException
	{
		int op = comparison(condition);
		// A comparison has the shape ((op) a) b, so the left operand sits at l().r(). It is read
		// only when a comparison was found.
		Cell left = op < 0 ? null : condition.l().r();
		Cell right = condition.r();
		// A constant on the left takes the swapped operator: 3 < x becomes x > 3.
		if(op >= 0 && left.isVariable() && right.isConstant())
			functions.add(new QueryFunction(OPERATORS[op], variable(left), value(right)));
		else if(op >= 0 && left.isConstant() && right.isVariable())
			functions.add(new QueryFunction(SWAPPED[op], variable(right), value(left)));
		else
			throw new QProcException("Condition " + condition + " does not compare a variable with a constant");
	}

	private QueryVariable variable(Cell c) throws QProcException
	{
		QueryVariable var = (QueryVariable) variables.get(c.text());
		if(var == null)
			throw new QProcException("Variable " + c.text() + " is not bound by a generator");
		return var;
	}

	/**
	 * @return the index in COMPARISONS of the comparison c applies, -1 if it applies none.
	 */
	private static int comparison(Cell c)
	{
		for(int i = 0; i < COMPARISONS.length; i++)
			if(c.representsFunction(COMPARISONS[i], 2))
				return i;
		return -1;
	}

	/**
	 * @return the value of a constant: numbers as AutoMedFloat, strings without their
	 *         quotes as AutoMedString.
	 */
	private static AutoMedType value(Cell constant)
	{
		// Every number becomes an AutoMedFloat, whole ones too. A quoted literal loses its first
		// and last character.
		String literal = constant.text();
		if(constant.isNumberType())
			return new AutoMedFloat(literal);
		if(literal.charAt(0) == '\'' || literal.charAt(0) == '"')
			return new AutoMedString(literal.substring(1, literal.length() - 1));
		return new AutoMedString(literal);
	}

	/**
	 * Replaces, in place, the conditions of a comprehension that compare a variable with a
	 * constant by conditions made from the given functions. The new conditions stand where
	 * the first replaced one stood, or after the last qualifier if there was none.
	 *
	 * @param query the comprehension.
	 * @param var the variable whose conditions are replaced.
	 * @param functions the QueryFunctions that become the new conditions.
	 */
	public static void replaceFunctions(ASG query, QueryVariable var, List functions)
	{
		Cell root = query.root();
		if(!root.representsComprehension())
			return;
		// The new cons cells use the comprehension's own cons name, so its collection kind is
		// kept.
		String comp = root.l().l().text();
		List qualifiers = new ArrayList();
		Cell c = root;
		for(; c.representsComprehension(); c = c.r())
			qualifiers.add(c.l().r());
		int at = -1;
		// Working backwards keeps the indexes of unvisited qualifiers valid, and leaves at at the
		// first removed position. Example: [g1, c1, g2, c2] with c1 and c2 matching gives [g1, f1,
		// f2, g2].
		for(int i = qualifiers.size() - 1; i >= 0; i--)
		{
			if(comparesVariable((Cell) qualifiers.get(i), var.getName()))
			{
				qualifiers.remove(i);
				at = i;
			}
		}
		// With nothing removed, the new conditions go after the last qualifier.
		if(at < 0)
			at = qualifiers.size();
		for(Iterator it = functions.iterator(); it.hasNext();)
			qualifiers.add(at++, condition((QueryFunction) it.next()));
		// The loop above left c at the head, so the chain is rebuilt from the last qualifier back
		// onto the original head cell.
		for(int i = qualifiers.size() - 1; i >= 0; i--)
			c = new Cell(new Cell(new Cell(Cell.SPECIAL, comp), qualifiers.get(i)), c);
		// Overwrites the root cell in place, so holders of query or its root see the new
		// comprehension.
		root.mimicThisCell(c);
	}

	private static boolean comparesVariable(Cell condition, String name)
	{
		if(comparison(condition) < 0)
			return false;
		Cell left = condition.l().r();
		Cell right = condition.r();
		return (left.isVariable() && name.equals(left.text()) && right.isConstant())
				|| (right.isVariable() && name.equals(right.text()) && left.isConstant());
	}

	/**
	 * @return the condition <code>(op) x c</code> of a function.
	 */
	private static Cell condition(QueryFunction f)
	{
		int op = 0;
		// Operators are found by equals on OPERATORS; any operator not listed there throws
		// IllegalArgumentException.
		while(op < OPERATORS.length && !OPERATORS[op].equals(f.getOperator()))
			op++;
		if(op == OPERATORS.length)
			throw new IllegalArgumentException("No IQL comparison for operator " + f.getOperator());
		return new Cell(new Cell(new Cell(Cell.FUNCTION, COMPARISONS[op]),
				new Cell(Cell.VARIABLE, f.getVariable().getName())), constant(f.getExpression()));
	}

	/**
	 * @return the IQL constant of a value: an integer or float for a number, else the
	 *         string constant the value's text is.
	 */
	private static Cell constant(AutoMedType value)
	{
		// A non-numeric value becomes a STRING cell holding its toString() text; no quotes are
		// added here.
		if(!value.isNumeric())
			return new Cell(Cell.STRING, value.toString());
		double d = value.doubleValue();
		// Whole numbers within int range become INTEGER cells: 3.0 gives 3, while 2.5 and 3e10
		// stay FLOAT.
		if(d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE)
			return new Cell(Cell.INTEGER, (int) d);
		return new Cell(Cell.FLOAT, d);
	}
}
