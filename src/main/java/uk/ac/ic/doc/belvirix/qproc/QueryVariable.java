package uk.ac.ic.doc.belvirix.qproc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.ac.ic.doc.automed.wrappers.SQLQuery;

/**
 * Representation of a variable of a conjunctive query.
 * <p>
 * A variable occurs in the patterns of one or more subgoals, e.g. x
 * in <code>{r,x} &lt;- &lt;&lt;person,name&gt;&gt;</code>. Each occurrence
 * binds it to the scheme element at its position in the pattern: x is
 * bound to the field <code>name</code>, r to <code>person</code>.
 * The query functions that restrict the variable, e.g. <code>x &gt; 'a'</code>,
 * are bound to it as well.
 *
 * @see QuerySubGoal
 * @see QueryFunction
 */
public class QueryVariable {
	private String _name;
	private List _subGoals;
	/**
	 * This list runs in step with _subGoals: entry i of each describes the same occurrence.
	 */
	private List _positions;
	private List _functions;

	/**
	 * Creates a variable that does not occur in any subgoal yet.
	 * @param name the name of the variable
	 */
	public QueryVariable(String name) {
		_name = name;
		_subGoals = new ArrayList();
		_positions = new ArrayList();
		_functions = new ArrayList();
	}

	/**
	 * Returns the name of the variable.
	 * @return the name of the variable.
	 */
	public String getName() {
		return _name;
	}

	/**
	 * Records an occurrence of this variable in the pattern of a subgoal.
	 * @param subGoal the subgoal
	 * @param position the position of the variable in the subgoal's pattern
	 */
	void addOccurrence(QuerySubGoal subGoal, int position) {
		// Both lists are appended together so that their indices stay aligned.
		_subGoals.add(subGoal);
		_positions.add(Integer.valueOf(position));
	}

	/**
	 * Returns <code>true</code> if the variable is restricted to one value,
	 * i.e. it is bound to an equality function.
	 * @return <code>true</code> if the variable is a constant.
	 */
	public boolean isConstant() {
		for (Iterator it = _functions.iterator(); it.hasNext();) {
			// One equality function is enough, whatever other functions are bound.
			if (((QueryFunction) it.next()).getOperator().equals(SQLQuery.EQUAL))
				return true;
		}
		return false;
	}

	/**
	 * Returns <code>true</code> if the variable occurs in more than one
	 * subgoal, i.e. it joins them.
	 * @return <code>true</code> if the variable is shared by subgoals.
	 */
	public boolean isShared() {
		// Counts occurrences, not distinct subgoals, so a variable used twice in one pattern
		// counts as shared.
		return _subGoals.size() > 1;
	}

	/**
	 * Returns the subgoals the variable occurs in, one entry per occurrence.
	 * @return a list of <code>QuerySubGoal</code> objects.
	 */
	public List getSubGoals() {
		return _subGoals;
	}

	/**
	 * Returns the fields the variable is bound to, one per occurrence: the
	 * scheme element at the variable's position in the subgoal.
	 * @return a list of field names.
	 */
	public List getBoundFields() {
		List fields = new ArrayList();
		for (int i = 0; i < _subGoals.size(); i++) {
			String[] elements = ((QuerySubGoal) _subGoals.get(i)).getElements();
			int position = ((Integer) _positions.get(i)).intValue();
			// The position is clamped to the last element. {r,x} over <<person,name>> binds r to
			// person and x to name, and a third variable c would also bind to name.
			fields.add(elements[Math.min(position, elements.length - 1)]);
		}
		return fields;
	}

	/**
	 * Returns the functions restricting this variable.
	 * @return a list of <code>QueryFunction</code> objects.
	 */
	public List getBoundFunctions() {
		return _functions;
	}

	/**
	 * Binds a function restricting this variable.
	 * @param function the function
	 */
	public void addBoundFunction(QueryFunction function) {
		_functions.add(function);
	}

	/**
	 * Returns <code>true</code> if this variable can be mapped to another
	 * variable, i.e. both occur at the same position of subgoals over the
	 * same scheme.
	 * @param other the variable to compare to
	 * @return <code>true</code> if the variables are mappable.
	 */
	public boolean isMappableTo(QueryVariable other) {
		for (int i = 0; i < _subGoals.size(); i++) {
			for (int j = 0; j < other._subGoals.size(); j++) {
				// One matching pair of occurrences is enough. Subgoals are compared by scheme
				// only.
				if (_subGoals.get(i).equals(other._subGoals.get(j))
						&& _positions.get(i).equals(other._positions.get(j)))
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns <code>true</code> if the functions of this variable and those
	 * of another are mutually consistent, i.e. together they leave the
	 * variables some value.
	 * @param other the variable to check against
	 * @return <code>true</code> if the variables are consistent.
	 * @see QueryFunction#isMutuallyConsistentWith(QueryFunction)
	 */
	public boolean isConsistentWith(QueryVariable other) {
		// Every pair of functions is checked. A variable with no functions is consistent with any
		// other.
		for (Iterator it = _functions.iterator(); it.hasNext();) {
			QueryFunction f = (QueryFunction) it.next();
			for (Iterator ot = other._functions.iterator(); ot.hasNext();) {
				if (!f.isMutuallyConsistentWith((QueryFunction) ot.next()))
					return false;
			}
		}
		return true;
	}

	/**
	 * Returns the name of the variable, as it is written in IQL.
	 * @return the name of the variable.
	 */
	public String toString() {
		return _name;
	}
}
