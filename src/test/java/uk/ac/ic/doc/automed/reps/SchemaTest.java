/*
 * Tests the schema layer against a repository of its own. Setup builds that repository with
 * DefineRepository, points DSRConfiguration at it and defines the er and eer models. Teardown puts
 * the earlier settings name back and reloads the models. The tests build schemas through
 * transformations and check listings, pathways, what survives Model.reloadModels, and the sources,
 * access methods and formats attached to a schema. Helpers capture System.out around a call and
 * reach static methods of AutoMedInANutshell by reflection, because a class in the default package
 * cannot be imported.
 */
package uk.ac.ic.doc.automed.reps;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import basic.DefineRepository;
import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.DSRConfiguration;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.Programs;
import uk.ac.ic.doc.automed.STR;
import uk.ac.ic.doc.automed.ssd.SSDFormat;
import uk.ac.ic.doc.automed.tml.TML;

/**
 * The schema layer through its public calls, on repositories of its own that DefineRepository
 * makes, with the er and eer models defined here through the Model and Construct API from what
 * AutoMedInANutshell's examples use (no code defines them).
 */
class SchemaTest {

    /**
     * Settings file name in force before setup switched to the test repository; teardown restores
     * it.
     */
    private static String settings;

    @BeforeAll
    static void repositoriesWithErModels() throws Exception {
        // DefineRepository must exit with 0 on the settings naming both test repositories before
        // anything reads them.
        File cfg = Programs.repositorySettings("schema_repository.cfg", "automed_test_schema_mdr", "automed_test_schema_str");
        assertEquals(0, Programs.run(DefineRepository.class, "-c", cfg.getPath()).exitCode);
        // The earlier default is saved before it is replaced, so defaultSettings can restore it.
        settings = DSRConfiguration.getDefaultConfigFileName();
        DSRConfiguration.setDefaultConfigFileName(cfg.getPath());
        // Reloaded after the switch, so the models created next belong to the repository just
        // named.
        Model.reloadModels();
        // The er and eer models get the same entity, attribute and relationship constructs; only
        // the two construct schemes of relationship differ between them.
        for (String name : new String[] {"er", "eer"}) {
            Model m = Model.createModel(name);
            Construct entity = m.createConstruct("entity", 1, true);
            entity.addNodeNameScheme(true);
            Construct attribute = m.createConstruct("attribute", 2, false);
            // An attribute refers first to its entity, then has a name and a constraint, matching
            // objects made later as {entity, name, constraint}, e.g. {person, "pid", "key"}.
            attribute.addReferenceScheme(entity, true);
            attribute.addNodeNameScheme(true);
            attribute.addConstraintScheme(false);
            Construct relationship = m.createConstruct("relationship", 3, false);
            relationship.addEdgeNameScheme(true);
            relationship.addReferenceScheme(entity, true);
            // er: <<name, entity, entity, cardinality, cardinality>>; eer: each entity with its cardinality
            relationship.createConstructScheme(name.equals("er") ? 2 : 4, name.equals("er") ? entity : null,
                    name.equals("er"), 0, 1, 1);
            // Traced for "er": the first call is (2, entity, true, 0, 1, 1) and this one (4, null,
            // false, 0, 1, 1). For "eer" the same two schemes come in the other order.
            relationship.createConstructScheme(name.equals("er") ? 4 : 2, name.equals("er") ? null : entity,
                    !name.equals("er"), 0, 1, 1);
            relationship.addConstraintScheme(false);
        }
        // Generalisation exists in eer only, and refers to eer's own entity construct rather than
        // er's.
        Construct generalisation = Model.getModel("eer").createConstruct("generalisation", 4, false);
        generalisation.addEdgeNameScheme(true);
        generalisation.addConstraintScheme(false);
        generalisation.addReferenceScheme(Model.getModel("eer").getConstruct("entity"), true);
        generalisation.createConstructScheme(2, Model.getModel("eer").getConstruct("entity"), true, 0, 1, 0);
    }

    @AfterAll
    static void defaultSettings() {
        // Reloading after the restore keeps models of the test repository from leaking into later
        // test classes.
        DSRConfiguration.setDefaultConfigFileName(settings);
        Model.reloadModels();
    }

    /** What a call printed on System.out. */
    private static String printed(Runnable r) {
        // System.out is restored in finally, so output goes back to the console even when the call
        // throws.
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The autoflushing stream flushes on each println into bytes, so the bytes are there to
        // read once the call returns.
        System.setOut(new PrintStream(bytes, true));
        try {
            r.run();
        } finally {
            System.setOut(out);
        }
        // Decoded with the platform's default charset.
        return bytes.toString();
    }

    @Test
    void nutshellExamplesBuildTransformListAndReadBack() throws Exception {
        Schema mdr = createMDRERSchema(true);
        String listing = printed(mdr::listSchema);
        // A listing gives the schema name, then each object as its construct name followed by its
        // scheme.
        assertTrue(listing.startsWith("Schema mdr:\n  entity <<model>>\n  attribute <<model,mid,key>>\n"), listing);
        assertTrue(listing.contains("  relationship <<,scheme,construct,1:1,1:N>>\n"), listing);
        // found without its edge name as well, as the xml model's nest lists are
        assertSame(mdr.getSchemaObject("<<,scheme,construct>>"), mdr.getSchemaObject("<<scheme,construct>>"));
        assertEquals(3, mdr.getType());

        String[] printedLaTeX = new String[1];
        // One-element arrays let the lambda hand its result out, since a lambda may only capture
        // effectively final locals.
        Schema[] last = new Schema[1];
        String out = printed(() -> {
            try {
                last[0] = createAndTransformERSchema();
            } catch (AutoMedException e) {
                // Runnable cannot throw the checked AutoMedException, so it is wrapped to fail the
                // test.
                throw new AssertionError(e);
            }
        });
        // The object lines come first, then a LaTeX tabbing block for the pathway from er_ct to
        // er_ct_10.
        assertTrue(out.startsWith("<<transact>>\n<<transact,val,notnull>>\n\\begin{tabbing}\ner\\_ct $\\rightarrow$ er\\_ct\\_10:"),
                out);
        assertTrue(out.contains("\\quad \\textsf{rename}($\\langle\\langle$transact,val$\\rangle\\rangle$,"
                + "$\\langle\\langle$transact,value$\\rangle\\rangle$)"), out);
        // Splitting on the escaped \quad gives one part more than its occurrences, so 11 parts
        // means ten of them.
        assertEquals(11, out.split("\\\\quad").length, out);
        String names = last[0].getAllSchemeNamesString();
        // After the steps, atm has an id, the on relationship exists, transact's atm_id is gone
        // and val is renamed to value.
        assertTrue(names.contains("<<atm,id>>\n<<on,atm_trans,atm>>\n") && !names.contains("<<transact,atm_id>>")
                && names.contains("<<transact,value>>") && !names.contains("<<transact,val>>"), names);

        // read back by this program's schema layer, which has forgotten all of it
        Model.reloadModels();
        // Fetched again from the repository, the schema is a new object.
        Schema again = Schema.getSchema("er_ct_10");
        assertNotSame(last[0], again);
        // A lookup by SID then returns that same instance.
        assertSame(again, Schema.getSchema(again.getSID()));
        assertEquals(names, again.getAllSchemeNamesString());
        Transformation t = again.getTransformations()[0];
        // One transformation is read from both ends: a delete seen from its other schema, an add
        // seen from er_ct_10, with the removed scheme as its function.
        assertEquals(Transformation.DELETE, t.getActionFrom(t.getOtherSchema(again)));
        assertEquals(Transformation.ADD, t.getActionFrom(again));
        assertEquals("<<transact,atm_id>>", t.getFunction());
        // An object no step touched is one shared instance in both schemas.
        assertSame(again.getSchemaObject("<<transact>>"), Schema.getSchema("er_ct").getSchemaObject("<<transact>>"));
    }

    @Test
    void writePathwaysWritesSourcesPathwaysAndTargetThatReadBack() throws Exception {
        Schema mdr = createMDRERSchema(true);
        Construct attribute = Model.getModel("er").getConstruct("attribute");
        SchemaObject scheme = mdr.getSchemaObject("<<scheme>>");
        // Named mdr_1 by the schema layer, as the expected pathway text shows; the rename gives
        // mdr_2 and the delete is given the name mdr_target.
        Schema s1 = mdr.applyAddTransformation(attribute, new Object[] {scheme, "pos", "key"}, "[{0,1}]", null);
        Schema s2 = s1.applyRenameTransformation(s1.getSchemaObject("<<construct,name>>"),
                new Object[] {s1.getSchemaObject("<<construct>>"), "cname", "notnull"});
        Schema target = s2.applyDeleteTransformation(s2.getSchemaObject("<<model,name>>"), "Void", null, "mdr_target");
        // a longer way round: mdr to a copy of target by four steps
        Schema side = mdr.applyExtendTransformation(attribute, new Object[] {scheme, "pos", "key"}, null, null)
                .applyRenameTransformation(mdr.getSchemaObject("<<construct,name>>"),
                        new Object[] {mdr.getSchemaObject("<<construct>>"), "cname", "notnull"});
        // A contract step on the side branch.
        side = side.applyContractTransformation(side.getSchemaObject("<<model,name>>"), null, null);
        // Joining side to target by ident gives a second route: three steps directly, or four
        // through side.
        Transformation.createIdentTransformation(side, target, null, null);
        // The shortest pathway takes the three-step chain.
        assertEquals(3, Pathway.findShortestPathway(mdr, target).getTransformations().length);
        // The path is listed from target back to mdr.
        assertArrayEquals(new Schema[] {target, s2, s1, mdr}, target.findShortestPath(mdr));
        assertArrayEquals(new Schema[] {mdr}, target.getAttachedSchemas(3));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        writePathways("mdr_target", bytes);
        // Form feeds split the output into three parts, the middle one being the pathway text.
        String[] parts = bytes.toString(StandardCharsets.UTF_8).split("\f");
        assertEquals(3, parts.length);
        // One pathway line, then one tab-separated line per step giving from schema, to schema and
        // the action with its arguments.
        assertEquals("pathway\tmdr\tmdr_target\nstep\tmdr\tmdr_1\tadd(<<scheme,pos>>,[{0,1}])\n"
                + "step\tmdr_1\tmdr_2\trename(<<construct,name>>,<<construct,cname>>)\n"
                + "step\tmdr_2\tmdr_target\tdelete(<<model,name>>,Void)\n", parts[1]);
        ByteArrayInputStream in = new ByteArrayInputStream(bytes.toByteArray());
        // A copy left by an earlier run is retracted first, so read makes the copy afresh.
        Schema.retract("mdr_copy");
        Schema copy = Schema.read(in, "mdr_copy");
        // The copy has the same scheme names and type as mdr.
        assertEquals(mdr.getAllSchemeNamesString(true, -1, -1), copy.getAllSchemeNamesString(true, -1, -1));
        assertEquals(3, copy.getType());
        // References in the copy lead to the copy's own objects, not to mdr's.
        assertTrue(copy.getSchemaObject("<<construct,cid>>").getReferencedSchemaObjects()[0]
                == copy.getSchemaObject("<<construct>>"));
        Schema.retract("mdr_target_copy");
        // The target read from the third part must match target, or applyIdentTransformation
        // throws.
        Schema.read(new ByteArrayInputStream(parts[2].getBytes(StandardCharsets.UTF_8)), "mdr_target_copy")
                .applyIdentTransformation(target);
        // The same stream is read again, and a read as not_a_schema must fail.
        assertThrows(AutoMedException.class, () -> Schema.read(in, "not_a_schema"));
    }

    @Test
    void hdmSchemaTransformedByMoveInclusionIsListed() throws Exception {
        Model hdm = Model.getModel("hdm");
        Construct node = hdm.getConstruct("node");
        Construct edge = hdm.getConstruct("edge");
        Construct cons = hdm.getConstruct("constraint");
        // Retracted first so createSchema can make hdm_db again on a repository left by an earlier
        // run.
        Schema.retract("hdm_db");
        Schema s = Schema.createSchema("hdm_db", true);
        SchemaObject db = s.createSchemaObject(node, new Object[] {"HDMdatabase"});
        SchemaObject data = s.createSchemaObject(node, new Object[] {"HDMdatabasedata"});
        SchemaObject time = s.createSchemaObject(node, new Object[] {"HDMdatabasedatatime"});
        // An edge named "_" from data to time, which the constraint below refers to.
        SchemaObject e = s.createSchemaObject(edge, new Object[] {"_", data, time});
        s.createSchemaObject(cons, new Object[] {"22B3", data, e});
        s.createSchemaObject(cons, new Object[] {"2286", db, data});
        // In the listing of the result, the constraint that tied HDMdatabase to HDMdatabasedata
        // now ties it to HDMdatabasedatatime; all other objects are unchanged.
        Schema moved = new HDMTransformations(s).moveInclusion(data, time);
        assertEquals("Schema hdm_db_2:\n  node <<HDMdatabase>>\n  node <<HDMdatabasedata>>\n"
                + "  node <<HDMdatabasedatatime>>\n  edge <<_,HDMdatabasedata,HDMdatabasedatatime>>\n"
                + "  constraint <<22B3,HDMdatabasedata,<<_,HDMdatabasedata,HDMdatabasedatatime>>>>\n"
                + "  constraint <<2286,HDMdatabase,HDMdatabasedatatime>>\n", printed(moved::listSchema));
        // The new schema is coloured yellow, while the schema it came from stays white.
        assertEquals(Color.YELLOW, Schema.getSchema("hdm_db_2").getBackgroundColor());
        assertEquals(Color.WHITE, s.getBackgroundColor());
        // A node's value is its name, unchanged by the move.
        assertEquals("HDMdatabasedata", data.getValue());
        // The move took two transformations.
        assertEquals(2, Pathway.findShortestPathway(s, moved).getTransformations().length);
    }

    @Test
    void hdmSchemaBackToRelationalAsDTCDemoNamesIt() throws Exception {
        // A relational model defined here: a table has a name, a column has its table, a name and
        // two constraints, and the keys refer to them.
        Model sql = Model.createModel("sql_30");
        Construct table = sql.createConstruct("table", 1, true);
        table.addNodeNameScheme(true);
        Construct column = sql.createConstruct("column", 2, false);
        column.addReferenceScheme(table, true);
        column.addNodeNameScheme(true);
        column.addConstraintScheme(false);
        column.addConstraintScheme(false);
        Construct pk = sql.createConstruct("primary_key", 4, false);
        pk.addConstraintScheme(true);
        pk.addReferenceScheme(table, true);
        pk.createConstructScheme(2, column, true, 0, 1, 0);
        Construct fk = sql.createConstruct("foreign_key", 4, false);
        fk.addConstraintScheme(true);
        // Each side of a foreign key is a table then a column, giving the order table, column,
        // table, column seen in the scheme of f below.
        for (int i = 0; i < 2; i++) {
            fk.addReferenceScheme(table, true);
            fk.addReferenceScheme(column, true);
        }
        Model hdm = Model.getModel("hdm");
        Schema.retract("sensor_hdm");
        Schema s = Schema.createSchema("sensor_hdm");
        SchemaObject[] n = new SchemaObject[5];
        String[] names = {"database", "databasedata", "databasedatatime", "database_pk", "databasedataHDMdatabasefk"};
        for (int i = 0; i < n.length; i++) {
            // Each node name is "HDM" plus names[i]; the relational objects drop that prefix, e.g.
            // HDMdatabase becomes database.
            n[i] = s.createSchemaObject(hdm.getConstruct("node"), new Object[] {"HDM" + names[i]});
        }
        // Edges run from databasedata to its time node and from database to its key and foreign
        // key nodes.
        SchemaObject time = s.createSchemaObject(hdm.getConstruct("edge"), new Object[] {"_", n[1], n[2]});
        SchemaObject key = s.createSchemaObject(hdm.getConstruct("edge"), new Object[] {"_", n[0], n[3]});
        SchemaObject fkEdge = s.createSchemaObject(hdm.getConstruct("edge"), new Object[] {"_", n[0], n[4]});
        Object[][] constraints = {{"2192", n[0], key}, {"22B3", n[0], key}, {"22B3", n[0], fkEdge}, {"2286", n[4], n[2]}};
        for (int i = 0; i < constraints.length; i++) {
            s.createSchemaObject(hdm.getConstruct("constraint"), constraints[i]);
        }

        Schema rel = new HDMToHighLevel(s).hdmToRelational();
        // Columns come out with a null or not null constraint and type HDManyHdmType, and the
        // primary key takes the key column's name plus _pk.
        assertEquals("<<database>>\n<<databasedata>>\n<<databasedata,databasedatatime,null,HDManyHdmType>>\n"
                + "<<database,database_pk,not null,HDManyHdmType>>\n<<database,databasedataHDMdatabasefk,not null,"
                + "HDManyHdmType>>\n<<database_pk_pk,database,<<database,database_pk,not null,HDManyHdmType>>>>\n",
                rel.getAllSchemeNamesString(true, 0, 5));
        SchemaObject f = rel.getSchemaObject("<<databasedataHDMdatabasefk_fk,databasedata,<<databasedata,"
                + "databasedatatime,null,HDManyHdmType>>,database,<<database,databasedataHDMdatabasefk,not null,"
                + "HDManyHdmType>>>>");
        assertEquals(7, rel.getSchemaObjects().length);
        // The column <<database,database_pk>> was produced from the hdm edge to HDMdatabase_pk,
        // found again by its short scheme.
        assertEquals("<<_,HDMdatabase,HDMdatabase_pk>>", Transformation.getTransformationsToObject(
                rel.getSchemaObject("<<database,database_pk>>").getOBID())[0].getFunction());
        // Nineteen steps lead from the hdm schema to the relational one.
        assertEquals(19, Pathway.findShortestPathway(s, rel).getTransformations().length);
        // A foreign key's value is its name.
        assertEquals("databasedataHDMdatabasefk_fk", f.getValue());
    }

    @Test
    void stepsKeepTheRulesOfTheirSchemas() throws Exception {
        Model er = Model.getModel("er");
        Construct entity = er.getConstruct("entity");
        Construct attribute = er.getConstruct("attribute");
        Schema.retract("rules");
        Schema s = Schema.createSchema("rules");
        SchemaObject person = s.createSchemaObject(entity, new Object[] {"person"});
        SchemaObject pid = s.createSchemaObject(attribute, new Object[] {person, "pid", "key"});
        // Adding an entity that already exists breaks integrity.
        assertThrows(IntegrityException.class, () -> s.applyAddTransformation(entity, new Object[] {"person"}, null, null));
        // An attribute's first item must be an entity object, not a string.
        assertThrows(TypeMismatchException.class, () -> s.createSchemaObject(attribute, new Object[] {"person", "x", "y"}));
        // Deleting person while pid still refers to it breaks integrity.
        assertThrows(IntegrityException.class, () -> s.applyDeleteTransformation(person, null, null));
        // None of the failed steps left a rules_1 schema behind.
        assertFalse(Schema.exists("rules_1"));

        // renaming an entity makes its attributes anew, naming the new entity
        Schema renamed = s.applyRenameTransformation(person, new Object[] {"people"});
        assertEquals("<<people>>\n<<people,pid>>\n", renamed.getAllSchemeNamesString());
        // pid stays in s only; renamed holds a new <<people,pid>>.
        assertTrue(s.contains(pid) && !renamed.contains(pid));
        // an object made in a schema later is in the schemas derived from it too
        s.createSchemaObject(entity, new Object[] {"address"});
        assertTrue(renamed.contains("<<address>>"));
        SchemasNotIdenticalException e = assertThrows(SchemasNotIdenticalException.class,
                () -> s.applyIdentTransformation(renamed));
        assertEquals("<<person>>", e.getFromObjectsUnmatched()[0].toString());
        assertSame(renamed, e.getToSchema());

        Schema.retract("rules");
        // Retracting rules also removed rules_1, which was derived from it.
        assertFalse(Schema.exists("rules") || Schema.exists("rules_1"));
        // The SID of the retracted schema no longer resolves.
        assertThrows(NotFoundException.class, () -> Schema.getSchema(renamed.getSID()));
    }

    @Test
    void sourcesStepsAndFormatsHangOnTheirSchema() throws Exception {
        Schema.retract("src");
        Schema s = Schema.createSchema("src", true);
        Construct entity = Model.getModel("er").getConstruct("entity");
        SchemaObject a = s.createSchemaObject(entity, new Object[] {"a"});
        // Asserting a protocol twice yields the same object.
        assertSame(Protocol.assertProtocol("jdbc"), Protocol.assertProtocol("jdbc"));
        // The last argument, 22, is read back both as the wrapper factory features and as the
        // source's capability.
        AccessMethod.createAccessMethod(s, "jdbc:postgresql://localhost/cate", Protocol.getProtocol("jdbc"),
                "org.postgresql.Driver", "demo", "<password>", "uk.ac.ic.doc.automed.wrappers.PostgresWrapper", 22);
        // Reloaded so the access method is read back from the repository, not from memory.
        Model.reloadModels();
        AccessMethod am = Schema.getSchema("src").getAccessMethods()[0];
        assertEquals("jdbc:postgresql://localhost/cate demo 22", am.getURL() + " " + am.getUsername() + " "
                + am.getAutoMedWrapperFactoryFeatures());
        assertEquals("{capability=22, data_source=src, type=jdbc}",
                new TreeMap(Schema.getSchema("src").getDataSource().getPersistentAttributes()).toString());
        // Only jdbc has been asserted, so another protocol name is not found.
        assertThrows(NotFoundException.class, () -> Protocol.getProtocol("dom"));

        SSDFormat f = SSDFormat.getSSDFormatBySchema(am.getSchema());
        // A pattern with group "2" and a regular expression for object a in the schema's SSD
        // format.
        int spid = STR.createSSDPattern(f.getSFID(), a.getOBID(), "2", "<a>(.*)</a>");
        // The format's patterns are refreshed after the new one is stored and before they are
        // looked up by OBID.
        f.updateSSDPatterns();
        assertEquals(spid, f.getSPIDByOBID(a.getOBID()));
        assertEquals("2 <a>(.*)</a>", f.getGroupNoByOBID(a.getOBID()) + " " + f.getSSDPatternBySPID(spid).getPatternValue());

        Schema s1 = am.getSchema().applyAddTransformation(entity, new Object[] {"b"}, "[x | x <- <<a>>]", null);
        TML add = TML.getTML(am.getSchema(), s1);
        // For adding <<b>> by a query over <<a>>: the negative precondition is [<<b>>], the
        // positive one is [<<a>>], and the postcondition is [<<b>>].
        assertEquals("[<<b>>] [<<a>>] [<<b>>]", add.getNegPreString() + " " + add.getPosPreString() + " "
                + add.getPosPostString());
        // The same step read the other way is a delete.
        assertEquals(Transformation.DELETE, TML.getTML(s1, am.getSchema()).getAction());
    }

    /** Calls a static method of AutoMedInANutshell, which stands in the default package. */
    private static Object nutshell(String method, Class<?>[] types, Object... args) throws AutoMedException {
        try {
            // A static method is invoked with a null target.
            return Class.forName("AutoMedInANutshell").getMethod(method, types).invoke(null, args);
        } catch (InvocationTargetException e) {
            // The cause is unwrapped so that an AutoMedException reaches the caller as itself; any
            // other cause fails the test.
            if (e.getCause() instanceof AutoMedException) {
                throw (AutoMedException) e.getCause();
            }
            throw new AssertionError(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void writePathways(String schemaName, OutputStream out) throws AutoMedException {
        nutshell("writePathways", new Class<?>[] {String.class, OutputStream.class}, schemaName, out);
    }

    private static Schema createAndTransformERSchema() throws AutoMedException {
        return (Schema) nutshell("createAndTransformERSchema", new Class<?>[0]);
    }

    private static Schema createMDRERSchema(boolean deleteCurrent) throws AutoMedException {
        return (Schema) nutshell("createMDRERSchema", new Class<?>[] {boolean.class}, deleteCurrent);
    }
}
