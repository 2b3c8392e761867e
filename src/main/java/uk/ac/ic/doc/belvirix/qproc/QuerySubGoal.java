package uk.ac.ic.doc.belvirix.qproc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.ac.evmerel.dcs.automed.qproc.iql.SchemeInfo;
import uk.ac.ic.doc.automed.reps.TransformationAbstraction;

/**
 * Representation of a subgoal of a conjunctive query: a generator
 * such as <code>{r,x} &lt;- &lt;&lt;person,name&gt;&gt;</code>.
 * <p>
 * The scheme <code>&lt;&lt;person,name&gt;&gt;</code> is split into its
 * elements: the first one names the scheme (the table, <code>person</code>),
 * the others are its fields (<code>name</code>). The variables of the
 * pattern are kept in pattern order.
 * <p>
 * Two subgoals are equal when they range over the same scheme of the
 * same schema, whatever their variables, so that a subgoal of a query can
 * be looked up among the subgoals of a view.
 */
public class QuerySubGoal {
	private SchemeInfo _scheme;
	private List _variables;
	private List _defQueries;

	/**
	 * Creates a subgoal over a scheme given as text, either
	 * <code>&lt;&lt;person,name&gt;&gt;</code> or qualified by its schema,
	 * <code>schema:&lt;&lt;person,name&gt;&gt;</code>.
	 * @param scheme the scheme text
	 */
	public QuerySubGoal(String scheme) {
		this(new SchemeInfo(scheme));
	}

	/**
	 * Creates a subgoal over the scheme made of the given elements,
	 * e.g. <code>{"person", "name"}</code>.
	 * @param fields the elements of the scheme
	 */
	public QuerySubGoal(String[] fields) {
		// The scheme has no schema name, and its elements are joined with the scheme field
		// separator.
		this(null, join(fields));
	}

	/**
	 * Creates a subgoal over a scheme of the given schema.
	 * @param schemaName the name of the schema
	 * @param scheme the scheme, with or without its brackets
	 */
	public QuerySubGoal(String schemaName, String scheme) {
		this(new SchemeInfo(schemaName, scheme));
	}

	private QuerySubGoal(SchemeInfo scheme) {
		_scheme = scheme;
		_variables = new ArrayList();
		_defQueries = new ArrayList();
	}

	private static String join(String[] fields) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < fields.length; i++)
			sb.append(i > 0 ? Util.SCHEME_FIELD_SEPARATOR : "").append(fields[i]);
		return sb.toString();
	}

	/**
	 * Returns the elements of the scheme, e.g. <code>{"person", "name"}</code>
	 * for <code>&lt;&lt;person,name&gt;&gt;</code>.
	 * @return the elements of the scheme.
	 */
	public String[] getElements() {
		String scheme = _scheme.getScheme();
		// The substring drops two bracket characters at each end, so the scheme must be in
		// bracketed form: "<<person,name>>" gives "person,name" before the split. A text shorter
		// than four characters throws.
		return uk.ac.ic.doc.automed.Util.split(
			scheme.substring(2, scheme.length() - 2), Util.SCHEME_FIELD_SEPARATOR);
	}

	/**
	 * Returns the fields of the scheme: its elements after the first,
	 * e.g. <code>{"name"}</code> for <code>&lt;&lt;person,name&gt;&gt;</code>.
	 * A scheme of one element, e.g. <code>&lt;&lt;person&gt;&gt;</code>, is its
	 * own field.
	 * @return the fields of the scheme.
	 */
	public String[] getFields() {
		String[] elements = getElements();
		// A scheme with a single element is its own field, so getFields()[0] and hasField still
		// work on a table-only scheme.
		if (elements.length < 2)
			return elements;
		String[] fields = new String[elements.length - 1];
		System.arraycopy(elements, 1, fields, 0, fields.length);
		return fields;
	}

	/**
	 * Returns <code>true</code> if the scheme has the given field.
	 * @param field the field name
	 * @return <code>true</code> if the scheme has the field.
	 */
	public boolean hasField(String field) {
		String[] fields = getFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].equals(field))
				return true;
		}
		return false;
	}

	/**
	 * Returns the name of the scheme, its first element (the table).
	 * @return the name of the scheme.
	 */
	public String getSchemeName() {
		// The elements are parsed again on every call.
		return getElements()[0];
	}

	/**
	 * Returns the name of the schema of the scheme.
	 * @return the schema name, or <code>null</code> if it is not known.
	 */
	public String getSchemaName() {
		return _scheme.getSchemaName();
	}

	/**
	 * Appends a variable to the pattern of this subgoal and records the
	 * occurrence with the variable.
	 * @param variable the variable at the next position of the pattern
	 */
	public void addVariable(QueryVariable variable) {
		// The occurrence is recorded before the add, so its position equals the index the variable
		// takes in the pattern: 0 for the first, 1 for the second.
		variable.addOccurrence(this, _variables.size());
		_variables.add(variable);
	}

	/**
	 * Returns the variables of the pattern, in pattern order.
	 * @return a list of <code>QueryVariable</code> objects.
	 */
	public List getVariables() {
		// Returns the live list. Adding through it skips addVariable, so the new occurrence is
		// never recorded on the variable.
		return _variables;
	}

	/**
	 * Returns the variables of this subgoal that also occur in other
	 * subgoals.
	 * @return a list of <code>QueryVariable</code> objects, empty if
	 * there are none.
	 */
	public List getSharedVariables() {
		List shared = new ArrayList();
		for (Iterator it = _variables.iterator(); it.hasNext();) {
			QueryVariable var = (QueryVariable) it.next();
			// The contains check lists a variable once even when it appears twice in the pattern.
			if (var.isShared() && !shared.contains(var))
				shared.add(var);
		}
		return shared;
	}

	/**
	 * Returns <code>true</code> if this subgoal can be mapped to another:
	 * both range over the same scheme with patterns of the same length.
	 * @param other the subgoal to compare to
	 * @return <code>true</code> if the subgoals are mappable.
	 */
	public boolean isMappableTo(QuerySubGoal other) {
		// equals ignores the variables, so the pattern length has to be compared separately.
		return this.equals(other) && _variables.size() == other._variables.size();
	}

	/**
	 * Returns the queries that define the scheme of this subgoal, as
	 * collected by {@link #addDefQuery(TransformationAbstraction)}.
	 * @return a list of <code>TransformationAbstraction</code> objects.
	 */
	public List getDefQueries() {
		return _defQueries;
	}

	/**
	 * Adds a query defining the scheme of this subgoal.
	 * @param definition the transformation whose query defines the scheme
	 */
	public void addDefQuery(TransformationAbstraction definition) {
		_defQueries.add(definition);
	}

	/**
	 * Returns the subgoal as an IQL generator, e.g.
	 * <code>{r,x} &lt;- &lt;&lt;person,name&gt;&gt;</code>. A pattern of one
	 * variable is written without braces.
	 * @return the IQL text of the generator.
	 */
	public String toIQLString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < _variables.size(); i++)
			sb.append(i > 0 ? "," : "").append(_variables.get(i));
		// Any count other than one, zero included, gets the variable brackets. One variable gives
		// "x <- <<person,name>>", two give "{r,x} <- <<person,name>>".
		if (_variables.size() != 1)
			sb.insert(0, Util.LEFT_VAR_BRACKET).append(Util.RIGHT_VAR_BRACKET);
		return sb.append(" ").append(Util.ARROW).append(" ")
			.append(_scheme.getSchemeNamesStringWithOBID()).toString();
	}

	/**
	 * Returns the scheme in the internal form, without its schema,
	 * e.g. <code>&lt;&lt;person,name&gt;&gt;</code>.
	 * @return the internal text of the scheme.
	 */
	public String toInternalString() {
		return _scheme.getScheme();
	}

	/**
	 * Returns the scheme in the extended form, qualified by its schema
	 * if known, e.g. <code>uni_s1:&lt;&lt;staff,name&gt;&gt;</code>. The
	 * constructor taking a scheme text reads this form back.
	 * @return the extended text of the scheme.
	 */
	public String toExtendedString() {
		return _scheme.getSchemeNamesStringWithOBID();
	}

	/**
	 * Two subgoals are equal when they range over the same scheme of the
	 * same schema.
	 */
	public boolean equals(Object o) {
		// Variables and defining queries are ignored, so a subgoal of a query equals a subgoal of
		// a view over the same scheme.
		return (o instanceof QuerySubGoal) && _scheme.equals(((QuerySubGoal) o)._scheme);
	}

	public int hashCode() {
		// Hashes the scheme alone, matching equals, so subgoals with different variables still
		// meet in hash-based collections.
		return _scheme.hashCode();
	}

	/**
	 * Returns the scheme, e.g. <code>&lt;&lt;person,name&gt;&gt;</code>.
	 * @return the scheme text.
	 */
	public String toString() {
		return _scheme.getScheme();
	}
}
