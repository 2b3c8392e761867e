/*
 * Keeps a peer-to-peer directory in a relational database reached through DBAccess. It stores
 * peers, public schemas, models, schema profiles, pathways, transformations and data sources, each
 * as a table whose columns are declared in static arrays registered in the tables map. Static
 * initialisers read JDBC settings from a configuration file, and getRepository lazily builds one
 * shared instance whose connection runs in auto-commit mode. Public add, update, get and remove
 * methods build SQL text from the column arrays and value maps through the sqlFor helpers, render
 * values through getSQLValue, and run it with executeStatement or executeQuery. executeQuery
 * returns each result row as a Map inside a Vector, and many writes call rowExists first to choose
 * between inserting, updating or doing nothing.
 */
package uk.ac.ic.doc.automed.p2p.directory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.p2p.util.Util;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.util.db.DBAccess;
import uk.ac.ic.doc.automed.util.db.DBAccessFactory;
import uk.ac.ic.doc.automed.util.db.DBInstanceException;

/**
 * Instances come only from getRepository; the private constructor opens the connection, so no
 * instance method can run before that call has succeeded.
 */
public class P2PDirectoryRepository
{
	//Database login info
	static String username, url, password, driver;

	// SQL types for table fields
	static String VARCHAR = "varchar", NUMBER = "integer", LONG = "NUMERIC(18,0)", FLOAT = "float(2)";
	

	/**
	 * These names are used both as keys into tables and verbatim in the SQL text, so changing one
	 * changes the database table that initialiseRepository creates and that every query names.
	 */
	private static String PEER_TABLE_NAME               = "peer_info",
    SCHEMA_TABLE_NAME                = "public_schema_info", 
    MODEL_TABLE_NAME                 = "model",
	SCHEMA_PROFILE_TABLE_NAME        = "schema_profile",
    TEST_TABLE_NAME                  = "test",
	PEER_SCHEMA_TABLE_NAME           = "peer_schema",
	PATHWAY_TABLE_NAME               = "pathway",
	DATASOURCE_TABLE_NAME            = "data_source",
	TRANSFORMATION_TABLE_NAME        = "transformation_abstract";

	/**
	 * Passed to Util.parseFile by the static initialiser below to obtain the JDBC url, driver,
	 * user name and password.
	 */
	public static final String PUBLIC_SCHEMA_DIRECTORY_SERVER_CFG = "p2p_directory_repository.cfg";

	// column name and SQL type of each table
    private static String[][] PEER_TABLE,
    SCHEMA_TABLE,
    PEER_SCHEMA_TABLE = {{"schema_name", VARCHAR}, {"peer_name", VARCHAR}},
    MODEL_TABLE          = {{"name", VARCHAR}, {"description", VARCHAR}, {"structure", VARCHAR}},
    SCHEMA_PROFILE_TABLE = {{"peer_name", VARCHAR}, {"schema_name", VARCHAR}, {"model_name", VARCHAR}},
    PATHWAY_TABLE             = {{"peer_name", VARCHAR}, {"public_schema", VARCHAR}, {"data_source", VARCHAR}, {"abstraction", VARCHAR}, {"quality",FLOAT}},
    TRANSFORMATION_TABLE = {{"pathway", VARCHAR}, {"trans_id", VARCHAR}, {"from_schema", VARCHAR}, {"to_schema", VARCHAR}, {"from_object", VARCHAR}, {"action", VARCHAR}, {"function",VARCHAR}, {"trans_constraint", VARCHAR},{"quality",VARCHAR}},
    DATASOURCE_TABLE         = {{"name", VARCHAR}, {"type", VARCHAR}, {"capability", VARCHAR}};
    /**
     * The test table is registered in tables but is neither dropped nor created by
     * initialiseRepository, so test_AddDate and test_GetDate need it to exist already.
     */
    private static String[][] TEST_TABLE = {{"date",VARCHAR}, {"date1",VARCHAR},{"millisec_interval",NUMBER}};
    
    /**
     * Static blocks run in textual order, so PEER_TABLE and SCHEMA_TABLE must be assigned here
     * before the later block puts them into tables; if moved after it, the map would hold null for
     * those two names.
     */
    static
    {
        // Column order here is the order sqlForInsert writes values in, so addPeer callers must
        // pass nine values in exactly this order; last_update is numeric so updatePeersStatus and
        // removePeers can subtract it from a timestamp.
        PEER_TABLE   = new String[][] {{"domain", VARCHAR}, {"name", VARCHAR}, {"url", VARCHAR}, {"port", VARCHAR},{"userName", VARCHAR}, {"pwd", VARCHAR}, {"encryption", VARCHAR}, {"status", VARCHAR}, {"last_update", LONG}};
        SCHEMA_TABLE = new String[][] {{"name", VARCHAR}, {"description", VARCHAR}, {"structure", VARCHAR}};
    }

    /**
     * Maps each table name to its column array; every helper that looks up columns by table name
     * depends on this registration, and an unregistered name makes those lookups throw
     * NullPointerException.
     */
    private static Map tables = new HashMap();	

    static
    {
        tables.put(PEER_TABLE_NAME, PEER_TABLE);
        tables.put(SCHEMA_TABLE_NAME, SCHEMA_TABLE);        
        tables.put(PEER_SCHEMA_TABLE_NAME, PEER_SCHEMA_TABLE);
        tables.put(MODEL_TABLE_NAME, MODEL_TABLE);
        tables.put(SCHEMA_PROFILE_TABLE_NAME, SCHEMA_PROFILE_TABLE);
        tables.put(PATHWAY_TABLE_NAME, PATHWAY_TABLE);
        tables.put(DATASOURCE_TABLE_NAME, DATASOURCE_TABLE);
        tables.put(TRANSFORMATION_TABLE_NAME, TRANSFORMATION_TABLE);
        tables.put(TEST_TABLE_NAME,TEST_TABLE);
    }

	// initialise from configuration file
	static
	{ 
		// Each token is handled as one setting: a key, a space, then the value, with the key
		// lower-cased so matching ignores case. Only jdbcurl, username, password and jdbcdriver
		// are used; any other key is ignored. For example the token "JdbcUrl jdbc:x" gives key
		// jdbcurl and value jdbc:x after trimming.
		Object[] tokens = Util.parseFile(PUBLIC_SCHEMA_DIRECTORY_SERVER_CFG);
		String paramKey = null, paramValueToken = null;
		for (int i = 0; i < tokens.length; i++)
		{
			String tok = (tokens[i]).toString().trim();
			int spaceIndex = tok.indexOf(" ");
			// Tokens starting with // are skipped as comments; a token with no space becomes a key
			// with an empty value, so a bare "password" sets the password to the empty string.
			if (spaceIndex > -1 &&  tok.indexOf("//") != 0)
			{
				paramKey = (tok.substring(0, spaceIndex)).trim().toLowerCase();
				paramValueToken = tok.substring(spaceIndex + 1).trim();
			}
			else if (spaceIndex == -1)
			{
				paramKey = tok.toLowerCase();
				paramValueToken = "";
			}
			else { // spaceIndex > -1 and the line is a comment
			    if (tok.indexOf("//") != 0 && tok.length() > 0)
					System.out.println("Warning: Incorrect line " + tokens[i]);
				continue;
			}
			if (paramKey.equals("jdbcurl"))
				url = paramValueToken;
			else if (paramKey.equals("username"))
				username = paramValueToken;
			else if (paramKey.equals("password"))
				password = paramValueToken;
			else if (paramKey.equals("jdbcdriver"))
				driver = paramValueToken;
		} // end-for
	}

	/**
	 * Connection wrapper opened by init; every query and statement in this class goes through it.
	 */
	private DBAccess dba;

	// holds the reference to the singleton database(s)
	private static P2PDirectoryRepository _dbref;

	// this class is singleton
	public static P2PDirectoryRepository getRepository()  throws java.sql.SQLException
	{
		// The instance is built on the first call. An AutoMedException from construction is
		// printed and rethrown as an SQLException that carries only its message, and _dbref stays
		// null so a later call tries again.
		if(_dbref == null) {
			try {
				_dbref = new P2PDirectoryRepository();
			}catch(AutoMedException ae) {
				System.out.println("Failed to create a new instance of P2PDirectoryRepository:");
				ae.printStackTrace();
				throw new java.sql.SQLException(ae.getMessage());
			}
		}
		return _dbref;
	}
	
	// this constructor is private since only one instance of this class is allowed
	private P2PDirectoryRepository() throws SQLException, AutoMedException 
	{
		init();			
	}
	
	// initialise the DB connection
	private void init() throws SQLException, DBInstanceException
	{
        // Uses the static settings read from the configuration file, so a key missing from that
        // file reaches the factory as null. With auto-commit on, each statement commits by itself,
        // so multi-statement operations such as removePeers are not atomic.
        dba = DBAccessFactory.getDBAccessInstance(driver, url, username, password, null);
		dba.setAutoCommit(true);
	}
	
	// script for initialising the database
	protected void initialiseRepository() throws AutoMedException
	{
		try
		{
			// Every directory table is dropped before any is created, and the test table is left
			// untouched. An SQLException at any step is wrapped in AutoMedException, and the
			// tables handled before it stay as they are.
			dropTable(PEER_SCHEMA_TABLE_NAME);
			dropTable(SCHEMA_TABLE_NAME);
			dropTable(PEER_TABLE_NAME);
			dropTable(MODEL_TABLE_NAME);
			dropTable(SCHEMA_PROFILE_TABLE_NAME);
			dropTable(DATASOURCE_TABLE_NAME);
			dropTable(PATHWAY_TABLE_NAME);
			dropTable(TRANSFORMATION_TABLE_NAME);
			// createTable drops again before creating, so each of these calls would also work on
			// its own.
			createTable(PEER_SCHEMA_TABLE_NAME);
			createTable(SCHEMA_TABLE_NAME);
			createTable(PEER_TABLE_NAME);
			createTable(MODEL_TABLE_NAME);
			createTable(SCHEMA_PROFILE_TABLE_NAME);
			createTable(DATASOURCE_TABLE_NAME);
			createTable(PATHWAY_TABLE_NAME);
			createTable(TRANSFORMATION_TABLE_NAME);
		}
		catch(SQLException sqe)
		{
			throw new AutoMedException("Failed to initialise repository", sqe);
		}
	}
	
	//for testing purposes
	public void test() throws Exception
	{
		// Exercises the public API against a freshly emptied repository and prints the peer,
		// schema and peer-schema tables after each step; the schema name mixes quotes and
		// backslashes to exercise escapeString.
		initialiseRepository();
		System.out.println("INITIALISED");
		printRepository();
		addPeer("alice", "alice_url");
		System.out.println("ADDED ALICE");
		printRepository();
		addPeer("bob", "bob_url");
		System.out.println("ADDED BOB");
		printRepository();
		addSchema("e\' \\\\ \\r_s1" ,
				"er_s1_description",
			"here should be the structure of er_s1");
		System.out.println("ADDED ER_S1");
		printRepository();
		addPeerSchema("e\' \\\\ \\r_s1", "alice");
		System.out.println("ADDED ALICE->ER_S1");
		printRepository();
		// er_s2 was never added with addSchema, so addPeerSchema returns false here and no
		// peer_schema row is written.
		addPeerSchema("er_s2", "bob");
		System.out.println("ADDED BOB->ER_S2");
		printRepository();
		addPeerSchema("e\' \\\\ \\r_s1", "bob");
		System.out.println("ADDED BOB->ER_S1");
		printRepository();
		updatePeer("alice", "updated_url_for alice");
		System.out.println("UPDATED ALICE");
		printRepository();
		// carol was never added, so updatePeer finds no row, returns false and changes nothing.
		updatePeer("carol", "\\  \' \" \\\'\\\"\\\\\'\\\\\"");
		System.out.println("UPDATED ALICE");
		printRepository();
		System.out.println(resultString((Vector)getPeersImplementing("e\' \\\\ \\r_s1")));
	}	
    
	// creates an entry in the peer table
	// returns true if the row was added, false if a peer with the same domain, name and url exists
	public boolean addPeer(String[] peerValues) throws SQLException
	{
		// Uniqueness is judged on domain, name and url only. Re-adding a known peer with a
		// different status returns false and leaves the stored row unchanged.
		String[] componentFieldNames = {PEER_TABLE[0][0], PEER_TABLE[1][0], PEER_TABLE[2][0]};
		return addUniqueRowFromNoneKeyColumns(peerValues, componentFieldNames, PEER_TABLE_NAME);
	}

	public boolean addPeer(String peerName, String peerUrl) throws SQLException
	{
		// Fills domain and the six trailing columns with empty strings so that the array matches
		// the nine peer columns in order.
		return addPeer(new String []{"",peerName,peerUrl,"","","","","",""});
	}

	/**
	 * Keyed on name, the first schema column. An existing schema has its description and structure
	 * overwritten; otherwise a new row is inserted. The method returns true in both cases.
	 */
	public boolean addSchema(String name, String description, String structure) throws SQLException
	{   String[] schemeDetails={name, description, structure};
		
		// insert the schema, or update it if it already exists
		if(!rowExists(SCHEMA_TABLE_NAME,name)){
		  executeStatement(sqlForInsert(SCHEMA_TABLE_NAME , schemeDetails));
		}else{
		  executeStatement("update "+SCHEMA_TABLE_NAME + 
		              " set name="+getQuotedAndEscapedValue(name)+", "+
		              "description="+getQuotedAndEscapedValue(String.valueOf(description))+", "+
		              "structure="+getQuotedAndEscapedValue(String.valueOf(structure))+" "+
		              "where name="+getQuotedAndEscapedValue(name) );		    
		}

		return true;
	}


	/**
	 * Returns false unless the schema and a peer with that name both exist already; the private
	 * overload does the work.
	 */
	public boolean addPeerSchema(String schemaID, String peerID) throws SQLException
	{
		return addPeerSchema(new String[] {schemaID, peerID});
	}

	/**
	 * Inserts only when no schema with the same name exists and never updates, unlike the public
	 * three-argument overload.
	 */
	private boolean addSchema(String[] schemaDescription) throws SQLException {
		return addUniqueRow(schemaDescription, SCHEMA_TABLE_NAME);
	}
    
    /**
     * Duplicates are judged on peer_name, public_schema and data_source. Because pathwayInfo is
     * typed Object[], the Object[] overloads run, so Long and Float elements are written unquoted:
     * a Float quality of 0.5f becomes 0.5 in the SQL, while String elements are quoted.
     */
    public synchronized boolean addPathway(Object[] pathwayInfo) throws SQLException
    {
        String[] componentFieldNames = {PATHWAY_TABLE[0][0], PATHWAY_TABLE[1][0], PATHWAY_TABLE[2][0]};
        return addUniqueRowFromNoneKeyColumns(pathwayInfo, componentFieldNames, PATHWAY_TABLE_NAME);
    }
    
    public synchronized boolean addPathwayTranformation(Object[] pathwayTransInfo) throws SQLException
    {
        // Inserts with no duplicate check, so two calls with the same values store two rows; the
        // result is always true.
        addRow(pathwayTransInfo, TRANSFORMATION_TABLE_NAME);
        return true;
    }
    
    public synchronized boolean addDataSource(String peerName, String publicSchema, String sourceName, String type, String capability) throws SQLException
    {
		    // The data source row is written only when the pathway table has no row for this peer,
		    // public schema and source, so this must run before the matching addPathway or nothing
		    // is written. The data_source table itself is not checked, so two calls made before
		    // any pathway exists insert two identical rows.
		    if(!rowExists(PATHWAY_TABLE_NAME, new String[] {peerName, publicSchema, sourceName}, new String[]{PATHWAY_TABLE[0][0], PATHWAY_TABLE[1][0], PATHWAY_TABLE[2][0]}))
		    {
		        addRow(new Object[] {sourceName, type, capability}, DATASOURCE_TABLE_NAME);
		    }
        return true;
    }
    
    public void test_AddDate(String date1, String date2, long millisec_interval) throws SQLException
    {
        // The interval is turned into text and goes through the String[] insert, which quotes it
        // like the two dates.
        String[] values = {date1, date2, millisec_interval + ""};
        executeStatement(sqlForInsert(TEST_TABLE_NAME,values));
        
    }
    
    public Vector test_GetDate() throws SQLException
    {
        // Returns every test row as a Map, or null only if dba yields no result set.
        return executeQuery(sqlForSimpleSelect(TEST_TABLE_NAME, null, null));
        
    }

	/**
	 * Plain insert with no duplicate check, unlike the four-argument overload, which updates a
	 * model of the same name.
	 */
	public boolean addModel(String modelName, String modelDescription, String modelStructure) throws SQLException
	{   addRow(new String[] {modelName, modelDescription, modelStructure}, MODEL_TABLE_NAME);
		return true;
	}

	/**
	 * Uses the same insert-or-update on name as addSchema, applied to the model table; the result
	 * is always true.
	 */
	public boolean addModel(String modelName, String modelDescription, String modelStructure, String[] schemaIDs) throws SQLException
	{	String[] modelDetails={modelName, modelDescription, modelStructure};
		
		// insert the model, or update it if it already exists
		if(!rowExists(MODEL_TABLE_NAME,modelName)){
		  executeStatement(sqlForInsert(MODEL_TABLE_NAME , modelDetails));
		}else
		{
		  executeStatement("update "+MODEL_TABLE_NAME + 
		              " set name=" + getQuotedAndEscapedValue(modelName) + ", "+
		              "description=" + getQuotedAndEscapedValue(String.valueOf(modelDescription)) + ", "+
		              "structure=" + getQuotedAndEscapedValue(String.valueOf(modelStructure)) + " "+
		              "where name="  + getQuotedAndEscapedValue(modelName) );		    
		}
		
		return true;
	}

	public void addSchemeProfile(String peerID, String schemeID,
			String modelID) throws SQLException 
	{
		// The array order matches the schema_profile columns peer_name, schema_name and
		// model_name. There is no duplicate check, so repeated calls add repeated rows, and
		// getModelNames then returns the model name once per row.
		addRow(new String[]{peerID,schemeID,modelID}, SCHEMA_PROFILE_TABLE_NAME);
	}

	/**
	 * True when at least one model row has exactly this name.
	 */
	public boolean isModelExist(String name) throws SQLException {
	Map<String,String> model=new HashMap<String, String>();
	model.put("name", name);
	return rowExists(MODEL_TABLE_NAME, model);
	}

	/**
	 * schemaInPeer must be {schema name, peer name}, the peer_schema column order. The schema is
	 * checked by name and the peer by name alone. A pair that already exists is not inserted
	 * again, yet the result is still true, so true means the link is present afterwards rather
	 * than newly added.
	 */
	private boolean addPeerSchema(String[] schemaInPeer) throws SQLException 
	{   if (rowExists(SCHEMA_TABLE_NAME,schemaInPeer[0]) && rowExists(PEER_TABLE_NAME,new String[]{schemaInPeer[1]}, new String[]{PEER_TABLE[1][0]}))
	    {
            String[] componentFieldNames = getColumnNames(PEER_SCHEMA_TABLE_NAME);
            if (!rowExists(PEER_SCHEMA_TABLE_NAME, schemaInPeer, componentFieldNames))
                executeStatement(sqlForInsert(PEER_SCHEMA_TABLE_NAME, schemaInPeer));
		    return true;
	    }
	    else
		    return false;
	}

	// updates the url of an existing peer
	public synchronized boolean updatePeer(String peerName, String peerUrl) throws SQLException
	{   if(rowExists(PEER_TABLE_NAME,new String[]{peerName}, new String[]{PEER_TABLE[1][0]}))
		{   
			// Rows are matched by name only, so every peer row with this name, in any domain, gets
			// the new url; the method returns false when no such row exists.
			Map<String,String> conditions=new HashMap<String, String>();
			conditions.put("name", peerName);
			Map<String,String> settings=new HashMap<String, String>();
			settings.put("url", peerUrl);
			executeStatement(sqlForUpdateTable(PEER_TABLE_NAME, settings, conditions));
			return true;
		}
		else
			return false;
	}

	// updates the status and last update time of an existing peer
	public synchronized boolean updatePeer(String peerName, String peerUrl, String status,
	        String timestamp) throws SQLException
	{
	    // Rows are matched on both name and url. url is set to its own value, and status and
	    // last_update are replaced. The timestamp passes through getSQLValue as a String, so it is
	    // written quoted, for example '1000'.
	    boolean processed = false;
	    
		if(rowExists(PEER_TABLE_NAME,new String[]{peerName, peerUrl}, new String[]{PEER_TABLE[1][0], PEER_TABLE[2][0]}))
		{   
			Map<String,String> conditions=new HashMap<String, String>();
			conditions.put("name", peerName);
			conditions.put("url", peerUrl);
			Map<String,String> settings=new HashMap<String, String>();
            settings.put("url", peerUrl);
            settings.put("status", status);
            settings.put("last_update", timestamp);
			executeStatement(sqlForUpdateTable(PEER_TABLE_NAME, settings, conditions));
			processed = true;
		}
		
		return processed;
	}
    

	// gets the schema description from the public_schema_info table
	public Vector getPublicSchema(String schemaID) throws SQLException
	{	
		// Returns the rows with this name as Maps keyed by column; an unknown name gives an empty
		// Vector.
		Map conditions=new HashMap();
		conditions.put("name", schemaID);
		
		return executeQuery(sqlForSimpleSelect(SCHEMA_TABLE_NAME, null, conditions));
	}

	public Vector getModelNames(String schemeID) throws SQLException
	{
	    // Each element is a Map holding only model_name; a schema profiled by several peers yields
	    // its model names once per profile row.
	    Map conditions=new HashMap();
	    conditions.put("schema_name", schemeID);
	    String [] columnNames= {"model_name"};
	    Vector models=executeQuery(sqlForSimpleSelect(SCHEMA_PROFILE_TABLE_NAME, columnNames, conditions));
	    return models;
	}

	public Vector getModel(String modelId) throws SQLException 
	{
	    Map conditions=new HashMap();
	    conditions.put("name", modelId);
	    return executeQuery(sqlForSimpleSelect(MODEL_TABLE_NAME, null, conditions));
	}

	public Vector getPublicSchemas() throws SQLException
	{
		// Joins schema_profile to the schema and peer tables, so a schema is listed only when a
		// profile row names an existing peer and an existing schema; peer_schema is not used here.
		// distinct applies to the whole selected tuple, so a schema still appears once per peer
		// that profiles it.
		String sql = "select distinct sp." + "peer_name" + ", sp." + "schema_name" + " as name, " + "psi." + "description" + ", " + " pi." + "status" + ", " + "pi." + "last_update" + " " +
			    " from "+SCHEMA_PROFILE_TABLE_NAME + " as sp, " +
			    SCHEMA_TABLE_NAME + " as psi, " + 
			    PEER_TABLE_NAME + " as pi " + 
			    " where pi.name" + "=sp.peer_name " + 
			    "and psi.name" + "=sp.schema_name";
		
		return executeQuery(sql);
	}
    
    public synchronized Vector getPathwayAbstractDescriptions(String publicSchemaName) throws SQLException
    {
        // Inner join on the data source name, so a pathway whose source has no data_source row is
        // left out, and a source name stored twice in data_source returns that pathway twice.
        String sql = "select pwt.*, dst.*  from " + PATHWAY_TABLE_NAME + " as pwt, "  + DATASOURCE_TABLE_NAME 
             + " as dst where pwt.data_source = dst.name and pwt.public_schema = " + getQuotedAndEscapedValue(String.valueOf(publicSchemaName));
        
        Logger.debug(P2PDirectoryRepository.class.getSimpleName(), "getPathwayAbstractDescriptions()", "sql = " + sql, 2, 10);

        return executeQuery(sql);        
    }
	
	public Vector getPeersImplementing(String schemaID) throws SQLException 
	{
	    String peerTable=PEER_TABLE_NAME;
	    String schemaTable=PEER_SCHEMA_TABLE_NAME;
	    // The schema ID is quoted and escaped once here and spliced straight into the SQL. The
	    // result holds the name and url of each peer row linked through peer_schema, one entry per
	    // matching peer row.
	    schemaID = getQuotedAndEscapedValue(schemaID);
	    String sql0="select "+peerTable+"."+"name"+ " , "+
	    peerTable+"."+"url";
	    String sql1=sql0+" from "+
	    peerTable+","+schemaTable;
	    String sql2=sql1+" where "+
	    schemaTable+"."+"schema_name"+
	    "="+schemaID+" and "+
	    peerTable+"."+"name"+
	    "="+schemaTable+"."+"peer_name";
	    Vector vec=executeQuery(sql2);
	    return vec;

	}
	
	public Vector getAllPeers() throws SQLException 
	{	
	    
	    String t_peers=PEER_TABLE_NAME;
	     
	    // Every column of every peer row, with no filter.
	    String sql1="select "+t_peers+".*";
	    String sql0=sql1+" from "+t_peers;
	     
	    Vector vec=executeQuery(sql0);
	    return vec;
		
	}
		
	public Vector getSchemasImplementedBy(String peerID) throws SQLException 
	{
		String schemaTable=SCHEMA_TABLE_NAME;
		String schemaInPeerTable=PEER_SCHEMA_TABLE_NAME;

	    // Mirrors getPeersImplementing in the other direction: it links through peer_schema and
	    // returns the name and description of each schema the peer is linked to.
	    peerID = getQuotedAndEscapedValue(peerID);
	    String sql0="select "+schemaTable+"."+"name"+ " , "+
	    schemaTable+"."+"description";
	    String sql1=sql0+" from "+
	    schemaTable+","+schemaInPeerTable;
	    String sql2=sql1+" where "+
	    schemaInPeerTable+"."+"peer_name"+
	    "="+peerID+" and "+
	    schemaTable+"."+"name"+
	    "="+schemaInPeerTable+"."+"schema_name";
	    Vector vec=executeQuery(sql2);
	    return vec;
		
	}
	
	// returns a sql query string
	private String sqlForSimpleSelect(String tableName, Object[] columns, 
	                                  Map whereConditions)
	{
	    // A null or empty column list selects *, and a null or empty condition map adds no where
	    // clause. Example: table model, no columns and the condition name m1 give select * from
	    // model where name='m1'.
	    String columnList = (columns == null || columns.length == 0) ? "*" : getStringFor(columns,",");
	    String whereClause = "";
	    if (whereConditions != null && whereConditions.size() != 0)
	    {
	        
	         whereClause = " where " + getWhereClause(whereConditions);
	    }        
	    return "select " +columnList+ " from "+ tableName + whereClause;
	}

	//whereConditions1: < or whereConditions2: >
    private String sqlForSimpleSelect(String tableName, Object[] columns,
                                      Map whereConditions, Map whereConditions1,
                                      Map whereConditions2)
    {
        // whereConditions1 adds column<value tests and whereConditions2 adds column>value tests,
        // each joined by and. Both are appended after the equality clause with a leading and, so
        // callers must pass a non-empty whereConditions whenever they pass either of the others.
        String columnList = (columns == null || columns.length == 0) ? "*" :
                            getStringFor(columns, ",");
        String whereClause = "";
        if (whereConditions != null && whereConditions.size() != 0)
        {
            whereClause =
                    " where " + getWhereClause(whereConditions);
        }

        String whereClause1 = "";
        if (whereConditions1 != null)
        {
            whereClause1 =
                    " and " + getWhereClauseWithOperator(whereConditions1," and ",
                                                         "<");
        }

        String whereClause2 = "";
        if (whereConditions2 != null)
        {
            whereClause2 =
                    " and " + getWhereClauseWithOperator(whereConditions2,
                                                         " and ", ">");
        }

        return "select " + columnList + " from " + tableName + whereClause +
                whereClause1 + whereClause2;
    }
	
	// update obj1 set var1 = 'val1', var2='val2',... where var3 = 'val3' and var4 = ... etc
	private String sqlForUpdateTable(String tableName, Map setParams, Map whereConditions)
	{
	    // Both maps must be non-empty, since the where keyword is always written. Example:
	    // settings url u2 and condition name alice give update peer_info set url='u2' where
	    // name='alice'.
	    String updateClause = getUpdateClause(setParams);
	    String whereClause = getWhereClause(whereConditions); 
	    return "update " + tableName + " set "+updateClause+" where "+whereClause;
	}
    
    
    // delete from obj1 where var1 = 'val1' and var2 = ... etc
    private String sqlForDeletion(String tableName,  Map whereConditions,
                                  Map whereConditions1, Map whereConditions2)
    {
        // whereConditions must be non-null and non-empty because the where keyword is always
        // written. The extra maps add the same < and > tests as the matching select overload, so a
        // delete given the same maps as an earlier select removes the same rows; removePeers
        // relies on this.
        String whereClause = getWhereClause(whereConditions);
        
        String whereClause1 = "";
        if (whereConditions1 != null)
        {
            whereClause1 =
                    " and " + getWhereClauseWithOperator(whereConditions1," and ",
                                                         "<");
        }
        
        String whereClause2 = "";
        if (whereConditions2 != null)
        {
            whereClause2 =
                    " and " + getWhereClauseWithOperator(whereConditions2,
                                                         " and ", ">");
        }
        
        
        return "delete from " + tableName + " where " + whereClause +
                whereClause1 + whereClause2;
    }

    private String sqlForUpdateTable(String tableName, Map setParams,
                                     Map whereConditions, Map whereConditions1,
                                     Map whereConditions2)                                     
    {
        // Combines the set list with the equality, < and > clauses; updatePeersStatus uses it with
        // only the > map.
        String updateClause = getUpdateClause(setParams);
        String whereClause = getWhereClause(whereConditions);
        
        String whereClause1 = "";
        if (whereConditions1 != null)
        {
            whereClause1 =
                    " and " + getWhereClauseWithOperator(whereConditions1," and ",
                                                         "<");
        }
        
        String whereClause2 = "";
        if (whereConditions2 != null)
        {
            whereClause2 =
                    " and " + getWhereClauseWithOperator(whereConditions2,
                                                         " and ", ">");
        }
        
        
        return "update " + tableName + " set " + updateClause + " where " +
                whereClause + whereClause1 + whereClause2;
    }

	
	private String sqlForCreateTable(String tableName)
	{
		// The column order in tables decides the order of the created columns, which sqlForInsert
		// relies on because it lists columns the same way. For model this yields create table
		// model( name varchar, description varchar, structure varchar ), one column per line.
		String[][] columns = (String[][])tables.get(tableName);
		String first = "create table " + tableName;
		String code = first + "(\n";
		for (int i = 0; i < columns.length; i++)
		{
			String[] entry = columns[i];
			String fieldName = entry[0];
			String javaType = entry[1];
			
			// No comma after the last column.
			String isLast = (i == columns.length -1) ? "" : ",";
			
			code = code + fieldName + " " + javaType + isLast + "\n";
		}
		code = code + ")";
		return code;
	}
	
	private String sqlForDropTable(String tableName)
	{
		// cascade also removes database objects that depend on the table, which lets
		// initialiseRepository drop the tables in its fixed order.
		return "drop table " + tableName + " cascade";
	}
	
	// prepare the insert string for the Query DB table
	// pre: columnNames != null && values != null
	private String sqlForInsert(String tableName, Object[] values)
	{
		// values must have one element per declared column, in column order; each is rendered by
		// getSQLValue, so Long and Float elements stay unquoted.
		String first = "insert into " + tableName + "\n";
		String s1 = getStringFor(getColumnNames(tableName), ",");
		String s2 = first + "(" + s1 + ")" + "values\n";
		String inputs = getStringFor(getSQLValues(values), ",");
		String s3 = s2 + "(" + inputs + ")";
		
		return s3;
	}
    
    // like the one above, with all values quoted and escaped as strings
    private String sqlForInsert(String tableName, String[] values)                                 
    {
        // Java picks this overload whenever the static type is String[], so every value, numeric
        // text included, is quoted.
        String first = "insert into " + tableName + "\n";
        String s1 = getStringFor(getColumnNames(tableName), ",");
        String s2 = first + "(" + s1 + ")" + "values\n";
        String inputs = getStringFor(getQuotedAndEscapedValues(values), ",");
        String s3 = s2 + "(" + inputs + ")";
        return s3;
    }
	
	private String[] getQuotedAndEscapedValues(String[] values)
	{
	    // Works element by element; the result has the same length and order as values.
	    String[] quotedValues = new String[values.length];
	    for (int i = 0; i < quotedValues.length; i++)
            quotedValues[i] = getQuotedAndEscapedValue(values[i]);
	    return quotedValues;
	}
	
	private String getQuotedAndEscapedValue(String value)
	{
        // Wraps the escaped text in single quotes so it can be spliced into SQL as a string
        // literal.
        String v = "'";
        v = v + escapeString(value) + "'";
        return v;
	}

	private boolean isStringType(String javaType)
	{
		return VARCHAR.equals(javaType);
	}
	
	
	
	// get the column names in the specified table
	// @return array with the column names
	private String[] getColumnNames(String tableName)
	{
		// Names in declaration order; this is the column list of every insert.
		return getElement(tableName, 0);
	}
	
	//get the columns' type in the specified table
	// @return array with the column types
	private String[] getColumnTypes(String tableName)
	{
		return getElement(tableName, 1);
	}
	
	
	// get the specified column data in the specified table
	// column=0 => column names
	// column=1 => SQL types
	private String[] getElement(String tableName, int column)
	{
		// Reads one position of each column pair, 0 for the name and 1 for the type; an unknown
		// table name makes the lookup null and the length access throws NullPointerException.
		String[][] columns = (String[][])tables.get(tableName);
		String[] elements = new String[columns.length];
		for (int i = 0; i < columns.length; i++)
		{
			elements[i] = columns[i][column];
		}
		return elements;
	}
	
	// "abc", "vv" => "abc,vv"
	private String getStringFor(Object[] strings, String separator)
	{
		// Uses each element's string form; an empty array gives the empty string, which leaves a
		// caller's where clause empty.
		String output = "";
		for (int i = 0; i < strings.length; i++)
		{
			String isLast = (i == strings.length -1) ? "" : separator;
			output = output + strings[i] + isLast;
		}
		return output;
	}
	
	//drops a table
	private void dropTable(String tableName) throws SQLException
	{
	    // Checks existence first so that initialising an empty database does not fail on a missing
	    // table.
	    if (dba.isTableExist(tableName))
	    {
    		String sql = sqlForDropTable(tableName);
    		dba.executeStatement(sql);
    		System.out.println("Dropped table " + tableName);
	    }
	}
	
	//creates a new table
	private void createTable(String tableName) throws SQLException
	{
		// Drops first so that an existing table with an older layout is replaced rather than
		// causing a create error.
		dropTable(tableName);
		String sql = sqlForCreateTable(tableName);
		dba.executeStatement(sql);
	}

	private String getWhereClause(Map whereParams)
	{
		return getEqualities(whereParams, " and ");
	}
    
    private String getUpdateClause(Map setParams)
    {
        return getEqualities(setParams,",");
    }
	
	private String getEqualities(Map params, String separator)
	{
	    // Keys are written as they are, without quoting, so a key may be any SQL expression;
	    // values go through getSQLValue. Pair order follows HashMap iteration, which is
	    // unspecified, and that does not matter for and-joined tests or comma-separated set lists.
	    // Example: status up gives status='up'.
	    String equalities[] = new String[params.keySet().size()];
        int count =0;
        for (Iterator iter = params.keySet().iterator(); iter.hasNext();)
        {
            Object key = iter.next();
            Object value = params.get(key); 
            String quotedAndEscapedValue = getSQLValue(value);
            equalities[count++] = key + "=" + quotedAndEscapedValue;
        }
        return getStringFor(equalities,separator);

	}
    
    private String getWhereClauseWithOperator(Map params, String separator,
                                              String op)
    {
        // Same as getEqualities, with op in place of =. Example: the key 1000-last_update, the
        // Long 300 and op > give 1000-last_update>300.
        String equalities[] = new String[params.keySet().size()];
        int count = 0;
        for (Iterator iter = params.keySet().iterator(); iter.hasNext(); )
        {
            Object key = iter.next();
            Object value = params.get(key);
            String quotedAndEscapedValue = getSQLValue(value);
            equalities[count++] = key + op + quotedAndEscapedValue;
        }
        return getStringFor(equalities, separator);

    }
	
	private String[] getSQLValues(Object[] values)
	{
	    String[] sqlValues = new String[values.length];
	    for (int i = 0; i < sqlValues.length; i++)
            sqlValues[i] = getSQLValue(values[i]);
        return sqlValues;
	}
	
	private String getSQLValue(Object value)
	{
	    // Long and Float become bare numbers. Anything else, Integer included, is converted with
	    // toString and quoted, so a null value throws NullPointerException.
	    String sqlValue = null;
        if (value instanceof Long)
            sqlValue = ((Long)value).toString();
        else if (value instanceof Float)
            sqlValue = ((Float)value).toString();
        else            
                sqlValue = getQuotedAndEscapedValue(value.toString());
        return sqlValue;
        	            	    
	}

    // returns true if a record with the given values exists for the given table                
	private boolean rowExists(String table, String[] valuesOfColumns, String[] columnNames) throws SQLException
	{
        // Pairs columnNames[i] with valuesOfColumns[i]. valuesOfColumns must be at least as long
        // as columnNames and extra values are ignored, which lets addPeer check only the first
        // three of its nine values.
        Map whereConditions=new HashMap();
        for (int i = 0; i < columnNames.length; i++)
            whereConditions.put(columnNames[i], valuesOfColumns[i]);
        
        return rowExists(table, whereConditions);
	}
	
//	this method is similar to the method above, for values of different types
	private boolean rowExists(String table, Object[] valuesOfColumns, String[] columnNames) throws SQLException
	{	
		// Uses the same pairing, but Long and Float values stay numeric in the generated tests.
		Map whereConditions=new HashMap();
        for (int i = 0; i < columnNames.length; i++)
            whereConditions.put(columnNames[i], valuesOfColumns[i]);
        
        return rowExists(table, whereConditions);
	}

//  look for a row in a table that fulfils the given conditions 	
	private boolean rowExists(String table, Map whereConditions) throws SQLException
	{
		// Selects only the condition columns and checks whether a first row exists. A null result
		// set counts as absent, and an SQLException while advancing is logged and also reported as
		// absent, so callers then take their not-found branch.
		String sql = sqlForSimpleSelect(table, whereConditions.keySet().toArray(), whereConditions);
		ResultSet rs = dba.executeQuery(sql);	
		if(rs==null) return false;
		boolean exists = false;
		    try{
		        exists = rs.next();
		    }catch(SQLException sqle){
		        Logger.error(P2PDirectoryRepository.class.getSimpleName(), "rowExists()", "Failed to advance to next row due to: "+
                        sqle.getMessage(), sqle);
		    }
		return exists;
		
	}
    
    private boolean rowExists(String table, int id) throws SQLException
    {
        return rowExists(table, String.valueOf(id));
    }
    
    
    //returns true if row exists and false otherwise
    private boolean rowExists(String table, String strId) throws SQLException
    {
        // Treats the first declared column as the key: name for the model and public_schema_info
        // tables, and domain for peer_info.
        String firstPrimaryKey = ((String[][])tables.get(table))[0][0];
        return rowExists(table, new String[] {strId}, new String[] {firstPrimaryKey});
    }
	
    // adds a row with values in single quotes, unless a row with the same first column value exists
	private boolean addUniqueRow(String[] strValues, String table) throws SQLException
	{		
        // Uniqueness rests on the first column only; when that value is already present, nothing
        // is inserted and the result is false.
        if (!rowExists(table, strValues[0]))
        {
            addRow(strValues, table);
            return true;
        }
        return false;
	}
    
    private void addRow(String[] strValues, String table) throws SQLException
    {
        // Every value is quoted as a string literal.
        String query = sqlForInsert(table, strValues);
        executeStatement(query);
    }

    private void addRow(Object[] values, String table) throws SQLException
    {
        // Long and Float values are written unquoted; everything else is quoted.
        String query = sqlForInsert(table, values);
        executeStatement(query);
    }


    
	// adds the row unless one with the same values in the given columns exists
	private boolean addUniqueRowFromNoneKeyColumns(String[] columnValues, String[] columnNames, String table) throws SQLException
	{		
	    // columnNames picks which leading values decide uniqueness, and the full columnValues
	    // array is then inserted. When a match exists, the result is false and nothing is
	    // inserted.
	    if (!rowExists(table, columnValues, columnNames))
	    {
            String query = sqlForInsert(table, columnValues);
            executeStatement(query);          
	    }
	    else return false;
	    return true;
	}
	
private boolean addUniqueRowFromNoneKeyColumns(Object[] columnValues, String[] columnNames, String table) throws SQLException
{       
    // Same as the String[] version, but the Object[] insert leaves Long and Float values unquoted.
    if (!rowExists(table, columnValues, columnNames))
    {
        String query = sqlForInsert(table, columnValues);
        executeStatement(query);          
    }
    else return false;
    return true;
}
    
    //do not to return the result set vector
    private void executeStatement(String statement) throws SQLException 
    {
        // Each call commits by itself because auto-commit is set in init.
        dba.executeStatement(statement);
    }
    
    // executes the query and returns the rows as a Vector of Maps,
    // or null if there is no result set
    private Vector executeQuery(String query) throws SQLException 
    {
        // Returns null rather than an empty Vector when dba yields no result set; an empty Vector
        // means the query ran but matched nothing.
        ResultSet rs = dba.executeQuery(query);
        Vector vec = null;
        if (rs!=null)
            vec = getResultVector(rs);

        return vec;
    }
    
    
    public static void main(String[] args)
	{
		try
		{
			// Running this class rebuilds every directory table, which discards their existing
			// rows.
			P2PDirectoryRepository.getRepository().initialiseRepository();
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * This method rearranges ResultSet returns it in a vector, so we can pass it on.
	 */
	private Vector getResultVector(ResultSet rs) throws SQLException 
	{
		Vector v=new Vector();//returned vector;
		// Drains the result set; each row is converted by dba.getCurrentRow before the cursor
		// moves on.
		while(rs.next())
		{
			v.add(getCurrentRow(rs));
		}
		return v;
	}
    
    private Map getCurrentRow(ResultSet rs) throws SQLException 
    {
        return dba.getCurrentRow(rs);
    }
	
	private void printRepository() throws SQLException
	{
	    String pi = PEER_TABLE_NAME;
		String pst = PEER_SCHEMA_TABLE_NAME;
		String psit = SCHEMA_TABLE_NAME;

		// Fetches all rows of the peer, schema and peer-schema tables for the console dump used by
		// test.
		Vector peers = executeQuery(sqlForSimpleSelect(pi, null, null));
		Vector pubs = executeQuery(sqlForSimpleSelect(psit, null, null));
		Vector imp = executeQuery(sqlForSimpleSelect(pst, null, null));
		System.out.println("   ---" + pi + "---");
		System.out.println(resultString(peers));
		System.out.println("   ---" + psit + "---");
		System.out.println(resultString(pubs));
		System.out.println("   ---" + pst + "---");
		System.out.println(resultString(imp));
	}
	
	private String resultString(Vector vector)
	{
		// Relies on Vector.toString, which prints each row Map in turn.
		return vector.toString();
	}
    
    private String escapeString(String str)
    {
        // Backslashes are replaced before quotes, so the backslash added in front of each quote is
        // not doubled again by the first replacement.
        String backSlash = "\\\\";
        String quote = "\\'";
        String backSlashEscaped = backSlash + backSlash;
        String quoteEscaped = "\\\\'";
        str = uk.ac.ic.doc.automed.Util.replaceAll(str, backSlash, backSlashEscaped);
        return uk.ac.ic.doc.automed.Util.replaceAll(str, quote, quoteEscaped);
    }
    
    //--------------------//PEER STATUS MANAGEMENT
    // gets the peer IDs with specified status
    public String[] getPeers(String status) throws SQLException 
    {   
        // Returns null, not an empty array, when no peer has this status, so callers must check
        // for null. The names come from the name key of each row Map, in query order.
        String[]  peers = null;
        Map params = new HashMap();
        params.put("status", status);
        String[] columns = {"name"};
        Vector result = executeQuery(sqlForSimpleSelect(PEER_TABLE_NAME, columns,
                                                       params));
        if (result != null && result.size() > 0)
        {
            peers = new String[result.size()];
            int count = 0;
            for (Iterator iter = result.iterator(); iter.hasNext();)
            {
                      Map rowPeer = (Map)iter.next();
                      String name = (String)rowPeer.get("name");
                      peers[count++] = name;
            }
        }
             
        
        return peers;
    }
    
    //changes the status of the peers with old status == status, given some conditions
    public synchronized void updatePeersStatus(String oldStatus, String newStatus,
                                  String timestamp_d, String timestamp_s ) throws SQLException 
    {
        // Here setParams holds the condition status=oldStatus and setParams2 holds the new values.
        // With oldStatus alive, newStatus dead, timestamp_d 1000 and timestamp_s 300, the SQL is
        // update peer_info set status='dead',last_update=1000 where status='alive' and
        // 1000-last_update>300. Only peers last updated more than 300 units before 1000 change,
        // and their last_update becomes 1000. Both timestamps must parse as long, or
        // NumberFormatException is thrown.
        Map setParams = new HashMap();
        setParams.put("status", oldStatus);
        Map whereCondition2 = new HashMap();
        whereCondition2.put(Long.parseLong(timestamp_d)+"-last_update", new Long(timestamp_s));
        
        Map setParams2 = new HashMap();
        setParams2.put("status", newStatus);
        setParams2.put("last_update", new Long(timestamp_d));
        
        String sql = sqlForUpdateTable(PEER_TABLE_NAME, setParams2,
                                       setParams, null, whereCondition2);
        if (Debugger.atSectionDebugLevel(105, 8)) Logger.debug(getClass(), "updatePeersStatus()", "update sql = \n" + sql);
        executeStatement(sql);
        
    }
    
    public synchronized boolean updatePeerAddress(String domain, String url, String newUrl) throws SQLException
    {
        // Here setParams is the where map, matching domain and the old url, and whereConditions
        // carries the new url, so matching rows get newUrl. The result is true even when no row
        // matched.
        Map setParams = new HashMap();
        setParams.put("domain", domain);
        setParams.put("url", url);
        Map whereConditions = new HashMap();
        whereConditions.put("url", newUrl);
        
        String sql = sqlForUpdateTable(PEER_TABLE_NAME, whereConditions, setParams);
        
        if (Debugger.atSectionDebugLevel(105, 8)) Logger.debug(getClass(), "updatePeerAddress()", "update sql = \n" + sql);
        executeStatement(sql);
        
        return true;
    }
    
    //deletes from the database peers with status == status, given some conditions
    public synchronized void removePeers(String status, String timestamp_d, String timestamp_s) throws SQLException
    {
        String[] peersToBeDeleted = new String[]{"name"};
        Map remParams = new HashMap();
        remParams.put("status", status);
            //cleaning up
        Map removePeers = new HashMap();
        // This is the same age test as updatePeersStatus: a row qualifies when timestamp_d minus
        // last_update is greater than timestamp_s.
        removePeers.put(Long.parseLong(timestamp_d)+" - last_update", new Long(timestamp_s));
        String sql = sqlForSimpleSelect(PEER_TABLE_NAME, peersToBeDeleted, remParams , null, removePeers);
        if (Debugger.atSectionDebugLevel(105, 8)) Logger.debug(getClass(), "removePeers()", "select eligible peers for removal = \n" + sql);
        Vector vec = executeQuery(sql);
        // Builds a quoted name list from the selected peers, such as ('alice','bob'), for deleting
        // their links by name.
        StringBuffer peersToBeDeletedStr=new StringBuffer("(");
        Map result;
        for (Iterator iter = vec.iterator(); iter.hasNext(); )
        {
            result = (HashMap)iter.next();
            peersToBeDeletedStr.append(getQuotedAndEscapedValue(String.valueOf(result.get("name")))).append(",");
        }
            // Removes the trailing comma; the list is used only when at least one peer was
            // selected, because with none it would reduce to a lone closing bracket.
            peersToBeDeletedStr.delete(peersToBeDeletedStr.length() - 1,
                                       peersToBeDeletedStr.length());
            peersToBeDeletedStr.append(")");
        
        if (vec!=null && vec.size()>0){
            // Peer rows are deleted by re-evaluating the status and age conditions rather than by
            // the name list; peer_schema and schema_profile rows are then deleted by name. Each
            // statement commits separately, so an error between them leaves link rows for peers
            // already removed.
            executeStatement(sqlForDeletion(PEER_TABLE_NAME, remParams , null, removePeers));
        
        //delete peer_schema
        sql = "delete from " + PEER_SCHEMA_TABLE_NAME +
                                     " where peer_name in " +
                                     peersToBeDeletedStr.toString();
                    if (Debugger.atSectionDebugLevel(105, 8)) Logger.debug(getClass(), "removePeers()", "remove peer-schema: sql = \n" + sql);
        executeStatement(sql);
        
        //delete schema_profile
        sql = "delete from " + SCHEMA_PROFILE_TABLE_NAME +
                                     " where peer_name in " +
                                     peersToBeDeletedStr.toString();
                    if (Debugger.atSectionDebugLevel(105, 8)) Logger.debug(getClass(), "removePeers()", "remove schema profile: sql = \n" + sql);
        executeStatement(sql);
        }
    }
    
    
}//end
