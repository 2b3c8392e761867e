package uk.ac.ic.doc.automed.wrappers;

import java.io.BufferedReader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import uk.ac.evmerel.dcs.automed.qproc.annotate.grammars.QueryParser;
import uk.ac.evmerel.dcs.automed.qproc.annotate.grammars.simpleComp.SimpleComp;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.SchemeInfo;
import uk.ac.ic.doc.automed.InconsistentException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.AccessMethod;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.belvirix.qproc.QuerySubGoal;

/**************************************************************************************************
 * This is a wrapper for a generic SQL database. It can be used as is, or subclassed by specific
 * database wrappers which may have differing syntax. 
 */
public class SQLWrapper extends AutoMedWrapper{
	/**
	 * The JDBC connection and the single statement opened on it by connect(); every query made by
	 * executeSQLQuery() runs on this statement.
	 */
	protected Connection con;
	Statement stmt;
	
	/**
	 * Static, so the count is shared by every SQLWrapper instance and subclass; it only numbers
	 * the debug output.
	 */
	private static int queryCount = 0;	// SQL queries executed by this and other SQLWrappers (for debugging)
	public static final String OPTION_SCHEMA_NAME = "SQL Schema";

	/**************************************************************************************************
	 * Creates a wrapper with the "SQL Schema" option key.
	 */
	public SQLWrapper(){
		// The option keys and the protection flags are parallel arrays, so they must stay the same
		// length and in the same order.
		optionKeys = new String[]{OPTION_SCHEMA_NAME};
		optionKeyProtection = new boolean[]{false};
	}

	/**************************************************************************************************
	 * @param am
	 * @param asf
	 * @throws DataSourceException
	 */
	public SQLWrapper(AccessMethod am, String asf) throws DataSourceException{
		super(am, asf);
		optionKeys = new String[]{OPTION_SCHEMA_NAME};
		optionKeyProtection = new boolean[]{false};
	}

	/**************************************************************************************************
	 * @see AutoMedWrapper#getProtocolName()
	 */
	public String getProtocolName(){
		return "jdbc";
	}

	/**************************************************************************************************
	 * Given the String returned as element zero of a relation or attribute HDM definition (which SHOULD
	 * by convention be the SQL name of that relation or attribute), this method returns an escaped
	 * version of this name which will either be acceptable in an SQL query String or can continue to be
	 * subsequently escaped before being used in an SQL query String.
	 * 
	 * The method in this class does nothing, it is intended to be overridden for particular RDBMSs
	 * whose SQL queries may need special characters.
	 */
	 public String escapedSQLID(Object unescapedId){
		 // This is the identity escape; it throws if given null, and overriding subclasses must
		 // return text that can still be prefixed with a schema and a dot.
		 return unescapedId.toString();
	 }

	/**************************************************************************************************
	 * Translates an IQL query tree into an SQLQuery tree.
	 */
	private class ASGtoSQL{
		/** The correspondence between tableName and tableAliasName is given by the ordering in the Lists. */
		ArrayList tableNames = new ArrayList(); // List of String
		ArrayList tableAliasNames = new ArrayList(); // List of String

		/** Each key is an IQL variable, value is (ordered) List of SQL Query objects (TABLE_ALIAS or FIELD) that bind the variable. */
		HashMap varBinding = new HashMap(); // Key: String, value: List of SQL Query object

		/** The SQL WHERE clause, also initially used to hold constraints relevant in other parts of the FROM, SELECT or HAVING clauses.*/
		SQLQuery whereClause = null;
		
		/** List of SQL Query Objects */
		ArrayList fromClause = new ArrayList();
		
		/** List of SQL Query Objects */
		ArrayList selectClause = new ArrayList();

		SQLQuery sql = null;
		
		int aliasNumber = 1;
		/**
		 * Read once, when the translator is created, from the factory cast to SQLWrapperFactory;
		 * any other factory type gives a ClassCastException here.
		 */
		int fieldOffset = ((SQLWrapperFactory)awf).getTableDetailsSchemeLength();
		int fieldLength = ((SQLWrapperFactory)awf).getColumnDetailsSchemeLength();
		
		/**********************************************************************************************
		 * Constructs an SQLQuery representing the full query including the SELECT, FROM and WHERE parts,
		 * obtaining the appropriate bits of SQL from the member fields.
		 *
		 * @return the SQL query
		 */
		public SQLQuery getSQLQuery(){
			// The query is built only once: a second call returns the cached query rather than
			// inserting the FROM and WHERE items again.
			if(sql == null){
				if(selectClause.size() == 0){ // If there is no argument for SELECT, there is probably a programming error in processASG()
					throw new InconsistentException("SQLWrapper failed to build a SELECT clause with any arguments"); 
				}
				else{
					if(whereClause != null){
						// Slot 0 of the FROM item's arguments is reserved for the WHERE clause,
						// and holds null when there are no constraints; the tables follow it.
						fromClause.add(0, new SQLQuery(SQLQuery.WHERE, new Object[]{null, whereClause}));
					}
					else{
						fromClause.add(0, null);
					}
					SQLQuery fromQuery = new SQLQuery(SQLQuery.FROM, fromClause.toArray());
					// Slot 0 of the SELECT item's arguments is the FROM item, and the selected
					// fields follow it.
					selectClause.add(0, fromQuery);
					sql = new SQLQuery(SQLQuery.SELECT, selectClause.toArray());
				}
			}
			return sql;
		}

		/**********************************************************************************************
		 * Constructs an SQLQuery node representing "lhs token rhs" (e.g. lhs = rhs) and adds it
		 * to the SQL WHERE clause
		 *
		 * @param token
		 * @param lhs
		 * @param rhs
		 */
		private void addToWhereClause(AutoMedQueryToken token, SQLQuery lhs, SQLQuery rhs){
			addToWhereClause(new SQLQuery(token, new Object[]{lhs, rhs}));
		}

		/**********************************************************************************************
		 * Constructs an SQLQuery node representing "lhs = rhs" and adds it to the SQL WHERE clause
		 *
		 * @param lhs
		 * @param rhs
		 */
		private void addToWhereClause(SQLQuery lhs, SQLQuery rhs){
			addToWhereClause(SQLQuery.EQUAL, lhs, rhs);
		}

		/**********************************************************************************************
		 * Adds a constraint to the WHERE clause, joining it to any existing constraints with AND.
		 *
		 * @param sqlQuery
		 */
		private void addToWhereClause(SQLQuery sqlQuery){
			if(whereClause == null){
				whereClause = sqlQuery;
			}
			else{
				// Each new constraint becomes the right operand, so the AND tree grows to the
				// left: ((c1 AND c2) AND c3).
				whereClause = new SQLQuery(SQLQuery.AND, new Object[]{whereClause, sqlQuery});
			}
		}

		/**********************************************************************************************
		 * Takes an IQL scheme and builds the corresponding SQLQuery nodes: one FROM clause item
		 * representing the table, and one node for each of the table's attributes, suitable for
		 * processing by processGenerator(). Also adds the FROM clause item to fromClause.
		 * 
		 * Element 0 of the returned array is the TABLE (or TABLE_ALIAS, if the table is already used)
		 * item; the following elements are the FIELD items of the table alias.
		 * 
		 * @param cell the scheme
		 * @return One or more items, the first being the FROM clause SQL Query item the rest the table field items
		 * @throws DataSourceException
		 * @see #processGenerator(Cell, ArrayList)
		 */
		private SQLQuery[] processScheme(Cell cell) throws DataSourceException{
			SchemaObject so = null;
			try { so = s.getSchemaObject(((SchemeInfo)cell.data()).getScheme()); }
			catch (NotFoundException e) {
				throw new DataSourceException("Can not find "+cell.data()+" in schema "+s.getName(), e);
			}
			
			Object[] schemeBits = so.getSchemeDefinition();
			
			String firstName;
			// When feature 128 is set, the table name is the qualified pair of scheme elements 0
			// and 1, and the schema option prefix is not applied.
			if(awf.isFeatureInUse(128)){ // if table name and attribute name pair is given
				firstName = escapedSQLID(schemeBits[0]) + "." + escapedSQLID(schemeBits[1]);
			}
			else{
				firstName = escapedSQLID(schemeBits[0]);
			}
			if(!awf.isFeatureInUse(128)){
				String optionalPrefix = getOption(SQLWrapper.OPTION_SCHEMA_NAME);
				if(optionalPrefix != null) firstName = escapedSQLID(optionalPrefix)+"."+firstName;
			}
			String tableName = firstName;
			String tableAliasName = tableName;
			while(tableAliasNames.contains(tableAliasName)) tableAliasName = tableName + "_" + aliasNumber++;
			
			// This is one slot for the table item and one per column. For example, an offset of 1,
			// a length of 2 and 7 scheme elements give 1 + 6/2 = 4 slots.
			SQLQuery[] fields = new SQLQuery[1 + (schemeBits.length-(fieldOffset))/fieldLength];
			if(tableNames.contains(tableName)){
				// Only the second and later uses of a table are aliased; the first use keeps its
				// plain name, which is also its alias.
				fields[0] = new SQLQuery(SQLQuery.TABLE_ALIAS, new Object[]{tableName, tableAliasName});
			}
			else{
				fields[0] = new SQLQuery(SQLQuery.TABLE, new Object[]{tableName});
			}
			fromClause.add(fields[0]);
			tableNames.add(tableName);
			tableAliasNames.add(tableAliasName);
			// Only the first element of each column group is used, as the column name.
			for(int i=fieldOffset,j=1;i<schemeBits.length;i+=fieldLength){ // the table details come before the first field
				fields[j++] = new SQLQuery(SQLQuery.FIELD, new Object[]{tableAliasName, schemeBits[i]});
			}
			return fields;
		}

		/**********************************************************************************************
		 * Processes a top level generator (i.e. one preceded by a "<-" operator) of a comprehension
		 * according to the IQL->SQL translation rules.  It is both front end and recursive (ie handles
		 * tuples). SQLQuery nodes are constructed rather than strings.
		 *
		 * @param generatorIQL
		 * @param varNames the atoms of the generator's tuple collected so far
		 * @throws DataSourceException
		 */
		private void processGenerator(Cell generatorIQL, ArrayList varNames)
					throws DataSourceException{
			if(generatorIQL != null){
				if(generatorIQL.isVarOrSysVar() || generatorIQL.isNumberType() || generatorIQL.isConstant()){
					varNames.add(generatorIQL);
				}
				else if(generatorIQL.isScheme()){
					SQLQuery[] refs = processScheme(generatorIQL);

					Cell[] cells = (Cell[]) varNames.toArray(new Cell[0]);
					
					// The tuple's arity must equal the number of columns, because atoms are
					// matched to columns by position.
					if((refs.length - 1) != cells.length){
						throw new DataSourceException("Tuple of arity "+cells.length+" used to query table "+refs[0]+" of arity "+(refs.length-1));
					}
					for(int i=0; i<cells.length; i++){
						if(cells[i].isVarOrSysVar()){ // Repeated variable within generator, need to join table field to whereClause with "="
							String varName = cells[i].text();
							ArrayList refList;
							if(varBinding.containsKey(varName)){ // if variable exists in hashtable (if value is null, it still exists)
								refList = (ArrayList)varBinding.get(varName);
								// A variable seen again is joined by equality to the first field
								// bound to it, which is how joins between tables are produced.
								addToWhereClause(refs[i + 1], (SQLQuery)refList.get(0));
							}
							else{ // else the binding must be instantiated
								refList = new ArrayList();
							}
							refList.add(refs[i + 1]);	// refs[0] is the table item
							varBinding.put(varName, refList);
						}
						else{
							if(cells[i].isNumberType() || cells[i].isConstant()){
								addToWhereClause(refs[i + 1], processAtom(cells[i]));	// otherwise a simple "field=value" constraint is added
							}
							else{
								throw new DataSourceException("Unable to process tuple value "+cells[i]);
							}
						}
					}
				}
				else if(generatorIQL.isApply() || generatorIQL.isConstructor() || generatorIQL.isSpecial()){
					// Tuple structure is walked from left to right, so varNames ends up in column
					// order.
					processGenerator(generatorIQL.l(), varNames);
					processGenerator(generatorIQL.r(), varNames);
				}
				else throw new DataSourceException("Unable to process IQL expression "+generatorIQL+" in generator");
			}
		}

		/**********************************************************************************************
		 * Processes occurrences of IQL atoms eg within SELECT clauses, WHERE constraints (according to
		 * the IQL->SQL translation rules). SQLQuery nodes are constructed rather than strings.
		 *
		 * @param atomIQL
		 * @return the SQL item for the atom
		 * @throws DataSourceException
		 */
		private SQLQuery processAtom(Cell atomIQL) throws DataSourceException{
			if(atomIQL.isVarOrSysVar()){ // all variables must have been previously bound
				ArrayList bindings = (ArrayList)varBinding.get(atomIQL.text());
				// A variable is read through its first binding, so the SELECT and WHERE clauses
				// always use the field that first bound it.
				SQLQuery theATom = bindings == null ? null : (SQLQuery)bindings.get(0);
				if(theATom == null) throw new DataSourceException("Variable "+atomIQL.text()+" is free");
				return theATom;
			}
			else if(atomIQL.isConstant()){
				String v = atomIQL.text();
				// A constant that starts with a quote is a string and has both its end characters
				// removed; anything else is parsed as a number, which may throw on text that is
				// not numeric.
				if(v.charAt(0) == '\''){
					return new SQLQuery(SQLQuery.CONSTANT, new AutoMedString(v.substring(1, v.length()-1)));
				}
				else{
					return new SQLQuery(SQLQuery.CONSTANT, new AutoMedFloat(atomIQL.text()));
				}
			}
			else{
				throw new DataSourceException("IQL "+atomIQL+" appears where variable or constant required");
			}
		}

		/**********************************************************************************************
		 * Process a list item in the head of a list comprehension
		 * 
		 * @param head A Cell whose left branch is a constructor and whose right branch is an IQL atom
		 * @throws DataSourceException 
		 */
		private void processHead(Cell head) throws DataSourceException{
			if(!head.isApply()) throw new DataSourceException("Head of comprehension must be list of atoms");
			if(!head.l().isConstructor()){
				// The list is nested with the earliest element deepest, so recursing first keeps
				// the SELECT columns in source order.
				processHead(head.l()); // step through list adding tail element
			}
			selectClause.add(processAtom(head.r()));
		}

		/**********************************************************************************************
		 * Processes an IQL query, adding components of the resulting SQL's SELECT clause, FROM clause
		 * and WHERE clause (according to the IQL->SQL translation rules). This method may be called
		 * recursively. Note that SQLQuery nodes are constructed rather than strings.
		 * 
		 * @param queryIQL
		 * @throws DataSourceException 
		 * @throws NotFoundException 
		 */
		private void processComprehension(Cell queryIQL)
		throws DataSourceException, NotFoundException{
			if(queryIQL == null) return;
			if(queryIQL.isApply()){
				if(queryIQL.l().isConstructor()){
					processHead(queryIQL);
					return;
				}
				if(queryIQL.l().isApply()){
					// Only a generator whose right side is a scheme is treated as a FROM item; any
					// other generator falls through to the later checks.
					if(queryIQL.representsGenerator() && queryIQL.r().isScheme()){
						// generator - this comprehension must have a FROM-tuple syntax 
						// (i.e. as many sub-goals to the right of = as to the left)
						processGenerator(queryIQL, new ArrayList());
						return;
					}
					if(queryIQL.l().l().isConstructor()){
						processHead(queryIQL);
						return;
					}
					if(queryIQL.l().l().isSpecial() && "LComp".equals(queryIQL.l().l().text())){
						processComprehension(queryIQL.l().r());
						processComprehension(queryIQL.r());
						return;
					}
					if(queryIQL.l().l().isFunction()){
						Cell left = queryIQL.l().r();	// The first argument of the function
						Cell right = queryIQL.r();		// the second argument
						String functionName = queryIQL.l().l().text();
						if("(++)".equals(functionName)){
							// A UNION replaces the whole query, so it is allowed only before
							// anything has been added to the SELECT clause.
							if(selectClause.size() > 0) throw new DataSourceException("Append (++) operator must only be used at outer most level of IQL expression");
							// Each side is translated by its own builder, so aliases and variable
							// bindings are not shared between the two halves.
							ASGtoSQL lhsBuilder = new ASGtoSQL();
							lhsBuilder.processASG(left);
							ASGtoSQL rhsBuilder = new ASGtoSQL();
							rhsBuilder.processASG(right);
							// Setting sql here makes getSQLQuery() return the UNION as it is,
							// without building a SELECT.
							sql = new SQLQuery(SQLQuery.UNION, new Object[]{lhsBuilder.getSQLQuery(), rhsBuilder.getSQLQuery()});
						}
						else{
							SQLQuery term1 = processAtom(left);
							SQLQuery term2 = processAtom(right);
							AutoMedQueryToken token;
							if("(=)".equals(functionName)){					token = SQLQuery.EQUAL;}
							else if("(<)".equals(functionName)){		token = SQLQuery.LESSTHAN;}
							else if("(>)".equals(functionName)){		token = SQLQuery.GREATERTHAN;}
							else if("(<=)".equals(functionName)){	token =  SQLQuery.LESSTHANEQUAL;}
							else if("(>=)".equals(functionName)){	token =  SQLQuery.GREATERTHANEQUAL;}
							else if("(!=)".equals(functionName)){	token =  SQLQuery.NOTEQUAL;}
							else throw new DataSourceException("Unable to translate IQL function "+functionName+" to SQL");
							addToWhereClause(token, term1, term2);
						}
						return;
					}
					processHead(queryIQL);
					return;
				}
			}
			throw new DataSourceException("Malformed comprehension "+queryIQL);
		}
		
		/**********************************************************************************************
		 * Processes an IQL query and returns its SQL equivalent. The IQL->SQL translation rules are hardcoded.
		 * 
		 * @param queryIQL
		 * @return SQL equivalent
		 * @throws DataSourceException 
		 * @throws NotFoundException 
		 */
		public SQLQuery processASG(Cell queryIQL) throws DataSourceException, NotFoundException{
			if(!queryIQL.isScheme()){
				processComprehension(queryIQL);
				return getSQLQuery();
			}
			else{ // Single scheme
				// The single-scheme case needs no aliases or bindings, so it builds the SELECT
				// directly and uses the table name to qualify each field.
				int fieldOffset = ((SQLWrapperFactory)awf).getTableDetailsSchemeLength();
				int fieldLength = ((SQLWrapperFactory)awf).getColumnDetailsSchemeLength();
				SchemaObject so = s.getSchemaObject(((SchemeInfo)queryIQL.data()).getScheme());
				if(Debugger.atSectionDebugLevel(20, 5)){
					System.out.println("SchemaWrapper.processASG(): Scheme "+((SchemeInfo)queryIQL.data()).getScheme()+" --> schema object "+so.getSchemeString());
				}
				Object[] schemeBits = so.getSchemeDefinition();

				String firstName;
				if(awf.isFeatureInUse(128)){ // if table name and attribute name pair is given
					firstName = escapedSQLID(schemeBits[0]) + "." + escapedSQLID(schemeBits[1]);
				}
				else{
					firstName = escapedSQLID(schemeBits[0]);
				}
				if(!awf.isFeatureInUse(128)){
					String optionalPrefix = getOption(SQLWrapper.OPTION_SCHEMA_NAME);
					if(optionalPrefix != null) firstName = escapedSQLID(optionalPrefix)+"."+firstName;
				}

				SQLQuery table = new SQLQuery(SQLQuery.TABLE, new Object[]{firstName});
				SQLQuery from = new SQLQuery(SQLQuery.FROM, new Object[]{null, table});
				Object[] select = new Object[1 + (schemeBits.length-(fieldOffset))/fieldLength];
				select[0] = from;
				int j=1;
				for(int i=fieldOffset; i<schemeBits.length; i+=fieldLength){ // the table details come before the first field
					select[j++] = new SQLQuery(SQLQuery.FIELD, new Object[]{firstName, schemeBits[i]});
				}
				sql = new SQLQuery(SQLQuery.SELECT, select);
				return sql;
			}
		}
		
	} // End of inner class ASGtoSQL
	
	/**********************************************************************************************
	 * @see AutoMedWrapper#executeIQL(ASG)
	 */
	public ASG executeIQL(ASG query) throws DataSourceException, NotFoundException{
		// The count is not synchronised, so concurrent calls may produce duplicate or skipped
		// debug numbers.
		queryCount++;
		if(Debugger.atSectionDebugLevel(20, 5)) System.out.println("SQLWrapper["+s.getName()+"] executing ASG["+queryCount+"]:\n"+query);
		AutoMedResult result;

		ASGtoSQL querySetup = new ASGtoSQL();
		SQLQuery sql = querySetup.processASG(query.root());
		if(Debugger.atSectionDebugLevel(20, 5)) System.out.println("*** SQLWrapper: executing SQL["+queryCount+"]:\n"+sql);

		result = executeLocalQuery(sql);
		result.rewind();
		ArrayList list = new ArrayList();
		while(result.next()){
			AutoMedTuple tuple = result.getAutoMedTuple();
			ArrayList tupleList = new ArrayList();
			// Tuple attributes are numbered from 1, as JDBC columns are.
			for(int i=1; i<=tuple.size(); i++){
				AutoMedType v = tuple.getAttribute(i); // a number keeps its kind, 11 integer or 12 float
				tupleList.add(v != null && v.isNumeric() ? new Cell(v.getType() == AutoMedType.INTEGER ? 11 : 12, v.getValue()) : new Cell(13, v));
			}
			list.add(ASG.toASGTuple(tupleList).root());
		}
		ASG resultTree = ASG.toASGList(list);
		Logger.debug("SQLWrapper", "executeIQL()", "ASG result: "+resultTree, 20, 10);
		return resultTree;
	}

	/**********************************************************************************************
	 * @see AutoMedWrapper#executeLocalQuery(AutoMedQuery)
	 */
	public AutoMedResult executeLocalQuery(AutoMedQuery sql) throws DataSourceException{
		return executeSQLQuery((SQLQuery)sql);
	}

	protected void connect() throws DataSourceException{
		try{
			// Loading the driver class lets it register with DriverManager on older JDBC setups.
			java.lang.Class.forName(driver).newInstance();
			con = DriverManager.getConnection(url,username,password);
			stmt = con.createStatement();
		}
		catch(java.lang.ClassNotFoundException e){
			throw new DataSourceException("Could not find the class for "+driver+"; please ensure your "+
					"CLASSPATH is set correctly");
		}
		catch(Exception e){
				throw DataSourceException.newDataSourceException("Failed to connect to database", e);
		}
		if(Debugger.atSectionDebugLevel(20, 5)) System.out.println("Connecting to "+url+" as "+username);
	}
	
	/**********************************************************************************************
	 * Runs the SQL query and converts its rows into AutoMed tuples.
	 *
	 * @param sqlQuery
	 * @return the result of the query
	 * @throws DataSourceException
	 */
	public SQLResult executeSQLQuery(SQLQuery sqlQuery) throws DataSourceException{
		StringBuffer sb = new StringBuffer();
		sqlQuery.translateToQueryText(sb);
		String sql = sb.toString();
		
		if(Debugger.atSectionDebugLevel(20, 5)){
			System.out.println("Executing SQL Query:");
			System.out.println(sql);
		}
		ResultSet rs;
		try{
			rs = stmt.executeQuery(sql);
			ResultSetMetaData metaData = rs.getMetaData();
			int columns = metaData.getColumnCount();
			int index=0;
			SQLResult result = new SQLResult(columns);
			while(rs.next()){
				// Tuples are indexed from 0 in row order.
				AutoMedTuple tuple = new AutoMedTuple(result, index++,columns);
				for(int i=1; i<=columns; i++){
					switch(metaData.getColumnType(i)){
					case java.sql.Types.BIT:
					case java.sql.Types.BOOLEAN:
						tuple.setAttribute(i, new AutoMedBoolean(rs.getBoolean(i))); break;
					case java.sql.Types.TINYINT: tuple.setAttribute(i, new AutoMedInteger(rs.getInt(i), 8)); break;
					case java.sql.Types.BIGINT:	tuple.setAttribute(i, new AutoMedInteger(rs.getLong(i), 64)); break;
					case java.sql.Types.SMALLINT: tuple.setAttribute(i, new AutoMedInteger(rs.getInt(i), 16)); break;
					case java.sql.Types.INTEGER: tuple.setAttribute(i, new AutoMedInteger(rs.getInt(i), 32)); break;
					case java.sql.Types.REAL: tuple.setAttribute(i, new AutoMedFloat(rs.getFloat(i), 32)); break;
					// The date is passed together with the number of milliseconds in one day.
					case java.sql.Types.DATE: tuple.setAttribute(i, new AutoMedTime(rs.getDate(i), 86400000)); break;
					case java.sql.Types.DECIMAL:
					case java.sql.Types.DOUBLE:
					case java.sql.Types.FLOAT:
					case java.sql.Types.NUMERIC:
						tuple.setAttribute(i, new AutoMedFloat(rs.getDouble(i), 64)); break;
					case java.sql.Types.CHAR:
					case java.sql.Types.LONGVARCHAR:
					case java.sql.Types.VARCHAR:
						tuple.setAttribute(i, new AutoMedString(rs.getString(i))); break;
					// For any other type, a null value leaves the attribute unset, and anything
					// else is stored as its string form.
					default: if(rs.getObject(i) != null) tuple.setAttribute(i, new AutoMedString(rs.getObject(i).toString()));
					} 
				}
				result.addAutoMedTuple(tuple);
			}
			return result;
		}
		catch(SQLException e){
			throw new DataSourceException("Failed to execute SQL:\n"+sql, e);
		}
		catch(Exception e){
			throw DataSourceException.newDataSourceException("Failed to read results from datasource correctly", e);
		}
	}			

	/**********************************************************************************************
	 * @param iql
	 * @return a parser over the text of the query
	 */
	public QueryParser getQueryParser(ASG iql){
		return new SimpleComp(new BufferedReader(new StringReader(iql.toString())));
	}

	protected AutoMedWrapperFactory getDefaultWrapperFactory(){
		return new SQLWrapperFactory();
	}

	public void getSODefinition(QuerySubGoal generator) throws DataSourceException{
	}
	
}
