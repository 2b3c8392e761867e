/*
 * Creates and fills tables in a JDBC database from the objects of a schema that belong to the
 * sql_30 model. createRelationalTables turns each table object into an SQLTable, and addColumns
 * attaches its columns, primary key and foreign keys to it. The values of each column come from an
 * IQL query run through the query processor against the source schema, and SQLColumn.setValues
 * parses them into a row-key to literal map. executeSQL then creates or empties each table,
 * inserts the rows and adds foreign key constraints, all over the connection the constructors
 * open. sqlTables and createdTables persist across calls.
 */
package uk.ac.ic.doc.automed.reps;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessor;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.reformulate.LAVQueryReformulationException;
import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.p2p.AutoMedPeer;

public class RelationalOutputter {
	
	private Schema schema;//the global schema
	/**
	 * Filled by createRelationalTables with the schema objects whose construct belongs to the
	 * sql_30 model.
	 */
	private ArrayList allSchemaObjects;
	private Schema sourceSchema;//source schemas of expected output
	private String modelName;
	/**
	 * SQLTable instances already created through this outputter; executeSQL does not create or
	 * empty them again.
	 */
	private HashSet createdTables = new HashSet();
	/**
	 * Maps each table's first scheme name to its SQLTable; the key keeps the name before any peer
	 * suffix is added.
	 */
	private HashMap sqlTables = new HashMap();
	private Connection con;
	private String url;
	private String username;
	private String password;
	private String dbDriver;
	
	private static final String SQL_MODEL_NAME = "sql_30";
	private int tableUniqueIdentifier = 0;
	/**
	 * Set only by the peer constructor; when non-null, executeSQL appends it to every table name.
	 */
	private String peerName = null;
	
	/**
	 * Uses the first schema returned by getAttachedSchemas(3) as the query source, leaving
	 * sourceSchema null when none is attached, and connects to a fixed local PostgreSQL database.
	 */
	public RelationalOutputter(Schema schema2) throws AutoMedException {
		/*
		 * With a single schema, run query on itself to repopulate values. Use
		 * getAttachedSchemas to get contributing schemas.
		 */

		Schema[] tempSchema = schema2.getAttachedSchemas(3);
		if (tempSchema.length > 0)
		    this.sourceSchema = tempSchema[0];
		this.schema = schema2;
		this.modelName = SQL_MODEL_NAME;
		this.url = "jdbc:postgresql://localhost/automedoutput";
		this.dbDriver = "org.postgresql.Driver";
		this.username = "automed";
		this.password = "automed";
		this.allSchemaObjects = new ArrayList();
		this.connectToDB();
	}
	
	/**
	 * Same setup as the single-schema constructor, but also records the peer name that suffixes
	 * the output table names.
	 */
	public RelationalOutputter(AutoMedPeer p, Schema schema2) throws AutoMedException {
		/*
		 * With a single schema, run query on itself to repopulate values. Use
		 * getAttachedSchemas to get contributing schemas.
		 */
		peerName = p.getName();
		Schema[] tempSchema = schema2.getAttachedSchemas(3);
		if (tempSchema.length > 0)
		    this.sourceSchema = tempSchema[0];
		this.schema = schema2;
		this.modelName = SQL_MODEL_NAME;
		this.url = "jdbc:postgresql://localhost/automedoutput";
		this.dbDriver = "org.postgresql.Driver";
		this.username = "automed";
		this.password = "automed";
		this.allSchemaObjects = new ArrayList();
		this.connectToDB();
	}

	
	/**
	 * Takes the source schema and connection settings explicitly, and after connecting registers
	 * an SQL access method for the schema.
	 */
	public RelationalOutputter(Schema sourceSchema, Schema schema, String dbDriver, String url, String username, String password) throws AutoMedException {
		
		this.sourceSchema = sourceSchema;
		this.schema = schema;
		this.modelName = SQL_MODEL_NAME;
		this.url = url;
		this.dbDriver = dbDriver;
		this.username = username;
		this.password = password;
		this.allSchemaObjects = new ArrayList();
		this.connectToDB();
		
		//and now update AccessTable
		AccessMethod.createAccessMethod(schema, url, Protocol.getProtocol(SQL_MODEL_NAME), dbDriver, username);
		
	}
	
	/**
	 * Builds the SQLTable map, then runs executeSQL; the returned string is always null because
	 * ans is never assigned.
	 */
	public String createRelationalTables() throws AutoMedException, Exception {		
		SQLTable tab = null;
		String ans = null;
		SchemaObject[] objs = null;
		this.modelName = SQL_MODEL_NAME;
		objs = schema.getSchemaObjects();
		for(int i=0;i<objs.length;i++)//gets SQL-specific schemaobjects
		{
		    if(objs[i].getConstruct().getModel().getName().equals(modelName))
		    allSchemaObjects.add(objs[i]);
		}
		for(int i=0;i<allSchemaObjects.size();i++) //for each schema object
		{
		    SchemaObject obj = (SchemaObject)allSchemaObjects.get(i);
		    // Only table constructs become SQLTables; columns and keys are reached through the
		    // table's dependent objects.
		    if(obj.getConstruct().getName().compareTo("table")==0)
		    {
		        //create new SQLTable object
		        
		        String key = (String)obj.getSchemeNames()[0];
				tab = new SQLTable(key);
				tab = this.addColumns(obj.getDependentSchemaObjects(),tab);
				
				sqlTables.put(key,tab);
		    }
		}
		//At this point we have a map full of SQLTable objects
		//now create these

		executeSQL();
		return ans;
	}
	
	/**
	 * Walks one table's dependent objects and dispatches on the construct name, mutating and
	 * returning the same tab.
	 */
	private SQLTable addColumns(SchemaObject[] objs, SQLTable tab) throws AutoMedException
	{
		//loop through primary_key, foreign_key, column
		Construct c = null;
		for(int i=0; i<objs.length; i++)
		{
			SchemaObject tempObj = objs[i];
			c  = tempObj.getConstruct();
			if(c.getName().equals("column"))
			{
				String colName = tempObj.getValue();
				String noneNullable = "";
				// The constant comparison always holds, so the third scheme name is always read as
				// an array whose first entry gives nullability.
				if ((SQL_MODEL_NAME).equals("sql_30"))
				{
					//the nullable/not null object is stored as a scheme name,
					//"notnull" is written out as "not null"
					Object[] schNames = (Object[])tempObj.getSchemeNames()[2];
					noneNullable = (String)schNames[0];
					// Only "notnull" is rewritten, so any other marker is passed unchanged into
					// the CREATE TABLE column definition.
					if (noneNullable.equals("notnull"))
					{
					    noneNullable = "not null";
					}
				}
				String colType;
				SQLColumn col = null;
				
				// A column with no recorded type falls back to varchar, which also makes setValues
				// quote its values.
				try {
				    colType = tempObj.getSchemaObjectTypeName();
				} catch (NotFoundException nfe) {
				    colType = "varchar";
				}
				col = new SQLColumn(colName,noneNullable,colType);

				// For table person and column name the query is <<person,name>>.
				ASG colValues = this.querySourceSchema(new StringBuffer().append("<<").
						append(tab.getName()).append(",").append(colName).append(">>").toString());
				// A failed query in querySourceSchema yields null, so one unreadable column aborts
				// the whole build before any SQL runs.
				if (colValues == null)
					throw new IllegalStateException("Could not retrieve values for column " + colName);
				// edited is false, so rows are keyed by position ("0", "1", ...), and the same
				// position lines up values across columns.
				col.setValues(false, colValues.toString());

				tab.addColumn(col);
				
			}
			else if(c.getName().compareTo("primary_key")==0)
			{
				//get all primary key columns
				SchemaObject[] referredTo = tempObj.getReferencedSchemaObjects();
				String pks = "";
				
				// Starts at 1 so the first referenced object is skipped; with [table, id, code]
				// pks becomes "id,code," and the trailing comma is cut below.
				for(int pk=1; pk<referredTo.length;pk++)
				{
					pks = new StringBuffer().append(pks).append(referredTo[pk].getValue()).append(",").toString();
				}
				//set the primary keys of the SQL table of referredTo[0]
				
				tab.setPK(pks.substring(0, pks.length()-1));
			}
			else if(c.getName().compareTo("foreign_key")==0)
			{
			    
				SchemaObject[] sObjs =  tempObj.getReferencedSchemaObjects();
				
				
				String column = (String)sObjs[3].getSchemeNames()[1];

				String refdCol = (String)sObjs[0].getSchemeNames()[0];
				
				String tn = sObjs[2].getValue();

				// Foreign keys are recorded only when the value of the third referenced object
				// equals this table's name.
				if(tab.getName().equals(tn))
				{
						tab.addFK(column,refdCol);
				}
			}
		}
		return tab;
	}
	
	/**
	 * Emits one "name type nullability" line per column, in Hashtable enumeration order.
	 */
	private String createSQLStatement(SQLTable tab) throws AutoMedException
	{
		String sql = null;
		sql = new StringBuffer().append("CREATE TABLE ").append(tab.getName()).append("(\n").toString();
		Enumeration cols = tab.getColumns().elements();
		while (cols.hasMoreElements())
		{
			SQLColumn temp = (SQLColumn)cols.nextElement();
			sql = new StringBuffer().append(sql).append(temp.getName()).append(" ").append(temp.getType()).append(" ").
					append(temp.getNotNull()).append(",\n").toString();
		}
		// With a primary key, the constraint follows the last column's comma; without one, the
		// trailing ",\n" is cut, so column a int not null on table t gives CREATE TABLE t(\na int
		// not null);
		if (tab.getPK()!=null)
		{
			sql = new StringBuffer().append(sql).append("CONSTRAINT ").append(tab.getName()).
					append("_pk PRIMARY KEY (").append(tab.getPK()).append(")\n").toString();
		}
		else
		{
			sql = sql.substring(0, sql.length()-2);
		}
		sql = new StringBuffer().append(sql).append(");\n").toString();
		
		return sql;
	}
	
	/**
	 * Returns one ALTER TABLE per recorded key, or "" when none; for key {dept, dept} at index 0
	 * on emp the constraint is named dept0_fk.
	 */
	private String createFKStatement(SQLTable tab) throws AutoMedException
	{
		String sql = "";
		String[] fks = null;
		if (tab.getFK().size()>0)
		{
			for(int i=0; i<tab.getFK().size(); i++)
			{
				fks = (String[])tab.getFK().get(i);
				sql = new StringBuffer().append(sql).append("ALTER TABLE ").append(tab.getName()).append(" ADD CONSTRAINT ").
						append(fks[0]).append(i).append("_fk FOREIGN KEY (").append(fks[0]).append(") REFERENCES ").
						append(fks[1]).append(";\n").toString();
			}
		}
		return sql;
	}
	
	/**
	 * Builds one INSERT per row key of a reference column and looks the same key up in every
	 * column.
	 */
	private String insertValues(SQLTable tab)
	{
		// for each column, add this value to a string
		String pKInc = tab.getPK();
		// The reference column is the first primary key column ("id,code" gives "id"), or, without
		// a key, the first column the Hashtable yields.
		if (pKInc == null)
			pKInc = (String)tab.getColumns().keys().nextElement();
		else if (pKInc.indexOf(',')>0)
		{
			pKInc = pKInc.substring(0, pKInc.indexOf(','));
		}
		//pKInc is a single column that I can finally use as a point of reference
		//to enumerate through our hashtable.
		String statements = "";
		Hashtable cols = tab.getColumns();
		Enumeration temp = cols.elements();
		// Values are written in Hashtable enumeration order, the same order createSQLStatement
		// used for a table it created from this SQLTable.
		ArrayList colEnum = new ArrayList();
		while (temp.hasMoreElements())
		    colEnum.add((SQLColumn)temp.nextElement());
		Object o = cols.get(pKInc);
		SQLColumn sqCol = (SQLColumn)o;
		int keyNo = (sqCol.getValues().size());
		Iterator iKeys = sqCol.getValues().keySet().iterator();
		// The row count comes from the reference column alone, so keys present only in other
		// columns are not inserted.
		for (int i=0; i<keyNo; i++)
		{
			String values = new StringBuffer().append(statements).append("INSERT INTO ").append(tab.getName()).
					append(" VALUES (").toString();
			String key = (String)iKeys.next();
			//now this key needs to be used to retrieve values from all columns
			for(int c=0; c<colEnum.size();c++)
			{
				Hashtable temp2 = ((SQLColumn)colEnum.get(c)).getValues();
				String retrieved = null;
				try
				{
				    retrieved = (String)temp2.get(key);
				    // A column lacking this row key contributes the SQL literal null.
				    if (retrieved == null)
				        retrieved = "null";
					values = new StringBuffer().append(values).append(retrieved).append(",").toString();
				}
				catch (Exception e)
				{
					System.out.println("Problem getting result");
					e.printStackTrace();
				}
			}
			values = values.substring(0, values.length()-1);
			// values already begins with the earlier statements, so each pass appends one more
			// INSERT.
			statements = new StringBuffer().append(values).append(");\n").toString();
		}
		return statements;
	}
	
	/**
	 * Probes by creating an empty table of that name and dropping it again; success means the
	 * table was absent.
	 */
	private boolean checkTableExists(SQLTable tab)
	{
		boolean tableExists = false;
		String sql = new StringBuffer().append("CREATE TABLE ").append(tab.getName()).append("();").toString();
		Statement stmt = null;
		try
		{
			stmt = con.createStatement();
			stmt.executeUpdate(sql);
			sql = new StringBuffer().append("DROP TABLE ").append(tab.getName()).append(";").toString();
			stmt.executeUpdate(sql);
			stmt.close();
		}
		catch(SQLException se)
		{
			// Only an SQLException with vendor code 0 counts as "exists"; any other code is
			// reported as absent.
			if (se.getErrorCode()==0)
			{
				tableExists = true;
			}
		}

		return tableExists;
	}
	
	private void executeSQL() throws Exception
	{
		Statement stmt = null; 
		String sql = null;
		ArrayList tabList = new ArrayList();
		tabList.addAll(sqlTables.values());
		for(int t=0; t<tabList.size();t++)
		{
			SQLTable tempTab = (SQLTable)tabList.get(t);
			if(!createdTables.contains(tempTab))
			{
				// The suffixed name is stored back into the SQLTable, so the insert and foreign
				// key steps use it too.
				if (peerName != null)
					tempTab.setName(tempTab.getName()+peerName);
				if (!checkTableExists(tempTab))
				{	
					sql = this.createSQLStatement(tempTab);
				
					stmt = con.createStatement();
					stmt.executeUpdate(sql);
					stmt.close();
					createdTables.add(tempTab);
				}
				else
				{
					// An existing table is emptied rather than recreated, so its old rows do not
					// mix with the new ones.
					sql = new StringBuffer().append("DELETE FROM ").append(tempTab.getName()).append(";").toString();
					stmt = con.createStatement();
					stmt.executeUpdate(sql);
					stmt.close();
				}
			}
		}
		// Every table is filled before any foreign key is added, so inserts can run in any table
		// order without violating references.
		for	(int u=0; u<tabList.size();u++)
		{
			sql = this.insertValues((SQLTable)tabList.get(u));
			stmt = con.createStatement();
			stmt.executeUpdate(sql);
			stmt.close();
		}
		
		for (int fk=0; fk<tabList.size();fk++)
		{
			SQLTable tab = (SQLTable)tabList.get(fk);
			if(!checkTableExists(tab))
			{
				sql = this.createFKStatement(tab);
			
				stmt = con.createStatement();
				stmt.executeUpdate(sql);
				stmt.close();
			}
		}
		
	}
	
	/**
	 * Runs an IQL query against the schema, with sourceSchema as the sole source schema, and
	 * returns the processed ASG.
	 */
	private ASG querySourceSchema(String query)
	{
		ASG ans = null;
		try{	
			Schema[] schemas = new Schema[1];
			schemas[0] = sourceSchema;
			String mode = "++";
			QueryProcessorConfiguration qProcConfig = null;
			try {
				ans = new ASG (query);
				QueryProcessor qProc = new QueryProcessor();
				qProcConfig = new QueryProcessorConfiguration();
	
				qProc.process (ans, schema, schemas, mode, qProcConfig);
			} catch (QProcException ex) {
				// A LAV reformulation failure under reformulation semantics 3 is printed
				// separately from other query processor errors; both lead to a null result.
				if (ex.getCause() instanceof LAVQueryReformulationException &&
						qProcConfig.getReformulationSemantics() == 3)
				      System.out.println("###LAV Issue:");
				else
				      System.out.println("###Some Other Issue:");
				qProcConfig.printConfiguration();
				ex.printStackTrace();
				ans = null;

			}

			}catch (Exception t)
			{
				t.printStackTrace();
				ans = null;
			}
		return ans;

	}

	
	/**
	 * A failed driver load or connection is only printed, so the constructors still return with
	 * con left unset.
	 */
	public void connectToDB()
	{
		try
		{
			Class.forName(dbDriver);
			con = DriverManager.getConnection(url,username,password);	
			DatabaseMetaData dmd = con.getMetaData();
			System.out.println(new StringBuffer().append("Connection to ").append(dmd.getDatabaseProductName()).
					append(" ").append(dmd.getDatabaseProductVersion()).append(dmd.getURL()).
					append(" successful.\n").toString());
		}
		catch (Exception e) {
		    System.err.println(new StringBuffer().append("Exception: ").append(e.getMessage()).toString());
		    
		}
		
	}
	

	
	class SQLTable
	{
		String tableName;
		/**
		 * Keyed by column name, so a second column with the same name replaces the first.
		 */
		Hashtable columns;//columnName -> SQLColumn object
		String pk = null;
		/**
		 * Foreign keys are kept apart from the column definitions and applied by executeSQL only
		 * after the rows are inserted.
		 */
		ArrayList fk;//array of string arrays, containing column and referenced column
		//no foreign key constraints necessary in creating the table, so add a new string[] for each fk to this array list
		public SQLTable(String name)
		{
			this.tableName = name;
			columns = new Hashtable();
			fk = new ArrayList();
		}
		
		public void addColumn(SQLColumn toAdd)
		{
			columns.put(toAdd.getName(),toAdd);
		}
			
		public String getName()
		{
			return this.tableName;
		}
		
		/**
		 * Used by executeSQL to add the peer suffix.
		 */
		public void setName(String newName)
		{
			this.tableName = newName;
		}
		
		public Hashtable getColumns()
		{
			return this.columns;
		}
		
		public void setPK(String prim)
		{
			this.pk = prim;
		}
		
		public String getPK()
		{
			return this.pk;
		}
		
		public void addFK(String column, String refTab)
		{
			String[] arrayFK = new String[2];
			arrayFK[0] = column;//== foreign key column name
			arrayFK[1] = refTab;//== referenced column
			fk.add(arrayFK);
		}
		
		public ArrayList getFK()
		{
			
			return this.fk;
		}
	}
	
	class SQLColumn
	{
		String name;
		String notNull;
		String type;
		Hashtable values;//<row key, corresponding value>
		
		public SQLColumn(String n, String nin, String type)
		{
			name = n;
			notNull = nin;
			// anyRelType maps to varchar, so its values are also quoted by setValues.
			if (type.equals("anyRelType"))
			    this.type = "varchar";
			else
			    this.type = type;
			values = new Hashtable();
		}
		
		/**
		 * Drops the first and last characters, splits the rest on commas and reads tokens in pairs
		 * of key and value.
		 */
		public void setValues(boolean edited, String tuples)
		{
			String key = null;
			String value = null;
			//strip out the brackets of the list given above, keeping each tuple's closing brace:
			tuples = tuples.substring(1, tuples.length()-1);
			StringTokenizer st = new StringTokenizer(tuples,",");
			int inc = 0;
			while (st.hasMoreTokens())
			{
				// When edited is false the key token is discarded and the pair index is used as
				// the key instead.
				if (edited)
					key = st.nextToken().substring(1);
				else
				{
					key = new StringBuffer().append(inc).append("").toString();
					st.nextToken();
				}
				if (st.hasMoreTokens())
				{
					value = st.nextToken();
					// Each value token loses its last two characters before being stored.
					value = value.substring(0, value.length()-2);
					//wash back to string with single quotes if indicated by the column type.
					if (this.type.equals("varchar"))
						value = new StringBuffer().append("'").append(value.replaceAll("'", "''")).append("'").toString();
					this.values.put(key, value);
				}
				// Counts pairs, so a trailing unpaired token still advances the index but stores
				// nothing.
				inc++;
			}
		}
		
		public Hashtable getValues()
		{
			return this.values;
		}
						
		public String getName()
		{
			return this.name;
		}
		
		public String getNotNull()
		{
			return this.notNull;
		}
		
		public String getType()
		{
			return this.type;
		}
	}
	
}
