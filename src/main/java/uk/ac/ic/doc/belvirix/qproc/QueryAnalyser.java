package uk.ac.ic.doc.belvirix.qproc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASGComprehension;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASGComprehensionMiniCon;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.wrappers.AutoMedFloat;
import uk.ac.ic.doc.automed.wrappers.AutoMedString;
import uk.ac.ic.doc.automed.wrappers.AutoMedType;

/**
 * Extracts the key features from a query, and makes query access easier.
 * <p>
 * The QueryAnalyser class wraps an ASGComprehension object, giving
 * users direct and simple access to the key details of a query.
 * The analysed details are the subgoals, head variables and query 
 * variables. End users would access them through the following methods:
 * <p>
 * <ul>
 *   <li>getSubGoals()</li>
 *   <li>getHeadVars()</li>
 *	 <li>getQueryVariables()</li>
 * </ul>
 * The query's Abstract Syntax Graph is directly accessed through the
 * ASGC object.
 * <p>
 * <b>Note : The QueryAnalyser class is not Thread safe unless the calling class
 * explicitly implements some mechanism for synchronising.</b>
 * 
 * @see ASGComprehension
 */
public class QueryAnalyser {
	/**
	 * Built once by the constructor and used for every query variable, subgoal and function lookup
	 * that follows.
	 */
	private ASGComprehensionMiniCon _asgc;
	private ASG _asg;
	private List _tableNames;
	private List _headVars;
	private List _subGoals;
	private Map _queryVars;
	private List _queryFunctions;
	private boolean _hasConstants;
	private String _internalQuery;
	private String _schemaName;
	private boolean _isAnalysed = false;
	
	/**
	 * Constructs a QueryAnalyser for the analysis of the query expressed 
	 * as an ASGComprehension object. 
	 * <p>
	 * The query's subgoals, head variables and query variables
	 * are extracted and stored locally. These data items can be accessed
	 * via other methods.
	 * 
	 * @param asg a valid Abstract Syntax Graph representing a
	 * comprehension
	 * @see #getSubGoals()
	 * @see #getHeadVars()
	 * @see #getQueryVariables()
	 */
	public QueryAnalyser(ASG asg) {
		_asg = asg;
		_tableNames = new ArrayList();
		_headVars   = new ArrayList();
		_queryVars  = new HashMap();
		_subGoals   = new ArrayList();
		_queryFunctions = new ArrayList();
		
		// The cast requires getInstance to return an ASGComprehensionMiniCon for this root; any
		// other type throws ClassCastException here.
		_asgc = (ASGComprehensionMiniCon) ASGComprehensionMiniCon.getInstance(_asg.root());
		
		// Analysis errors are logged rather than thrown, so the object is still built. Its lists
		// keep whatever was collected before the failure, and may stay empty.
		try {
			this.analyse();
		} catch (QueryIntegrityException qie) {
			Logger.error(qie);
		}
	}
	
	/**
	 * Analyses the extracted query for the main query features.
	 * <p>
	 * The extracted query is analysed for the query variables, both
	 * in the head and body parts of the query. Schemes referenced
	 * in the body of the query are also identified. If any function
	 * calls are applied to the variables those are also identified.
	 * The analysis is only performed once.
	 * 
	 * @throws QueryIntegrityException to indicate an error during
	 * the analysis of the query 
	 */
	public void analyse() throws QueryIntegrityException {
		if(!_isAnalysed) {
			// The flag is set before processing, so a call to analyse() that fails is not retried
			// by a later call.
			_isAnalysed = true;
			this.processComprehension();
		}
	}

	/**
	 * Extracts the query's features
	 * <p>
	 * Adds the query variables, the subgoals and any function calls 
	 * associated to the query variables.
	 * <p>
	 * This method directly accesses the ASGComprehension.
	 *
	 */
	private void processComprehension() throws QueryIntegrityException {
		try {
			// Replaces the empty map made by the constructor. On failure that empty map is kept.
			_queryVars = _asgc.getQueryVariables();
		} catch (QProcException qpe) {
			throw new QueryIntegrityException(
				"Failed to get query variables due to: " + qpe.getMessage(), qpe);
		}
		LinkedList subgoals = _asgc.getQuerySubGoals();
		// A subList over the full range is a view backed by the returned LinkedList, not a copy.
		// Writes through setSubGoal reach that list.
		_subGoals  = subgoals.subList(0, subgoals.size());
		
		LinkedList functions = _asgc.getQueryFunctions();
		// With no functions (null or empty) the constructor's empty ArrayList is kept, so later
		// size() checks never see null.
		if(functions != null && functions.size() > 0)
			_queryFunctions = functions.subList(0, functions.size());
		
		// Identify the schemes being queried.
		for (Iterator iterator = _subGoals.iterator(); iterator.hasNext();) {
			QuerySubGoal subGoal = (QuerySubGoal) iterator.next();
			
			// The first element of each subgoal is taken as its scheme name. Names follow subgoal
			// order and repeat if a scheme is used twice.
			_tableNames.add(subGoal.getElements()[0]);
			
		}
		
		_hasConstants = this.getConstantVariables() != null;
		
		// Must run after _queryVars is loaded, because head names are resolved against it.
		this.processHead(_asgc);
	}
	
	/**
	 * Extracts the query variables from the query head.
	 * <p>
	 * Identifies the variables to returned by the query.
	 * 
	 * @param asgc the ASGComprehension representing the query
	 * @throws QueryIntegrityException to indicate an error during
	 * the extraction of the query 
	 */
	private void processHead(ASGComprehension asgc)
		throws QueryIntegrityException {
		// Get the query's head variables, and get their corresponding variables
		// which were found when processing the body of the query.
		List headVarNames = asgc.getHeadVars();
		Iterator iterator = headVarNames.iterator();
		QueryVariable headVar;
		while (iterator.hasNext()) {
			// A head name that no generator binds has no entry in _queryVars, and is an error.
			String headVarName = (String) iterator.next();
			headVar = (QueryVariable) _queryVars.get(headVarName);
			if (headVar == null)
				throw new QueryIntegrityException("Head variable " + headVarName + " is not bound by a generator");
			_headVars.add(headVar);
		}
	}
	
	/**
	 * Extracts the atom from a key-value pair within a scheme call.
	 * <p>
	 * If the atom is a constant value, i.e. represented within single quotes, 
	 * then the single quotes are stripped off before constructing the corresponding
	 * <code>AutoMedType</code> object. Numeric values are constructed as
	 * <code>AutoMedFloat</code> objects, including integer values. So if a value 
	 * needs to be interpreted literally it must be enclosed in single quotes.
	 * <p>
	 * If the atom is a variable, i.e. not enclosed in single quotes, then the
	 * <code>AutoMedString</code> <code>AutoMedType</code> object is returned.
	 * 
	 * @param value the value of the key-value pair
	 * @return an <code>AutoMedType</code> object representing a constant value
	 * or a variable name
	 * @throws QueryIntegrityException to indicate that the value is not 
	 * correctly expressed
	 */
	private AutoMedType processAtom(Cell value) 
		throws QueryIntegrityException {
		// A variable is returned as its bare name text.
		if(value.isVariable())
			return new AutoMedString(value.text());
		
		if(value.isConstant()) {
			// Strip any truant quotes.
			String literal = value.text();
			// Only the leading character is tested, and both ends are dropped, so 'abc' gives abc.
			// Any other constant is parsed as a float, so 42 becomes an AutoMedFloat.
			if(literal.charAt(0) == '\'')
				return new AutoMedString(literal.substring(1, literal.length() - 1));
			else
				return new AutoMedFloat(value.text());
		}
		
		// Reached for any cell that is neither a variable nor a constant.
		throw new QueryIntegrityException(
			"IQL " + value.tag() + ", value " + value.text() +
			" appears where variable " +
			"or constant required");
	}
	
	/**
	 * Extracts the scheme representation found in the query.
	 * <p>
	 * The scheme text is split into its elements and the resulting
	 * subgoal is added to the query's subgoals.
	 * 
	 * @param scheme the cell to extract the scheme details from
	 * @return a <code>QuerySubGoal</code> object containing the scheme details
	 * @throws QueryIntegrityException to indicate an error in the identification 
	 * of the scheme elements
	 */
	private QuerySubGoal processScheme(Cell scheme) 
		throws QueryIntegrityException{
		String schemeText = scheme.data().toString();
		
		if(Debugger.atSectionDebugLevel(20, 8)) {
			Logger.debug("QueryAnalyser", "processScheme()",
				"Analysing scheme text "+schemeText);
		}
		
		// Split the scheme text in elements.
		schemeText = uk.ac.ic.doc.automed.Util.replaceAll(schemeText.trim(), "<<", "");
		schemeText = uk.ac.ic.doc.automed.Util.replaceAll(schemeText, ">>", "");		
		String[] fields = uk.ac.ic.doc.automed.Util.split(schemeText, ",");
		
		QuerySubGoal subGoal = new QuerySubGoal(fields);
		// The subgoal is added to the analyser's list as well as returned.
		_subGoals.add(subGoal);
		return subGoal;
	}
	
	/**
	 * Returns the query's head variables.
	 * @return the query's head variables
	 */
	public List getHeadVars() {
		return _headVars;
	}
	
	/**
	 * Returns the index position of a given head variable.
	 * <p>
	 * If the head variable is not found then <code>-1</code>
	 * is returned to denote the absence of the specified 
	 * variable.
	 * 
	 * @param varName name of head variable
	 * @return the index position of a given head variable as
	 * <code>int</code>
	 */
	public int getHeadVarIndex(String varName) {
		// The first match wins. The result is -1 when the name is absent or there are no head
		// variables.
		int position = -1;
		for(int i = 0; i < _headVars.size(); i++) {
			if(((QueryVariable)_headVars.get(i)).getName().equals(varName)) {
				position = i;
				break;
			}
		}
		
		return position;
	}
	
	/**
	 * Returns <code>true</code> if the specified query
	 * variable is a head variable.
	 * @param variable the query variable
	 * @return <code>true</code> if the specified query
	 * variable is part of the head.
	 */
	public boolean isHeadVar(QueryVariable variable) {
		// Matches by name only, not by object identity.
		return this.getHeadVarIndex(variable.getName()) > -1;
	}
	
	/**
	 * Returns <code>true</code> if the specified query
	 * variable is mappable to any head variable.
	 * @param variable the query variable
	 * @return <code>true</code> if the specified query
	 * variable is mappable to any head variable.
	 */
	public boolean isMappableToHeadVar(QueryVariable variable) {
		// Mappable means sharing at least one subgoal, compared with equals, with any head
		// variable. The search stops at the first shared subgoal.
		boolean isMappable = false;
		List varSubGoals   = variable.getSubGoals();
		QueryVariable headVar = null;
		
		// Check each head variable for a subgoal shared
		// with the query variable.
		for (int i = 0; i < _headVars.size(); i++) {
			headVar = (QueryVariable) _headVars.get(i);
			List headSubGoals = headVar.getSubGoals();
			for (int h = 0; h < headSubGoals.size(); h++) {
				if(varSubGoals.contains(headSubGoals.get(h))) {
					isMappable = true;
					break;
				}
			}
			if(isMappable) 
				break;
		}
		// headVar is only used in this message. It names the matching head variable, or the last
		// one checked, or null when there are none.
		Logger.debug("QueryAnalyser", "isMappableTo()", 
			"var[" + variable + 
			"] is " +
			(isMappable ? 
				("mappable to head var[" + headVar + "]") :
			 "not mappable to any head vars") +
			"  of view [" + _asg.toString() + "]",
			21,
			8);	

		return isMappable;
	}
	
	/**
	 * Returns the list of subgoals represented in the body
	 * of the query.
	 * @return the list of subgoals represented in the body
	 * of the query.
	 */
	public List getSubGoals() {
		// Returns the internal list itself, so changes made by callers affect this analyser.
		return _subGoals;
	}
	
	/**
	 * Returns <code>true</code> if the specified subgoals
	 * are contained within the query.
	 * @param subGoals the subgoals to check against the
	 * query.
	 * @return <code>true</code> if the specified subgoals
	 * are contained within the query.
	 */
	public boolean containsSubGoal(List subGoals) {
		// An empty argument list always gives true.
		return _subGoals.containsAll(subGoals);
	}
	
	/**
	 * Returns the list of scheme names referenced in the
	 * body of the query.
	 * @return the list of scheme names referenced in the
	 * body of the query.
	 */
	public List getTableNames() {
		return _tableNames;
	}
	
	/**
	 * Returns all the identified query variables.
	 * <p>
	 * The variables are returned as a map with the key set to the
	 * variable name. 
	 * @return all query variables
	 */
	public Map getQueryVariables() {
		return _queryVars;
	}
	
	/**
	 * Returns the query variables that are constants.
	 * 
	 * @return a list of constant <code>QueryVariable</code> objects,
	 * or <code>null</code> if there are none
	 */
	public List getConstantVariables() {
		// Returns null, not an empty list, both when there are no variables and when none is
		// constant.
		if(_queryVars == null || _queryVars.isEmpty()) return null;
		List constantVariables = null;
		
		// Loop through the QueryVariables list and check each.
		for (Iterator iterator = _queryVars.values().iterator(); iterator
			.hasNext();) {
			QueryVariable var = (QueryVariable) iterator.next();
			
			if(var.isConstant()) {
				if(constantVariables == null) constantVariables = new ArrayList();
				constantVariables.add(var);
			}
		}
		
		return constantVariables;
	}
	
	/**
	 * Replaces the subgoal at the specified position with another subgoal.
	 * 
	 * @param position index position in list to replace
	 * @param subGoal the replacing subgoal
	 */
	public void setSubGoal(int position, QuerySubGoal subGoal) {
		// The cached internal query is not rebuilt until getInternalQuery(true) is called. A
		// position outside the list throws IndexOutOfBoundsException.
		_subGoals.set(position, subGoal);
	}
	
	/**
	 * Returns <code>true</code> if any of the <code>QueryVariable</code>
	 * objects are constant values.
	 * 
	 * @return <code>true</code> if the query has a constant value.
	 */
	public boolean hasConstants() {
		return _hasConstants;
	}
	
	/**
	 * Returns <code>true</code> if the specified <code>QueryVariable</code>
	 * is mapped to query functions.
	 * <p>
	 * The method is functionally equivalent to <code>getFunctions()</code>.
	 * <code>true</code> is returned if a <code>List</code> is returned.
	 * @param variable the <code>QueryVariable</code> to check
	 * @return <code>true</code> if the <code>QueryVariable</code> is 
	 * attached to query functions.
	 * @see #getFunctions(QueryVariable)
	 */
	public boolean hasFunctions(QueryVariable variable) {
		// True only when at least one function refers to the variable, because getFunctions
		// returns null when there are none.
		return this.getFunctions(variable) != null;
	}
	
	/**
	 * Returns the variables that are mappable to the
	 * specified variable.
	 * 
	 * @param variable the variable to check
	 * @return a list of <code>QueryVariable</code> objects
	 */
	public List getVariableMappings(QueryVariable variable) {
		List mappedVariables = null;
		
		if(_queryVars == null) return null;
		
		// Loop through the QueryVariables list and check each.
		for (Iterator iterator = _queryVars.values().iterator(); iterator
			.hasNext();) {
			QueryVariable var = (QueryVariable) iterator.next();
			
			// The map values are iterated, so the result follows HashMap order, not query order.
			// The result is null when nothing maps.
			if(!variable.isMappableTo(var)) continue;
			
			if(mappedVariables == null) mappedVariables = new ArrayList();
			mappedVariables.add(var);
		}
		
		return mappedVariables;
	}
	
	/**
	 * Returns the schema name where this query is issued.
	 * @return the name of the schema where this query is issued.
	 */
	public String getSchemaName() {
		return _schemaName;
	}
	
	/**
	 * Sets the name of the schema where this query is issued.
	 * 
	 * @param schemaName the name of the schema where this
	 * query is issued.
	 */
	public void setSchemaName(String schemaName) {
		_schemaName = schemaName;
	}
	
	/**
	 * Returns the function calls contained in the query.
	 * @return the function calls contained in the query, or
	 * <code>null</code> if there are none
	 */
	public List getFunctions() {
		// Returns null rather than an empty list when the query has no functions.
		return _queryFunctions.size() == 0 ? 
				null : _queryFunctions;
	}
	
	/**
	 * Returns the function calls for a specified variable.
	 * <p>
	 * Any function call attached to the query variable is
	 * returned.
	 * 
	 * @param variable the <code>QueryVariable</code> object
	 * to check
	 * @return the function calls for a specified variable.
	 */
	public List getFunctions(QueryVariable variable) {
		List queryFunctions = null;
		
		if(_queryFunctions.size() == 0) return null;
		
		queryFunctions = new ArrayList();
		
		for (Iterator iterator = _queryFunctions.iterator(); iterator
			.hasNext();) {
			QueryFunction function = (QueryFunction) iterator.next();
			// Matches with equals on the variable. The result is null when no function refers to
			// it.
			if(variable.equals(function.getVariable()))
				queryFunctions.add(function);
		}
		
		return queryFunctions.size() > 0 ? queryFunctions : null;
	}
	
	/**
	 * Returns the function calls for a specified subgoal.
	 * <p>
	 * Any function calls on the variables of the subgoal
	 * are returned.
	 * 
	 * @return the function calls for a specified subgoal.
	 * @param subgoal the subgoal to where the functions should
	 * be found
	 */
	public List getFunctions(QuerySubGoal subgoal) {
		List queryFunctions = null;
		
		if(_queryFunctions.size() == 0) return null;
		
		queryFunctions = new ArrayList();
		
		List subGoalVariables = subgoal.getVariables();
		
		for (Iterator iterator = _queryFunctions.iterator(); iterator
			.hasNext();) {
			QueryFunction function = (QueryFunction) iterator.next();
			// Uses contains, and therefore equals, against the subgoal's variables.
			if(subGoalVariables.contains(function.getVariable()))
				queryFunctions.add(function);
		}
		
		return queryFunctions.size() > 0 ? queryFunctions : null;
	}
	
	/**
	 * Returns the map of query variables plus the respective field names
	 * which corresponds to the head variables for a specified scheme name.
	 * <p>
	 * The key-value pair maps the head variable, as a <code>QueryVariable</code>
	 * object and the field name within the specified scheme. <code>null</code>
	 * is returned if none of the head variables match the specified scheme name.
	 * 
	 * @param scheme name of scheme
	 * @return a map containing head variables as the key and their
	 * corresponding field names as values 
	 */
	public Map getHeadVarsForTable(String scheme) {
		Map tableVars = new HashMap();
		
		// Returns null both when there are no head variables and when no head variable uses the
		// scheme.
		if(_headVars.size() == 0) return null;
		
		for (int i = 0; i < _headVars.size(); i++) {
			QueryVariable headVar = (QueryVariable) _headVars.get(i);
			List varSubGoals = headVar.getSubGoals();
			
			for (Iterator iterator = varSubGoals.iterator(); iterator.hasNext();) {
				QuerySubGoal subGoal = (QuerySubGoal) iterator.next();
				
				// Add to the map the query variable and associated field
				if(subGoal.getSchemeName().equals(scheme)) {					
					// Only the first field of the first matching subgoal is recorded for each head
					// variable. Because the map is keyed on QueryVariable, equal variables
					// collapse into one entry.
					tableVars.put(headVar, subGoal.getFields()[0]);
					break;
				}
			}
		}
		
		return tableVars.size() == 0? null : tableVars;
	}
	
	/**
	 * Returns the root cell of the abstract syntax graph.
	 * @return the root cell of the abstract syntax graph.
	 */
	public Cell getASGRoot() {
		return _asg.root();
	}
	
	/**
	 * Returns the <code>ASG</code> object that
	 * this analyser is processing.
	 * @return the ASG being processed.
	 */
	public ASG getASG() {
		return _asg;
	}
	
	/**
	 * Returns a String representation of this query expressed using
	 * the extended syntax of AutoMed.
	 * @return the String representation of this query
	 */
	public String getQueryString() {
		return _asg.toString();
	}
	
	/**
	 * Returns a string representation of the query using the
	 * equivalent Internal Query Language (IQL).
	 * <p>
	 * The extended text of each subgoal in the query is replaced
	 * by its internal representation. The result is kept and only
	 * recreated when requested.
	 * 
	 * @param hasChanged flag to indicate to force recreation
	 * of query in IQL.
	 * @return the Internal Query Language representation of the
	 * query
	 * @throws QueryIntegrityException to indicate that an error
	 * occurred during the construction of the IQL representation
	 * of the query
	 */
	public String getInternalQuery(boolean hasChanged) throws QueryIntegrityException {		
		// Don't need to recreate.
		if(_internalQuery != null && !hasChanged) return _internalQuery;
		
		// Rebuilt from the current ASG text each time. Each subgoal's extended text is then
		// replaced, at every occurrence, by its internal text, in subgoal order.
		_internalQuery = this.getQueryString();
		
		// Replace the extended text of each subgoal with its internal form.
		for (int i = 0; i < _subGoals.size(); i++) {
			QuerySubGoal subGoal = (QuerySubGoal) _subGoals.get(i);
			
			String externalText = subGoal.toExtendedString();
			String internalText = subGoal.toInternalString();
			
			_internalQuery = uk.ac.ic.doc.automed.Util.replaceAll(
				_internalQuery, externalText, internalText);
		}
		
		if(Debugger.atSectionDebugLevel(
				20,
				8)) {
				Logger.debug("QueryAnalyser", "getInternalQuery", 
				"Internal query: " + _internalQuery);
		}		
		
		return _internalQuery;
	}
	
	/**
	 * Strips the single quotes of a string literal if present
	 * @param literal the text to strip quotes from.
	 * @return the text without the enclosing single quotes
	 */
	private String removeQuotes(String literal) {
		// Each end is checked on its own, so 'abc', 'abc and abc' all give abc.
		String text = literal;
		if(literal.charAt(0) == '\'')
			text = literal.substring(1);
		
		if(literal.charAt(literal.length()-1) == '\'')
			text = text.substring(0, text.length()-1);
		
		return text;
	}
	
}
