/*
 * Runs worked examples against the AutoMed schema repository: wrapping relational, peer-to-peer
 * and XML data sources into schemas, building entity/relationship schemas by hand, and rewriting
 * schemas through chains of add, delete, extend, contract, rename and identity transformations.
 * Each apply*Transformation call returns a new Schema, so the helpers carry a current-schema
 * variable through the steps. After each step they recover the object just created with
 * Transformation.getTransformation(before, after).getSchemaObject(after). The table helpers
 * extendIntoNewTable, splitTable, normaliseTable and deriveTable are chained by the final example
 * to map four wrapped SQL schemas onto a union schema and a global schema read from files. Each
 * wrap method retracts its source schema name before reading the source.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.STR;
import uk.ac.ic.doc.automed.editor.DrawableVertex;
import uk.ac.ic.doc.automed.editor.Gui;
import uk.ac.ic.doc.automed.reps.Construct;
import uk.ac.ic.doc.automed.reps.IllegalOperationException;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Pathway;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.reps.SchemasNotIdenticalException;
import uk.ac.ic.doc.automed.reps.Transformation;
import uk.ac.ic.doc.automed.reps.TypeMismatchException;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapper;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapperFactory;
import uk.ac.ic.doc.automed.wrappers.DataSourceException;
import uk.ac.ic.doc.automed.wrappers.P2PWrapperFactory;
import uk.ac.ic.doc.automed.wrappers.PostgresWrapperFactory;
import uk.ac.ic.doc.automed.wrappers.SQLWrapper;
import uk.ac.ic.doc.automed.wrappers.SQLWrapperFactory;
import uk.ac.ic.doc.automed.wrappers.TransactSQLWrapper;
import uk.ac.ic.doc.automed.wrappers.TransactSQLWrapperFactory;

/**
 * Contains examples for using the AutoMed software
 */
public class AutoMedInANutshell
{

	public static int debug = 0;

	/**
	 * Links schema x to schema y with an identity transformation and tags it with the IQL function
	 * used to merge their extents. When the objects do not pair up, it prints the unmatched
	 * objects of each side instead of throwing.
	 */
	public static void integrateSchemas(Schema x, Schema y, String function) throws AutoMedException
	{
		// Only the four IQL function names listed here are accepted; any other string, for example
		// "union", is rejected before any transformation is attempted. A null function throws
		// NullPointerException from equals.
		if (!function.equals("choose")
			&& !function.equals("setUnion")
			&& !function.equals("(++)")
			&& !function.equals("intersect"))
		{
			throw new AutoMedException(
				"Incorrect IQL function used for id transformation: " + function);
		}

		int attempt = 1;
		System.out.print("Integration of " + x.getName() + " and " + y.getName());
		try
		{
			// createIdentTransformation throws SchemasNotIdenticalException when the two schemas'
			// objects do not match, so setProperty and the success message run only for matching
			// schemas.
			Transformation t =
				Transformation.createIdentTransformation(x, y, null, null);
			t.setProperty("IQL_function", function);
			System.out.println(" succeeded");
		}
		catch (SchemasNotIdenticalException e)
		{
			System.out.println(" failed");
			System.out.print("*** Schema");
			System.out.print(" " + e.getFromSchema().getName());
			System.out.println("has following SchemaObjects not matched");
			// The exception carries the unmatched objects from both sides; each array is printed
			// one object per line, the from side first, then the to side.
			SchemaObject[] so = e.getFromObjectsUnmatched();
			for (int i = 0; i < so.length; i++)
				System.out.println(so[i]);
			System.out.print("*** Schema");
			System.out.print(" " + e.getToSchema().getName());
			System.out.println("has following SchemaObjects not matched");
			so = e.getToObjectsUnmatched();
			for (int i = 0; i < so.length; i++)
				System.out.println(so[i]);
		}

	}

	/**
	 * Same as the three-argument form with the choose function.
	 */
	public static void integrateSchemas(Schema x, Schema y) throws AutoMedException
	{
		integrateSchemas(x, y, "choose");

	}

	/**
	 * Prints header centred in a line of asterisks, between two full-width rows of asterisks.
	 */
	public static void banner(String header)
	{
		String footer = "*******************************************************************************";
		int headerlength = header.length();
		int footerlength = footer.length();
		System.out.println(footer);
		// A header longer than the footer length F minus 4 is printed bare, so the substring
		// lengths below never go negative. Otherwise the left pad is (F-h)/2-1 stars and the right
		// pad is (F-h)/2 stars. An even header length h gets one space after it and an odd length
		// gets two, which makes up for the integer division.
		if (headerlength > footerlength - 4)
			System.out.println(header);
		else
			System.out.println(
				footer.substring(0, (footerlength - headerlength) / 2 - 1)
					+ " "
					+ header
					+ (headerlength % 2 == 0 ? " " : "  ")
					+ footer.substring(0, (footerlength - headerlength) / 2));
		System.out.println(footer);
	}

	/**
	 * Prints a banner titled with the schema's name.
	 */
	public static void banner(Schema x)
	{
		banner(x.getName());
	}

	/**
	 * Wraps one database, reached at urlStem + databaseName, in two schemas: a source schema named
	 * schemaName + "_src" and an AutoMed schema named schemaName. A banner and a listing are
	 * printed for each, and the AutoMed schema is returned.
	 */
	public static Schema wrapSchema(
		String username,
		String password,
		String jdbcDriver,
		String urlStem,
		SQLWrapperFactory wla,
		String databaseName,
		String schemaName)
		throws Exception
	{
		String srcSchemaName = schemaName + "_src";
		// Both names are retracted if they already exist, so each run rebuilds them from the live
		// database.
		if (Schema.exists(schemaName))
			Schema.getSchema(schemaName).retract();
		if (Schema.exists(srcSchemaName))
			Schema.getSchema(srcSchemaName).retract();
		AutoMedWrapper wrapper =
			AutoMedWrapper.selectNewAutoMedWrapper(username,
			password,
			null,
			jdbcDriver,
			urlStem + databaseName,
			srcSchemaName,
			wla);
		// The wrapper's source schema is read and listed first; newAutoMedSchema then builds the
		// second schema from the same wrapper.
		Schema dbSchema = wrapper.getSchema();
		banner(dbSchema);
		dbSchema.listSchema();
		Schema dastSchema = wrapper.newAutoMedSchema(schemaName);
		banner(dastSchema);
		dastSchema.listSchema();
		return dastSchema;
	}

	/**
	 * Builds er_ct in the eer model: a transact entity with key and value attributes, and a
	 * customer entity that owns transactions. It then restructures transact in steps: the clerk_id
	 * and atm_id attributes become clerk_trans and atm_trans entities under a total
	 * generalisation, and a separate atm entity is linked to atm_trans by an on relationship. The
	 * pathway from the starting schema to the final one is printed as LaTeX.
	 */
	public static Schema createAndTransformERSchema()
		throws NotFoundException, TypeMismatchException, IntegrityException
	{
		Model intermodel = Model.getModel("eer");
		Construct cEntity = intermodel.getConstruct("entity");
		Construct cAttribute = intermodel.getConstruct("attribute");
		Construct cRelationship = intermodel.getConstruct("relationship");
		Construct cGeneralising = intermodel.getConstruct("generalisation");
		SchemaObject soTransact, soEntity, soEntity2;
		// dast, dast2 and dast3 are rebound as each transformation returns a new schema; dastStart
		// keeps the first schema as the start of the pathway search.
		Schema dast, dast2 = null, dast3 = null;
		// Any earlier er_ct is retracted first, so each run builds it afresh.
		Schema.retract("er_ct");
		Schema dastStart = Schema.createSchema("er_ct");

		// Create the MDR version of the conceptual transaction EER schema,
		// deleting any previous version
		dast = dastStart;
		soTransact = dast.createSchemaObject(cEntity, new Object[] { "transact" });
		System.out.println(
			SchemaObject.getSchemeNamesString(new Object[] { "transact" }));
		// One scheme array is reused for every attribute. Slot 0 is the owning entity, slot 1 the
		// attribute name and slot 2 its key or null option, so only the slots that change are
		// reassigned between calls.
		Object[] scheme = new Object[] { soTransact, "tid", "key" };
		dast.createSchemaObject(cAttribute, scheme);
		scheme[1] = "val";
		scheme[2] = "notnull";
		System.out.println(SchemaObject.getSchemeNamesString(scheme));
		SchemaObject oldval =
			(SchemaObject) dast.createSchemaObject(cAttribute, scheme);
		// The value attribute is a rename of val; the rename returns dast2, which the add steps
		// further down continue from.
		scheme[1] = "value";
		dast2 = dast.applyRenameTransformation(oldval, scheme);
		scheme[1] = "date";
		dast.createSchemaObject(cAttribute, scheme);
		scheme[1] = "atm_id";
		scheme[2] = "null";
		SchemaObject atmid =
			(SchemaObject) dast.createSchemaObject(cAttribute, scheme);
		scheme[1] = "clerk_id";
		scheme[2] = "null";
		SchemaObject clerkid =
			(SchemaObject) dast.createSchemaObject(cAttribute, scheme);
		soEntity =
			(SchemaObject) dast.createSchemaObject(cEntity, new Object[] { "customer" });
		scheme[0] = soEntity;
		scheme[1] = "cid";
		scheme[2] = "key";
		dast.createSchemaObject(cAttribute, scheme);
		scheme[1] = "name";
		scheme[2] = "notnull";
		// In this eer relationship scheme the name comes first, then each entity followed by its
		// cardinality: customer 0:N, transact 1:1.
		dast.createSchemaObject(
			cRelationship,
			new Object[] { "owns", soEntity, "0:N", soTransact, "1:1" });
		// The clerk_trans extent keeps the first component x, the transact key, of each pair in
		// <<transact,clerk_id>>.
		String query = "[{x} | {x,y} <- <<transact,clerk_id>>]";
		String tdesc = null; // no description is needed here
		dast3 = dast2.applyAddTransformation(
			cEntity,
			new Object[] { "clerk_trans" },
			query,
			tdesc);

		// The transformation joining dast2 and dast3 is asked for its object in dast3, which is
		// the clerk_trans entity just added.
		Transformation tClerkTrans =
			Transformation.getTransformation(dast3, dast2);
		soEntity = tClerkTrans.getSchemaObject(dast3);
		// clerk_id moves onto clerk_trans in two steps. It is added there with the transact
		// attribute's extent, and the transact attribute is then deleted with a query that reads
		// the pairs back from the new attribute.
		dast2 = dast3.applyAddTransformation(
			cAttribute,
			new Object[] { soEntity, "clerk_id", "notnull" },
			"<<transact,clerk_id>>",
			null);
		dast2 = dast2.applyDeleteTransformation(
			clerkid,
			"<<clerk_trans,clerk_id>>",
			null);
		dast3 = dast2.applyAddTransformation(
			cEntity,
			new Object[] { "atm_trans" },
			"[{x} | {x,y} <- <<transact,atm_id>>]",
			null);
		Transformation tAtmTrans =
			Transformation.getTransformation(dast3, dast2);
		soEntity2 = tAtmTrans.getSchemaObject(dast3);
		// The total generalisation named type places the two new entities, clerk_trans and
		// atm_trans, under transact; it is added without a query.
		dast = dast3.applyAddTransformation(
			cGeneralising,
			new Object[] { "type", "total", soTransact, soEntity, soEntity2 },
			null,
			null);
		// The atm entity's extent is the set of ATM values y, the second components of
		// <<transact,atm_id>>, unlike atm_trans, which keeps the transaction keys x.
		dast3 = dast.applyAddTransformation(
			cEntity,
			new Object[] { "atm" },
			"[{y} | {x,y} <- <<transact,atm_id>>]",
			null);
		Transformation tAtm = Transformation.getTransformation(dast, dast3);
		soEntity = tAtm.getSchemaObject(dast3);
		// The id key attribute pairs each ATM value with itself, {y,y}, because the atm instances
		// are those values.
		dast3 = dast3.applyAddTransformation(
			cAttribute,
			new Object[] { soEntity, "id", "key" },
			"[{y,y} | {x,y} <- <<transact,atm_id>>]",
			tdesc);
		// The on relationship pairs each transaction x with its ATM y: atm_trans 1:1, atm 0:N.
		dast3 = dast3.applyAddTransformation(
			cRelationship,
			new Object[] { "on", soEntity2, "1:1", soEntity, "0:N" },
			"[{x,y} | {x,y} <- <<transact,atm_id>>]",
			tdesc);
		dast3 = dast3.applyDeleteTransformation(
			atmid,
			"<<transact,atm_id>>",
			tdesc);

		// The shortest pathway from dastStart to dast3 covers every step above; toLaTeX renders it
		// for printing.
		Pathway pathway = Pathway.findShortestPathway(dastStart, dast3);
		System.out.println(pathway.toLaTeX());
		return dast3;

	}

	/**
	 * Builds, in the er model, an mdr schema with model, construct and scheme entities, the first
	 * two with key and name attributes, linked by two relationships with empty names. An existing
	 * mdr is retracted first only when deleteCurrent is true.
	 */
	public static Schema createMDRERSchema(boolean deleteCurrent)
		throws NotFoundException, TypeMismatchException, IntegrityException
	{
		//MDR for Entity/Relationship Modelling
		Schema dast;
		if (deleteCurrent)
			Schema.retract("mdr");
		dast = Schema.createSchema("mdr", true);
		Model intermodel = Model.getModel("er");
		Construct cEntity = intermodel.getConstruct("entity");
		Construct cAttribute = intermodel.getConstruct("attribute");
		Construct cRelationship = intermodel.getConstruct("relationship");
		SchemaObject soMODEL =
			(SchemaObject) dast.createSchemaObject(cEntity, new Object[] { "model" });
		dast.createSchemaObject(cAttribute, new Object[] { soMODEL, "mid", "key" });
		dast.createSchemaObject(cAttribute, new Object[] { soMODEL, "name", "notnull" });

		SchemaObject soCONSTRUCT =
			(SchemaObject) dast.createSchemaObject(
				cEntity,
				new Object[] { "construct" });
		dast.createSchemaObject(cAttribute, new Object[] { soCONSTRUCT, "cid", "key" });
		dast.createSchemaObject(cAttribute, new Object[] { soCONSTRUCT, "name", "notnull" });

		SchemaObject soSCHEME =
			(SchemaObject) dast.createSchemaObject(cEntity, new Object[] { "scheme" });
		// In this er relationship scheme the name comes first, then both entities, then their two
		// cardinalities.
		dast.createSchemaObject(
			cRelationship,
			new Object[] { "", soCONSTRUCT, soMODEL, "1:1", "0:N" });
		dast.createSchemaObject(
			cRelationship,
			new Object[] { "", soSCHEME, soCONSTRUCT, "1:1", "1:N" });
		return dast;
	}

	/**
	 * Opens the editor GUI on the named schema and prints the point where the <<person,pid>>
	 * vertex connects toward the centre of the <<person>> vertex. A NotFoundException from any
	 * lookup here is caught and reported as a missing schema.
	 */
	public static void openEditorPanel(String dastName)
	{
		try
		{
			Schema dast = Schema.getSchema(dastName);
			SchemaObject person = dast.getSchemaObject("<<person>>");
			SchemaObject pidAttr = dast.getSchemaObject("<<person,pid>>");
			Gui gui = Gui.openMainWindow();
			gui.createEditorFrame(dast);
			// getDrawable returns the figure drawn for a schema object; both casts expect the
			// entity and its attribute to be drawn as vertices.
			DrawableVertex personVertex =
				(DrawableVertex) gui.getDrawable(person);
			DrawableVertex pidVertex = (DrawableVertex) gui.getDrawable(pidAttr);
			System.out.println(pidVertex.getConnectionPoint(personVertex.getCentre()));
		} catch (NotFoundException e)
		{ 
			System.out.println("Schema "+ dastName+" not found");
			e.printStackTrace();
		}

	}

	/**
	 * Retracts soName, then wraps a peer-to-peer source through a P2PWrapperFactory and returns
	 * the schema the wrapper builds under that name.
	 */
	public static Schema wrapPublicSchema(String soName)
		throws IntegrityException, DataSourceException, IOException
	{
		P2PWrapperFactory aml =
			new P2PWrapperFactory();
		Schema.retract(soName);
		AutoMedWrapper awr =
			AutoMedWrapper.selectNewAutoMedWrapper(
				"demo@jdbc:postgresql://localhost/automed",
				"<password>",
				null,
				"uk.ac.ic.doc.automed.wrappers.P2PWrapper",
				"p2p:",
				soName,
				aml);
		return awr.getSchema(soName);

	}

	/**
	 * Wraps a SQL Server database through a Transact-SQL factory into uni_s1_src and returns it.
	 */
	public static Schema wrapUniversity()
		throws IntegrityException, DataSourceException
	{
		// The feature flags are set on the factory before it is handed to selectNewAutoMedWrapper.
		AutoMedWrapperFactory aml = new TransactSQLWrapperFactory();
		aml.setFeatures(2);
		aml.setFeatures(4);
		aml.setFeatures(16);
		aml.setFeatures(32);
		aml.setFeatures(8);

		String soName = "uni_s1_src";
		Schema.retract(soName);
		AutoMedWrapper awr =
			AutoMedWrapper.selectNewAutoMedWrapper(
				"lab",
				"<password>",
				null,
				"com.microsoft.jdbc.sqlserver.SQLServerDriver",
				"jdbc:microsoft:sqlserver://db-ms.example\\;databaseName=demo_university1",
				"uni_s1_src",
				aml);
		return awr.getSchema("uni_s1_src");

	}

	/**
	 * Finds the wrapper behind the first access method of uni_s2_src, raises the wrapper debug
	 * level to 3 and runs an IQL query parsed into an ASG. Each new ASG replaces the previous one,
	 * so only the last, a bag append (++) of two filtered comprehensions over <<female,1>> and
	 * <<male,1>>, is executed and printed.
	 */
	public static void testUniversity()
		throws IntegrityException, DataSourceException, Exception
	{
		AutoMedWrapper awa =
			AutoMedWrapper.getAutoMedWrapper(
				Schema.getSchema("uni_s2_src").getAccessMethods()[0]);
		AutoMedWrapper.setDebugLevel(3);
		ASG asg =
			new ASG(
				"[{x1,y1,w} | {x,y,'M',w} <- <<staff,4>>; {x1,y1,'F',w} <- uni_s1_src:<<staff,4>>; {w} <- <<dept,1>>; y='Demo';x > 1]");
		asg = new ASG("[{y,w} | {1,y,'F',w} <- uni_s1_src:<<staff,4>>]");
		asg =
			new ASG(
				"<<female,1>> ++ <<male,1>>++ <<female,1>>");
		asg =
			new ASG(
				"[{x} | {x}<-<<female,1>>; x>2] ++ [{x} | {x}<-<<male,1>>; x<5]");
		System.out.println(awa.executeIQL(asg));

	}

	/**
	 * Wraps a Postgres database into test_src and derives the test schema from it through the
	 * factory. Here test_src is retracted after the wrapper is selected but before the wrapper
	 * reads it.
	 */
	public static Schema wrapTest()
		throws IntegrityException, DataSourceException, NotFoundException
	{
		PostgresWrapperFactory aml = new PostgresWrapperFactory();
		aml.setFeatures(2);
		aml.setFeatures(4);
		aml.setFeatures(16);
		AutoMedWrapper awr =
			AutoMedWrapper.selectNewAutoMedWrapper(
				"demo",
				"<password>",
				null,
				"org.postgresql.Driver",
				"jdbc:postgresql://localhost/cate",
				"test_src",
				aml);
		Schema.retract("test_src");
		awr.getSchema("test_src");
		return aml.createAutoMedSchema(awr, "test");
		
	}

	/**
	 * The wrapper is created directly and its factory is taken from it. The flags are therefore
	 * set on the wrapper's own factory after creation, and then branch_src is read and branch
	 * derived from it.
	 */
	public static Schema wrapBankBranch()
		throws IntegrityException, DataSourceException, NotFoundException
	{
		TransactSQLWrapper awr = (TransactSQLWrapper)
			TransactSQLWrapper.newAutoMedWrapper(
				"lab",
				"<password>",
				"com.microsoft.jdbc.sqlserver.SQLServerDriver",
				"jdbc:microsoft:sqlserver://db-ms.example\\;databaseName=lab_bank_branch",
				null,null);
		TransactSQLWrapperFactory aml = (TransactSQLWrapperFactory)awr.getAutoMedWrapperFactory();
		aml.setFeatures(2);
		aml.setFeatures(4);
		aml.setFeatures(16);
		aml.setFeatures(32);
		aml.setFeatures(8);
		String soName = "branch_src";
		Schema.retract(soName);
		awr.getSchema("branch_src");
		return aml.createAutoMedSchema(awr, "branch");

	}

	/**
	 * The factory comes from the wrapper, so selectNewAutoMedWrapper is called without a driver or
	 * factory argument.
	 */
	public static Schema wrapMP3DB1Postgres()
		throws IntegrityException, DataSourceException, NotFoundException
	{
		SQLWrapper awr = (SQLWrapper)AutoMedWrapper.selectNewAutoMedWrapper(
				"demo",
				"<password>",
				null,
				null,
				"jdbc:postgresql://db.example/automed");
		SQLWrapperFactory aml = (SQLWrapperFactory)awr.getAutoMedWrapperFactory();
		// All flags go in one call as their bitwise OR: 2|4|16|32|8|128|256 = 446.
		aml.setFeatures(2 | 4 | 16 | 32 | 8 | 128 | 256);
		// The SQL Schema option picks which database schema the wrapper reads, here mp3_db1; the
		// derived AutoMed schema is named branch.
		awr.setOption("SQL Schema", "mp3_db1");
		Schema.retract("mp3_db1_src");
		awr.getSchema("mp3_db1_src");
		return aml.createAutoMedSchema(awr, "branch");

	}

	/**
	 * Same shape as the MP3 example, reading SQL schema university1 into branch_src and deriving
	 * branch.
	 */
	public static Schema wrapBankBranchPostgres()
		throws IntegrityException, DataSourceException, NotFoundException
	{
		SQLWrapper awr = (SQLWrapper)AutoMedWrapper.selectNewAutoMedWrapper(
				"lab",
				"<password>",
				null,
				null,
				"jdbc:postgresql://localhost/lab_bank_branch");
		SQLWrapperFactory aml = (SQLWrapperFactory)awr.getAutoMedWrapperFactory();
		aml.setFeatures(2 | 4 | 16 | 32 | 8 | 128 | 256);
		awr.setOption("SQL Schema", "university1");
		Schema.retract("branch_src");
		awr.getSchema("branch_src");
		return aml.createAutoMedSchema(awr, "branch");

	}

	/**
	 * Reads the whole biomap database with flags 2|4|16|32|8 = 62 and derives biomap from
	 * biomap_src.
	 */
	public static Schema wrapBiomapPostgres()
		throws IntegrityException, DataSourceException, NotFoundException
	{
		AutoMedWrapper awr = AutoMedWrapper.selectNewAutoMedWrapper(
				"lab",
				"<password>",
				null,
				null,
				"jdbc:postgresql://localhost/biomap");
		SQLWrapperFactory aml = (SQLWrapperFactory)awr.getAutoMedWrapperFactory();
		aml.setFeatures(2 | 4 | 16 | 32 | 8);
		Schema.retract("biomap_src");
		awr.getSchema("biomap_src");
		return aml.createAutoMedSchema(awr, "biomap");

	}

	/**
	 * Wraps four SQL schemas of one Postgres database, in the order sc_s4, sc_s2, sc_s3, sc_s1.
	 * Each becomes a <name>_src source schema and an AutoMed schema with the plain name.
	 */
	public static void wrapHalevy() throws IntegrityException, DataSourceException, NotFoundException
	{
		String soName;
		AutoMedWrapper awr;
		SQLWrapperFactory aml;
		awr = AutoMedWrapper.selectNewAutoMedWrapper(
				"lab",
				"<password>",
				null,
				null,
				"jdbc:postgresql://localhost/automed");
		// Only the first wrapper creates the factory and sets its two flags. Each later wrapper is
		// selected with this same factory, so the flags carry over, while every schema gets a
		// fresh wrapper with its own SQL Schema option.
		aml = (SQLWrapperFactory)awr.getAutoMedWrapperFactory();
		aml.setFeatures(2);
		aml.setFeatures(4);
		awr.setOption("SQL Schema", "sc_s4");
		soName = "sc_s4_src";
		Schema.retract(soName);
		awr.getSchema(soName);
		aml.createAutoMedSchema(awr, "sc_s4");
		awr = AutoMedWrapper.selectNewAutoMedWrapper(
				"lab",
				"<password>",
				null,
				null,
				"jdbc:postgresql://localhost/automed",
				null,
				aml);
		awr.setOption("SQL Schema", "sc_s2");
		soName = "sc_s2_src";
		Schema.retract(soName);
		awr.getSchema(soName);
		aml.createAutoMedSchema(awr, "sc_s2");
		awr = AutoMedWrapper.selectNewAutoMedWrapper(
				"lab",
				"<password>",
				null,
				null,
				"jdbc:postgresql://localhost/automed",
				null,
				aml);
		awr.setOption("SQL Schema", "sc_s3");
		soName = "sc_s3_src";
		Schema.retract(soName);
		awr.getSchema(soName);
		aml.createAutoMedSchema(awr, "sc_s3");
		awr = AutoMedWrapper.selectNewAutoMedWrapper(
				"lab",
				"<password>",
				null,
				null,
				"jdbc:postgresql://localhost/automed",
				null,
				aml);
		awr.setOption("SQL Schema", "sc_s1");
		soName = "sc_s1_src";
		Schema.retract(soName);
		awr.getSchema(soName);
		aml.createAutoMedSchema(awr, "sc_s1");
	}

	/**
	 * Reads the OTHERUSER schema of an Oracle database into bbk_src and derives bbk, with the
	 * seven flags set one call at a time.
	 */
	public static Schema wrapOracle()
		throws IntegrityException, DataSourceException, NotFoundException
	{
		AutoMedWrapper awr = AutoMedWrapper.selectNewAutoMedWrapper(
				"DEMO",
				"<password>",
				null,
				null,
				"jdbc:oracle:thin:@oracle.example:1521:teach");
		SQLWrapperFactory aml = (SQLWrapperFactory)awr.getAutoMedWrapperFactory();
		aml.setFeatures(2);
		aml.setFeatures(4);
		aml.setFeatures(16);
		aml.setFeatures(32);
		aml.setFeatures(8);
		aml.setFeatures(128);
		aml.setFeatures(256);
		awr.setOption("SQL Schema", "OTHERUSER");
		String soName = "bbk_src";
		Schema.retract(soName);
		awr.getSchema(soName);
		Schema dast = aml.createAutoMedSchema(awr, "bbk");
		return dast;
	}

	/**
	 * Reads the ansitest Postgres database into ansitest_src and derives ansitest.
	 */
	public static Schema wrapAnsitest()
		throws IntegrityException, DataSourceException, NotFoundException
	{
		AutoMedWrapper awr = AutoMedWrapper.selectNewAutoMedWrapper(
				"lab",
				"<password>",
				null,
				null,
				"jdbc:postgresql://localhost/ansitest");
		SQLWrapperFactory aml = (SQLWrapperFactory)awr.getAutoMedWrapperFactory();
		aml.setFeatures(2);
		aml.setFeatures(4);
		aml.setFeatures(16);
		aml.setFeatures(8);
		String soName = "ansitest_src";
		Schema.retract(soName);
		awr.getSchema(soName);
		return aml.createAutoMedSchema(awr, "ansitest");
	}

	public static void transformUniversity()
	{
	}

	/**
	* Extends a schema with a new table that copies an existing table, with the
	* same columns and, optionally, a primary key over the copied columns, and then
	* removes the old table.
	* <p>
	* The <b>scenario</b> map pairs columns of the old table with conditions; only
	* the rows of the new table whose column values meet all the conditions form
	* the extent of the old table. A column in the map that is not a column of the
	* old table is added to the new table with a Void extent.
	* <p>
	* If <b>admission</b> is false, the old table is deleted with a query of
	* range Void.
	*
	*@param dastAC				The schema holding the table to be extended.
	*@param agentIdentifier		The name of the new table.
	*@param agentPKidentifier	The name of the primary key of the new table, or null to add none.
	*@param sup					The table to be extended.
	*@param scenario			The map of column:condition pairs restricting the old table, may be null.
	*@param admission			If false, the old table is deleted with a query of range Void.
	*@return					The Schema that has been extended to hold the new table.
	*/
	public static Schema extendIntoNewTable(final Schema dastAC, final String agentIdentifier, final String agentPKidentifier, final SchemaObject sup,
		final HashMap scenario, final boolean admission) throws NotFoundException, TypeMismatchException, IntegrityException
	{
		// The table, column, primary_key and foreign_key constructs all come from the model that
		// sup's own construct belongs to.
		final Construct table = sup.getConstruct();
		final Construct column = table.getModel().getConstruct("column");
		final Construct pk = table.getModel().getConstruct("primary_key");
		final Construct fk = table.getModel().getConstruct("foreign_key");
		Schema dast = dastAC;
		
		//Extend the old table into the new, total, table
		Object scheme[] = sup.getSchemeDefinition();
		scheme[0] = agentIdentifier;
		dast = dast.applyExtendTransformation(table,scheme,sup.toString(),null);
		SchemaObject agentSO = Transformation.getTransformation(dastAC,dast).getSchemaObject(dast);
			
		//Extend the columns of the old table into the new table
		SchemaObject columns[] = dastAC.getDependentSchemaObjects(sup,column);
		SchemaObject extColumns[] = new SchemaObject[columns.length];
		HashMap columnCloneio = new HashMap(), columnsByClone = new HashMap();
		for(int r1=0;r1<columns.length;r1++)
		{
			// The schema before this step is kept so that the step's transformation, and from it
			// the clone, can be found.
			final Schema dastX = dast;
			scheme = columns[r1].getSchemeDefinition();
			scheme[0] = agentSO;
			dast = dast.applyExtendTransformation(column,scheme,columns[r1].toString(),null);
			final SchemaObject cloneSO = extColumns[r1] = Transformation.getTransformation(dastX,dast).getSchemaObject(dast);
			columnCloneio.put(columns[r1],cloneSO);
			columnsByClone.put(cloneSO,columns[r1]);
		}
	
		//Select the part of the new table that forms the old table
		String deletion = agentSO.toString();
		if(scenario!=null && scenario.size()>0)
		{
			String select = "[k | k <- "+deletion;
			int pointer = 0;
			for(Object at: scenario.keySet())
			{
				String limit = (String)scenario.get(at);
				SchemaObject copy = (SchemaObject)columnCloneio.get(at);
				// The char 'a' concatenated with a String yields text such as "a0", "a1", not a
				// numeric sum, so each condition gets its own variable.
				final String variable = 'a'+(""+pointer++);
				// A scenario key that is not a column of sup gets a new column on the new table,
				// extended with Void. This reuses the scheme left by the column loop (slot 0
				// already the new table when sup had columns) with only the name slot replaced.
				if(copy==null)
				{
					scheme[1] = at;
					final Schema dastX = dast;
					dast = dast.applyExtendTransformation(column,scheme,"Void",null);
					copy = Transformation.getTransformation(dastX,dast).getSchemaObject(dast);
				}
				select += "; {k,"+variable+"} <- "+copy+"; "+variable+limit;
			}
			deletion = select+"]";
		}
		
		//Change the range of the delete if the resulting table is to be partial
		if(!admission)
			deletion = "Range Void "+deletion;
		
		//Move the primary key of the old table to the new table
		final SchemaObject pks[] = dastAC.getDependentSchemaObjects(sup,pk);
		if(pks.length>0)
		{
			scheme = pks[0].getSchemeDefinition();
			if(agentPKidentifier!=null)
			{
				scheme[0] = agentPKidentifier;
				scheme[1] = agentSO;
				for(int r1=2;r1<scheme.length;r1++)
					scheme[r1] = columnCloneio.get(scheme[r1]);
				dast = dast.applyAddTransformation(pk,scheme,null,null);
			}
			dast = dast.applyDeleteTransformation(pks[0],null,null);
		}
		
		//Contract foreign keys in the old table(s)
		SchemaObject fks[] = dastAC.getDependentSchemaObjects(sup,fk);
		for(int r1=0;r1<fks.length;r1++)
			dast = dast.applyContractTransformation(fks[r1],null,null);
		
		//Contract the old columns to the new columns
		for(int r1=0;r1<extColumns.length;r1++)
		{
			// The scheme array is reused here only for the variable names k and a. For example,
			// the old column comes out as "[{k,a} | k <- <<somecourse>>; {k,a} <-
			// <<course,ccode>>]": the clone's pairs restricted to rows still in sup.
			scheme = new String[] {"k","a"};
			String containing = "[{"+scheme[0]+","+scheme[1]+"} | "+scheme[0]+" <- "+sup+"; {"+scheme[0]+","+scheme[1]+"} <- "+extColumns[r1]+"]";
			dast = dast.applyContractTransformation(columns[r1],containing,null);
		}
		
		//Delete the old table
		dast = dast.applyDeleteTransformation(sup,deletion,null);
		return dast;
	}

	public static Schema changePrimaryKey(final Schema sc, final SchemaObject table, final SchemaObject newPK[]) throws NotFoundException, TypeMismatchException, IntegrityException
	{
		final Construct pk = table.getConstruct().getModel().getConstruct("primary_key");
		sc.getDependentSchemaObjects(table,pk);
		
		return sc;
	}

	/**
	 * Splits sup into two tables built by DeriveTable from the given column sets. It then deletes
	 * sup's columns and sup itself with queries that rebuild them by joining the two new tables on
	 * sup's primary key columns. sup must have a primary key.
	 */
	public static Schema splitTable(	final Schema dastAC, final SchemaObject sup,
												final String group1, final SchemaObject sankey[], final SchemaObject fat1[],
												final String group2, final SchemaObject castle[], final SchemaObject fat2[])
		throws NotFoundException, TypeMismatchException, IntegrityException
	{
		final Construct table = sup.getConstruct();
		final Construct pk = table.getModel().getConstruct("primary_key");
		final Construct column = table.getModel().getConstruct("column");
		SchemaObject keys[] = dastAC.getDependentSchemaObjects(sup,pk);
		if(keys.length==0)
			throw new NotFoundException("Table "+sup+" must have a primary key");
		// The key constraint is deleted first; its scheme still supplies the key column list used
		// below.
		Schema dastAD = dastAC.applyDeleteTransformation(keys[0],null,null);
		
		// Each DeriveTable gets sup and one pair of column arrays; generateNewTable adds the group
		// table, with <group>_pk passed as the key name. Its newCols map is later looked up with
		// an old column to find that column's copy in the group table, or null.
		DeriveTable derivation1 = new DeriveTable(sup,sankey,fat1);
		dastAD = derivation1.generateNewTable(dastAD,group1,group1+"_pk");
		DeriveTable derivation2 = new DeriveTable(sup,castle,fat2);
		dastAD = derivation2.generateNewTable(dastAD,group2,group2+"_pk");

		String query;
		HashSet overlap = new HashSet(derivation1.pkColSet);
		overlap.retainAll(derivation2.pkColSet);
		String pkCols = null, pkWhere = null;
		Object scheme[] = keys[0].getSchemeDefinition();
		HashSet pkSet = new HashSet();
		// Slots 2 onward of the key scheme are sup's key columns, given variables k0, k1 and so
		// on. For each group table holding a copy of a key column, a generator binds that table's
		// row (kt1 or kt2) to the same variable, which joins both tables on the key. Key (sname,
		// ccode) copied into group 1 gives "{kt1,k0} <- <copy of sname>; {kt1,k1} <- <copy of
		// ccode>".
		for(int r1=2;r1<scheme.length;r1++)
		//All columns from the primary key, joined to the group tables
		{
			pkSet.add(scheme[r1]);
			String kx = "k"+(r1-2);
			pkCols = pkCols==null?kx:pkCols+","+kx;
			SchemaObject pkt = (SchemaObject)derivation1.newCols.get(scheme[r1]);
			if(pkt!=null)
			{
				query = "{kt1,"+kx+"} <- "+pkt;
				pkWhere = (pkWhere==null?query:pkWhere+"; "+query);
			}
			pkt = (SchemaObject)derivation2.newCols.get(scheme[r1]);
			if(pkt!=null)
			{
				query = "{kt2,"+kx+"} <- "+pkt;
				pkWhere = (pkWhere==null?query:pkWhere+"; "+query);
			}
		}
		//Delete the non-key columns from the original table
		String pkQuery = "{"+pkCols+"}";
		if(scheme.length>3)
			pkCols = "{"+pkCols+"}";
		// keys is reused to hold all of sup's columns in the current schema.
		keys = dastAD.getDependentSchemaObjects(sup,column);
		for(int r1=0;r1<keys.length;r1++)
			if(!pkSet.contains(keys[r1]))
			{
				// A non-key column is rebuilt as [{key,a} | joins; {kt1,a} <- copy; {kt2,a} <-
				// copy]. If both tables hold a copy, the shared variable a requires both copies to
				// agree.
				String col = "[{"+pkCols+",a} | "+pkWhere;
				SchemaObject coly = (SchemaObject)derivation1.newCols.get(keys[r1]);
				if(coly!=null)
					col += "; {kt1,a} <- "+coly;
				coly = (SchemaObject)derivation2.newCols.get(keys[r1]);
				if(coly!=null)
					col += "; {kt2,a} <- "+coly;
				col += "]";
				dastAD = dastAD.applyDeleteTransformation(keys[r1],col,null,null);
			}
		//Delete the key columns
		for(int r1=2;r1<scheme.length;r1++)
		{
			String pkOne = pkQuery+"<-"+sup;
			query = "[{"+pkCols+",k"+(r1-2)+"} | "+pkOne+"]";
			dastAD = dastAD.applyDeleteTransformation((SchemaObject)scheme[r1],query,null,null);
		}
		//Delete the old table
		dastAD = dastAD.applyDeleteTransformation(sup,"["+pkQuery+" | "+pkWhere+"]",null,null);		
		return dastAD;
	}

	/**
	* Normalises an existing table by moving the given non-key columns into a new table,
	* keyed on copies of the given key columns, and deleting the moved columns from the
	* old table.
	*
	*@param dastAC		The schema in which the normalisation will take place
	*@param newtable	The name of the new table
	*@param pkCons		The name of the primary key on the new table, or null for none
	*@param fkCons		The name of the foreign key from the old table to the new table, or null for none
	*@param keys		The columns forming the key of the new table
	*@param nonkeys		The columns to be moved to the new table
	*@return 			The schema that has been normalised
	*/
	public static Schema normaliseTable(final Schema dastAC, final String newtable, final String pkCons, final String fkCons, final SchemaObject keys[], final SchemaObject nonkeys[])
		throws NotFoundException, TypeMismatchException, IntegrityException
	{
		// Passing nonkeys both as the moved columns and as the columns to remove means every
		// non-key column is moved and deleted from the old table. Nothing is contracted, and the
		// key columns stay in the old table to carry the foreign key.
		return deriveTable(dastAC,newtable,pkCons,fkCons,keys,nonkeys,nonkeys);
	}

	/**
	 * Adds a new table whose rows are the distinct key tuples of the old table, copies the key and
	 * extended columns onto it, and optionally adds a primary key and a foreign key from the old
	 * table. It then removes each entry of constructs from the old table: key and extended columns
	 * are deleted with queries that read them back from the new table through the key join, and
	 * any other column is contracted. keys must be non-empty and must belong to one table.
	 */
	public static Schema deriveTable(	final Schema dastAC, final String newtable,
												final String pkCons, final String fkCons,
												final SchemaObject keys[], final SchemaObject extendeds[],
												final SchemaObject constructs[])
		throws NotFoundException, TypeMismatchException, IntegrityException
	{
		// The old table is slot 0 of the first key column's scheme, and that column's construct is
		// reused for every new column.
		final SchemaObject sup = (SchemaObject)keys[0].getSchemeDefinition()[0];
		final Construct table = sup.getConstruct(), column = keys[0].getConstruct();
		final Construct pk = table.getModel().getConstruct("primary_key"), fk = table.getModel().getConstruct("foreign_key");
		HashMap cloneio = new HashMap();
		
		//Select all of the keys in the old table
		String specNames = "k0", specWhere = "{k,k0} <- "+keys[0];
		HashSet keys2 = new HashSet();
		for(int r1=1;r1<keys.length;r1++)
		{
			String kx = "k"+r1;
			specNames += ","+kx;
			specWhere += "; {k,"+kx+"} <- "+keys[r1];
			keys2.add(keys[r1]);
		}
		
		//Create the new table
		Schema dastAD = dastAC.applyAddTransformation(table,new Object[] {newtable},"distinct [{"+specNames+"} | "+specWhere+"]",null);
		SchemaObject cloneo = Transformation.getTransformation(dastAC,dastAD).getSchemaObject(dastAD);
		
		SchemaObject lastCol = 	null;
		HashSet movedColumns = new HashSet();
		//The primary key of the new table
		Object[] constraint = new Object[2+keys.length];
		constraint[0] = pkCons;
		constraint[1] = cloneo;
		//The foreign key from the old table to the new table
		Object fkey[] = new Object[3+keys.length*2];
		fkey[0] = fkCons;
		fkey[1] = sup;
		fkey[2+keys.length] = cloneo;
		// With more than one key, the new row identity is the tuple {k0,k1}; with a single key it
		// stays k0, so column extents read {k0,k0}.
		if(keys.length>1)
			specNames = "{"+specNames+"}";
		for(int r1=0;r1<keys.length;r1++)
		//Derive the key columns in the new table
		{
			Object scheme[] = keys[r1].getSchemeDefinition();
			final Schema dastX = dastAD;
			scheme[0] = cloneo;
			// The r-th key column of the new table pairs each distinct key tuple with its r-th
			// value.
			dastAD = dastAD.applyAddTransformation(column,scheme,"distinct [{"+specNames+",k"+r1+"} | "+specWhere+"]",null);
			lastCol = Transformation.getTransformation(dastX,dastAD).getSchemaObject(dastAD);
			
			cloneio.put(keys[r1],lastCol);
			constraint[r1+2] = lastCol;
			fkey[r1+2] = keys[r1];
			fkey[constraint.length+1+r1] = lastCol;

			movedColumns.add(keys[r1]);
		}
		if(pkCons!=null)
			//Transform the primary key
			dastAD = dastAD.applyAddTransformation(pk,constraint,null,null);
		if(fkCons!=null)
			//Transform the foreign keys
			dastAD = dastAD.applyAddTransformation(fk,fkey,null,null);
		//Derive the non-key columns in the new table
		for(int r1=0;r1<extendeds.length;r1++)
		{
			Object scheme[] = extendeds[r1].getSchemeDefinition();
			final Schema dastX = dastAD;
			scheme[0] = cloneo;
			// An extended column pairs each key tuple with the value a taken from the same old row
			// k.
			dastAD = dastAD.applyAddTransformation(column,scheme,"distinct [{"+specNames+",a} | "+specWhere+"; {k,a} <- "+extendeds[r1]+"]",null);
			lastCol = Transformation.getTransformation(dastX,dastAD).getSchemaObject(dastAD);

			cloneio.put(extendeds[r1],lastCol);
			movedColumns.add(extendeds[r1]);
		}
		
		
		final HashSet movedKeys = new HashSet();
		final HashSet movedToo = new HashSet();
		final HashSet deleted = new HashSet();
		// Each construct is sorted by identity (==): key columns go to movedKeys, extended columns
		// to movedToo, and anything else to deleted. One column can land in both moved sets.
		for(int r1=0;r1<constructs.length;r1++)
		{
			boolean isInt = false;
			for(int r2=0;r2<keys.length;r2++)
				if(constructs[r1]==keys[r2])
				{
					movedKeys.add(constructs[r1]);
					keys2.remove(keys[r2]);
					isInt = true;
				}
			for(int r2=0;r2<extendeds.length;r2++)
				if(constructs[r1]==extendeds[r2])
				{
					movedToo.add(constructs[r1]);
					isInt = true;
				}
			if(!isInt)
				deleted.add(constructs[r1]);
		}
		
		// Columns that are neither keys nor moved are contracted first, with no query.
		for(Object deleteIt:deleted)
		//Contract the columns to be removed
			dastAD = dastAD.applyContractTransformation((SchemaObject)deleteIt,null,null);
			
		//Join the old table to the new table on the moved key columns
		String desc = "";
		int pointer = 0;
		for(Object derived:movedColumns)
		{
			if(!movedToo.contains(derived))
			{
				final String variable = "k"+(pointer++);
				desc += "{ko,"+variable+"} <- "+derived+"; {kn,"+variable+"} <- "+cloneio.get(derived)+";";
			}
		}
		// Moved non-key columns are deleted before moved keys, while the old key columns named in
		// desc still exist.
		for(Object derived:movedToo)
		//Delete the old columns, derived from the new table
			dastAD = dastAD.applyDeleteTransformation((SchemaObject)derived,"[{ko,a} | "+desc+" {kn,a} <- "+cloneio.get(derived)+"]",null);
		for(Object derived:movedKeys)
		//Delete the old columns, derived from the new table
			dastAD = dastAD.applyDeleteTransformation((SchemaObject)derived,"[{ko,a} | "+desc+" {kn,a} <- "+cloneio.get(derived)+"]",null);

		return dastAD;
	}
	
	
	

	/**
	 * Writes to out, for each schema attached to the named target (selected with argument 3), that
	 * schema and its shortest pathway to the target, and finally the target itself.
	 */
	public static void writePathways(String schemaName, final OutputStream out)
		throws NotFoundException, IntegrityException, IllegalOperationException
	{
		final Schema dargetSchema = Schema.getSchema(schemaName);
		final Schema sources[] = dargetSchema.getAttachedSchemas(3);
		for (int r1 = 0; r1 < sources.length; r1++)
		{
			//Write each attached schema and its pathway to the target schema, separated by form feeds
			sources[r1].write(out);
			try
			{
				// A separator write that throws IOException is ignored and the loop goes on.
				out.write(12);
			} catch (final IOException e)
			{
			}
			Pathway.findShortestPathway(sources[r1], dargetSchema).write(out);
			try
			{
				out.write(12);
			} catch (final IOException e)
			{
			}
		}
		dargetSchema.write(out);
	}
	
	/**
	 * Prints a title, sets the library debug level to 0 and runs only wrapTest; no other example
	 * here is called from main.
	 */
	public static void main(String[] args) throws Exception
	{
		System.out.println("AutoMed In A Nutshell: Examples");
		STR.setDebugLevel(0);
		wrapTest();
	}

	/**
	 * Wraps one XML document twice, through the SAX driver name and through the DOM driver name,
	 * and lists the schema each wrapper builds under soName with a _sax or _dom suffix.
	 */
	public static void xmlWrapperExample() throws Exception
	{
		String url = "http://files.example/~demo/adb/branch.xml";
		String soName = "xml_bank_branch";
		String domDriver = "org.w3c.dom";
		String saxDriver = "org.saxproject.driver";
		Schema.retract(soName);
		AutoMedWrapper saxWrapper = AutoMedWrapper.selectNewAutoMedWrapper(
				"",
				"",
				null,
				saxDriver,
				url,
				null,
				null);
		saxWrapper.getAutoMedWrapperFactory();
		saxWrapper.getSchema(soName + "_sax").listSchema();
		AutoMedWrapper domWrapper = AutoMedWrapper.selectNewAutoMedWrapper(
				"",
				"",
				null,
				domDriver,
				url,
				null,
				null);
		domWrapper.getAutoMedWrapperFactory();
		domWrapper.getSchema(soName + "_dom").listSchema();
	}

	/**
	 * Maps four wrapped source schemas onto a global schema read from a file. sc_s1 and sc_s3 are
	 * transformed straight to it, sc_s2 and sc_s4 go to a union schema also read from a file, and
	 * the union is then transformed to the global schema. Each chain ends with
	 * extendToMatch(target) and an identity transformation to that target. An AutoMedException is
	 * printed; other exceptions, such as those from the file reads, propagate.
	 */
	public static void halevyExample() throws Exception
	{
		try
		{
			System.out.println("AutoMed In A Nutshell: Halevy Example");
			wrapHalevy();
			Schema.retract("sc_su");
			// Each schema file is read under a fixed name, after any schema of that name has been
			// retracted.
			Schema global = Schema.read(new FileInputStream(new File("data/sc_global_sql_6.atm")), "sc_su");
			Schema.retract("sc_s2_s4");
			Schema union = Schema.read(new FileInputStream(new File("data/sc_union_s2_s4_sql_6.atm")), "sc_s2_s4");

			//Transform sc_s1 into the global schema
			Schema s1 = Schema.getSchema("sc_s1");
			SchemaObject studiesCcode = s1.getSchemaObject("<<studies,ccode>>");
			SchemaObject studiesTitle = s1.getSchemaObject("<<studies,title>>");
			// studies' ccode and title are moved into somecourse, keyed on ccode, with a course_fk
			// from studies.
			Schema s1a = normaliseTable(s1, "somecourse", "course_pk", "course_fk",
				new SchemaObject[] { studiesCcode }, new SchemaObject[] { studiesTitle });
			SchemaObject somecourse = s1a.getSchemaObject("<<somecourse>>");
			SchemaObject somecourseCcode = s1a.getSchemaObject("<<somecourse,ccode>>");
			HashMap courseRestrictions = new HashMap();
			// The condition is keyed by a column of somecourse, matching how extendIntoNewTable
			// looks conditions up among that table's columns.
			courseRestrictions.put(somecourseCcode, ">=500");
			Schema s1b = extendIntoNewTable(s1a, "course", "course_pk", somecourse, courseRestrictions, false);
			SchemaObject studiesSname = s1b.getSchemaObject("<<studies,sname>>");
			Schema s1c = normaliseTable(s1b, "somestudent", "student_pk", "student_fk",
				new SchemaObject[] { studiesSname }, new SchemaObject[0]);
			Schema s1d = extendIntoNewTable(s1c, "student", "student_pk",
				s1c.getSchemaObject("<<somestudent>>"), null, false);
			SchemaObject studies = s1d.getSchemaObject("<<studies>>");
			SchemaObject studiesTerm = s1d.getSchemaObject("<<studies,term>>");
			HashMap attemptRestrictions = new HashMap();
			// Both conditions must hold for a studies row to stay in the old table. For example,
			// ccode 512 with term '1996-1' qualifies, while ccode 480 does not.
			attemptRestrictions.put(studiesCcode, ">=500");
			attemptRestrictions.put(studiesTerm, ">='1995-2'");
			Schema s1e = extendIntoNewTable(s1d, "attempt", "attempt_pk", studies, attemptRestrictions, false)
				.extendToMatch(global);
			Transformation.createIdentTransformation(s1e, global, null, null);

			//Transform sc_s2 into the union schema
			Schema s2 = Schema.getSchema("sc_s2");
			SchemaObject teaching = s2.getSchemaObject("<<teaching>>");
			SchemaObject teachingSname = s2.getSchemaObject("<<teaching,sname>>");
			SchemaObject teachingCcode = s2.getSchemaObject("<<teaching,ccode>>");
			SchemaObject teachingTerm = s2.getSchemaObject("<<teaching,term>>");
			SchemaObject teachingPname = s2.getSchemaObject("<<teaching,pname>>");
			SchemaObject teachingGid = s2.getSchemaObject("<<teaching,gid>>");
			Construct cTable = teaching.getConstruct();
			Construct cColumn = teachingSname.getConstruct();
			// teaching is split into someteaches (pname, ccode, term) and someattempt (sname,
			// ccode, term) plus gid; both tables keep ccode and term.
			Schema s2a = splitTable(s2, teaching, "someteaches",
				new SchemaObject[] { teachingPname, teachingCcode, teachingTerm }, new SchemaObject[0],
				"someattempt", new SchemaObject[] { teachingSname, teachingCcode, teachingTerm },
				new SchemaObject[] { teachingGid });
			SchemaObject someteaches = s2a.getSchemaObject("<<someteaches>>");
			SchemaObject someattempt = s2a.getSchemaObject("<<someattempt>>");
			SchemaObject someattemptSname = s2a.getSchemaObject("<<someattempt,sname>>");
			SchemaObject someattemptGid = s2a.getSchemaObject("<<someattempt,gid>>");
			Schema s2b = normaliseTable(s2a, "somestudent", "student_pk", "student_fk",
				new SchemaObject[] { someattemptSname }, new SchemaObject[] { someattemptGid });
			SchemaObject somestudent = s2b.getSchemaObject("<<somestudent>>");
			// The nested calls run innermost first, extending teaches, then attempt, then student,
			// each into a table of that name.
			Schema s2c = extendIntoNewTable(extendIntoNewTable(extendIntoNewTable(s2b, "teaches",
				"teaches_pk", someteaches, null, false), "attempt", "attempt_pk", someattempt, null, false),
				"student", "student_pk", somestudent, null, false).extendToMatch(union);
			Transformation.createIdentTransformation(s2c, union, null, null);

			//Transform sc_s4 into the union schema
			Schema s4 = Schema.getSchema("sc_s4");
			SchemaObject staffPname = s4.getSchemaObject("<<staff,pname>>");
			Schema s4a = normaliseTable(s4, "someprof", "prof_pk", "studies_fk",
				new SchemaObject[] { staffPname }, new SchemaObject[0]);
			Schema s4b = extendIntoNewTable(s4a, "prof", "prof_pk", s4a.getSchemaObject("<<someprof>>"),
				null, false);
			SchemaObject staffCcode = s4b.getSchemaObject("<<staff,ccode>>");
			SchemaObject staffTitle = s4b.getSchemaObject("<<staff,title>>");
			Schema s4c = normaliseTable(s4b, "somecourse", "course_pk", null,
				new SchemaObject[] { staffCcode }, new SchemaObject[] { staffTitle });
			Schema s4d = extendIntoNewTable(s4c, "course", "course_pk",
				s4c.getSchemaObject("<<somecourse>>"), null, false);
			SchemaObject staff = s4d.getSchemaObject("<<staff>>");
			SchemaObject staffTerm = s4d.getSchemaObject("<<staff,term>>");
			HashMap teachesRestrictions = new HashMap();
			teachesRestrictions.put(staffTerm, "<='1997-2'");
			Schema s4e = extendIntoNewTable(s4d, "teaches", "teaches_pk", staff, teachesRestrictions, false)
				.extendToMatch(union);
			Transformation.createIdentTransformation(s4e, union, null, null);
			// The union is placed midway between s2c and s4e in x, and 25 beyond the larger of
			// their y positions.
			union.setPosition((s2c.getXPos() + s4e.getXPos()) / 2,
				Math.max(s2c.getYPos(), s4e.getYPos()) + 25);

			//Transform the union schema into the global schema
			SchemaObject unionClass = union.getSchemaObject("<<class>>");
			SchemaObject classDname = union.getSchemaObject("<<class,dname>>");
			SchemaObject classGid = union.getSchemaObject("<<class,gid>>");
			SchemaObject classPname = union.getSchemaObject("<<class,pname>>");
			SchemaObject studentGid = union.getSchemaObject("<<student,gid>>");
			union.getSchemaObject("<<student,gid>>");
			// degree rows come from the dcode values of <<student,dcode>>; its dname reaches class
			// through the student's gid.
			Schema u1 = union.applyAddTransformation(cTable, new Object[] { "degree" },
				"[{dc} | {s,dc} <- <<student,dcode>>]", null);
			SchemaObject degree = u1.getSchemaObject("<<degree>>");
			Schema u2 = u1.applyAddTransformation(cColumn, new Object[] { degree, "dcode" },
				"[{dc,dc} | {s,dc} <- <<student,dcode>>]", null)
				.applyAddTransformation(cColumn, new Object[] { degree, "dname" },
				"[{dc,dn} | {s,dc} <- <<student,dcode>>; {s,g} <- <<student,gid>>; {g,dn} <- <<class,dname>>]", null);
			SchemaObject[] classDependents = unionClass.getDependentSchemaObjects();
			for (int r1 = classDependents.length - 1; r1 >= 0; r1--)
				//Contract the dependents of construct class 4 still in the schema
				if (classDependents[r1].getConstruct().getConstructClass() == 4
					&& u2.contains(classDependents[r1]))
					u2 = u2.applyContractTransformation(classDependents[r1], null, null);
			// class loses pname by contraction, and its other parts are deleted with queries that
			// rebuild them from student and degree. <<student,gid>> is contracted only after the
			// last query reading it.
			Schema u3 = u2.applyContractTransformation(classPname, null, null)
				.applyDeleteTransformation(classDname,
				"[{g,dn} | {s,g} <- <<student,gid>>; {s,dc} <- <<student,dcode>>; {dc,dn} <- <<degree,dname>>]",
				null).applyDeleteTransformation(classGid, "[{g,g} | {s,g} <- <<student,gid>>]", null)
				.applyDeleteTransformation(unionClass, "[{g} | {s,g} <- <<student,gid>>]", null)
				.applyContractTransformation(studentGid, null, null).extendToMatch(global);
			Transformation.createIdentTransformation(u3, global, null, null);

			//Transform sc_s3 into the global schema
			Schema s3 = Schema.getSchema("sc_s3");
			Schema s3a = extendIntoNewTable(s3, "student", "student_pk", s3.getSchemaObject("<<ug>>"),
				null, false);
			SchemaObject registrationCcode = s3a.getSchemaObject("<<registration,ccode>>");
			Schema s3b = normaliseTable(s3a, "somecourse", "course_pk", "course_fk",
				new SchemaObject[] { registrationCcode }, new SchemaObject[0]);
			Schema s3c = extendIntoNewTable(s3b, "course", "course_pk",
				s3b.getSchemaObject("<<somecourse>>"), null, false);
			SchemaObject registration = s3c.getSchemaObject("<<registration>>");
			SchemaObject registrationCwmark = s3c.getSchemaObject("<<registration,cwmark>>");
			SchemaObject registrationSname = s3c.getSchemaObject("<<registration,sname>>");
			// attempt and its sname, ccode and term columns are extended without queries. cwmark
			// is added by looking up registration's cwmark under the composite key {s,cn} built
			// from the same attempt row.
			Schema s3d = s3c.applyExtendTransformation(cTable, new Object[] { "attempt" }, null, null);
			SchemaObject attempt = Transformation.getTransformation(s3c, s3d).getSchemaObject(s3d);
			Schema s3e = s3d.applyExtendTransformation(cColumn, new Object[] { attempt, "sname" },
				null, null).applyExtendTransformation(cColumn, new Object[] { attempt, "ccode" }, null, null)
				.applyAddTransformation(cColumn, new Object[] { attempt, "cwmark" },
				"[{k,cw} | {k,s} <- <<attempt,sname>>; {k,cn} <- <<attempt,ccode>>; {{s,cn},cw} <- <<registration,cwmark>>]",
				null).applyExtendTransformation(cColumn, new Object[] { attempt, "term" }, null, null);
			SchemaObject[] registrationDependents = registration.getDependentSchemaObjects();
			for (int r1 = registrationDependents.length - 1; r1 >= 0; r1--)
				//Contract the dependents of construct class 4 still in the schema
				if (registrationDependents[r1].getConstruct().getConstructClass() == 4
					&& s3e.contains(registrationDependents[r1]))
					s3e = s3e.applyContractTransformation(registrationDependents[r1], null, null);
			// Each registration part is contracted with a Range whose first part is Void and whose
			// second part is built from attempt rows with a term of '1994-1' or later.
			String rangeStart = "Range Void [";
			String rangeEnd = " | {k,s} <- <<attempt,sname>>; {k,cn} <- <<attempt,ccode>>; {k,q} <- <<attempt,term>>; q>='1994-1']";
			Schema s3f = s3e.applyContractTransformation(registrationSname, rangeStart + "{{s,cn},s}" + rangeEnd, null, null)
				.applyContractTransformation(registrationCcode, rangeStart + "{{s,cn},cn}" + rangeEnd, null, null)
				.applyDeleteTransformation(registrationCwmark,
				"[{{s,cn},cw} | {k,s} <- <<attempt,sname>>; {k,cn} <- <<attempt,ccode>>; {k,cw} <- <<attempt,cwmark>>]",
				null, null).applyContractTransformation(registration, rangeStart + "{s,cn}" + rangeEnd, null, null)
				.extendToMatch(global);
			Transformation.createIdentTransformation(s3f, global, null, null);
			// The global schema is centred on the three incoming schemas in x and placed 25 beyond
			// the largest of their y positions.
			global.setPosition((s1e.getXPos() + u3.getXPos() + s3f.getXPos()) / 3,
				Math.max(s1e.getYPos(), Math.max(u3.getYPos(), s3f.getYPos())) + 25);

			//Derive the sc_sg schema from the global schema
			SchemaObject globalAttempt = global.getSchemaObject("<<attempt>>");
			// mark is the sum of the two parts; for example, cwmark 30 and exmark 45 give mark 75.
			Schema g1 = global.applyAddTransformation(cColumn, new Object[] { globalAttempt, "mark" },
				"[{k,cw+em} | {k,em} <- <<attempt,exmark>>; {k,cw} <- <<attempt,cwmark>>]", null);
			SchemaObject attemptCwmark = global.getSchemaObject("<<attempt,cwmark>>");
			SchemaObject attemptExmark = global.getSchemaObject("<<attempt,exmark>>");
			// cwmark is recovered as mark minus exmark, so 75 - 45 gives back 30.
			Schema g2 = g1.applyDeleteTransformation(attemptCwmark,
				"[{k,m-em} | {k,em} <- <<attempt,exmark>>; {k,m} <- <<attempt,mark>>]", null);
			// The two branches from g1 are shifted 50 left and 50 right so they are drawn apart.
			g2.setXPos(g2.getXPos() - 50);
			// Contracting exmark yields a schema named sc_sg that holds mark but neither part.
			Schema g3 = g2.applyContractTransformation(attemptExmark, null, null, "sc_sg");
			// The second branch deletes exmark as mark minus cwmark and then contracts cwmark,
			// reaching the same objects as sc_sg; an identity transformation links the two.
			Schema g4 = g1.applyDeleteTransformation(attemptExmark,
				"[{k,m-cw} | {k,cw} <- <<attempt,cwmark>>; {k,m} <- <<attempt,mark>>]", null);
			g4.setXPos(g4.getXPos() + 50);
			g3.applyIdentTransformation(g4.applyContractTransformation(attemptCwmark, null, null));
		}
		catch (AutoMedException e)
		{
			e.printStackTrace();
		}
	}
}
