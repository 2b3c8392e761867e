/*
 * Runs AutoMedInANutshell as a separate program on a repository built by DefineRepository. It then
 * switches this program to that repository's settings and captures the listings of schemas test
 * and test_src once for all tests. Each test compares an AutoMed answer with the rows a direct
 * JDBC query on the same database returns. sql formats those rows as an IQL list, and both sides
 * have their spaces stripped so the strings compare exactly. query runs the processor's phases one
 * at a time on test, process calls QueryProcessor whole, and Reopen opens a stored access method
 * in a fresh program.
 */
package uk.ac.ic.doc.automed.wrappers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import basic.DefineRepository;
import uk.ac.evmerel.dcs.automed.qproc.FunctionTable;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessor;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.annotate.StandardQueryAnnotationProvider;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.collections.Count;
import uk.ac.evmerel.dcs.automed.qproc.functions.internal.CallToWrapper;
import uk.ac.evmerel.dcs.automed.qproc.functions.internal.Comprehension;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.IQLUtility;
import uk.ac.evmerel.dcs.automed.qproc.reformulate.QueryReformulator;
import uk.ac.ic.doc.automed.DSRConfiguration;
import uk.ac.ic.doc.automed.Programs;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * J02 and the SQL wrappers, on the database cate that data/cate.sql makes (setup.sh loads it) and
 * repositories of their own made by DefineRepository. AutoMedInANutshell's main wraps cate into
 * test_src and test; the queries on test go through the query processor's phases as
 * TempQueryProcessor.process runs them (it waits for the XQuery translator), without the optimiser
 * and with the functions they need.
 */
class SQLWrapperTest {

    private static final String URL = "jdbc:postgresql://localhost/cate";

    /**
     * settings is restored after all tests, cfg is handed to Reopen, and listed holds both schema
     * listings.
     */
    private static String settings, cfg, listed;

    @BeforeAll
    static void repositoriesAndAutoMedInANutshell() throws Exception {
        cfg = Programs.repositorySettings("data_source_repository.cfg", "automed_test_j02_mdr", "automed_test_j02_str")
                .getPath();
        Programs.Result r = Programs.run(DefineRepository.class);
        // The program's output is shown if it fails.
        assertEquals(0, r.exitCode, r.output);
        // Found by name because a class in the default package cannot be imported.
        r = Programs.run(Class.forName("AutoMedInANutshell")); // of the default package
        assertEquals(0, r.exitCode, r.output);
        // The exact match means the examples printed nothing besides their heading line.
        assertEquals("AutoMed In A Nutshell: Examples\n", r.output);
        settings = DSRConfiguration.getDefaultConfigFileName();
        DSRConfiguration.setDefaultConfigFileName(cfg);
        Model.reloadModels();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(bytes, true));
        try {
            // Listed in this order into one buffer, so listed holds test first and then test_src.
            Schema.getSchema("test").listSchema();
            Schema.getSchema("test_src").listSchema();
        } finally {
            System.setOut(out);
        }
        listed = bytes.toString();
    }

    @AfterAll
    static void defaultSettings() {
        DSRConfiguration.setDefaultConfigFileName(settings);
        Model.reloadModels();
    }

    /** @return the answer of an IQL query on schema test, from its data source test_src, without spaces */
    static String query(String iql) throws Exception {
        ASG q = new ASG(iql);
        Schema[] sources = {Schema.getSchema("test_src")};
        // The phases run in order: reformulate onto the sources, unify, simplify ranges, annotate
        // with the sources, then evaluate.
        new QueryReformulator().reformulate(q, Schema.getSchema("test"), sources, null, new QueryProcessorConfiguration());
        q.unify();
        IQLUtility.simplifyRange(q.root());
        new StandardQueryAnnotationProvider().process(q, sources);
        // The table holds only the three functions these queries use: wrapper calls, count and
        // comprehensions.
        FunctionTable ft = new FunctionTable();
        ft.addFunction("$wrapper", new CallToWrapper());
        ft.addFunction("count", new Count());
        ft.addFunction("LComp", new Comprehension());
        new Evaluator(ft).evaluate(q, new HashMap());
        // Evaluation leaves the answer in q itself, so its text is the result.
        return q.toString().replace(" ", "");
    }

    /** @return the query processor's answer to an IQL query on a schema, from test_src, without spaces */
    static String process(String iql, String schema) throws Exception {
        return new QueryProcessor().process(iql, null, Schema.getSchema(schema), new Schema[] {Schema.getSchema("test_src")},
                null, new QueryProcessorConfiguration()).replace(" ", "");
    }

    /** @return the rows of an SQL query on cate as an IQL list of tuples, strings quoted */
    static String sql(String select) throws Exception {
        // Each row becomes a brace-delimited tuple, with strings in single quotes and other values
        // as their text; e.g. rows (3,'x') and (4,'y') give [{3,'x'},{4,'y'}], and no rows give
        // [].
        StringBuilder s = new StringBuilder("[");
        try (Connection c = DriverManager.getConnection(URL, "demo", "<password>");
                ResultSet rs = c.createStatement().executeQuery(select)) {
            while (rs.next()) {
                // A length over 1 means a row is already written after the opening bracket, so a
                // comma goes before the next one.
                s.append(s.length() > 1 ? ",{" : "{");
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    Object v = rs.getObject(i);
                    s.append(i > 1 ? "," : "").append(v instanceof String ? "'" + v + "'" : v);
                }
                s.append('}');
            }
        }
        return s.append(']').toString();
    }

    @Test
    void autoMedInANutshellWrapsCateIntoBothSchemasAndTheQueryProcessorAnswersFromIt() throws Exception {
        for (String line : new String[] {"Schema test_src:", "table <<person,3,pid,int4,name,varchar,age,int4>>",
                "primary_key <<person_pkey,<<person,3,pid,int4,name,varchar,age,int4>>,pid>>",
                "foreign_key <<address_person_fk,<<address,3,aid,int4,pid,int4,city,varchar>>,"
                        + "<<person,3,pid,int4,name,varchar,age,int4>>,pid,pid>>",
                "Schema test:", "table <<person>>", "column <<person,name,varchar>>", "column <<address,city,varchar>>",
                "primary_key <<person_pkey,person,<<person,pid,int4>>>>",
                "foreign_key <<address_person_fk,address,<<address,pid,int4>>,person,<<person,pid,int4>>>>"}) {
            // On failure the message shows the missing line and the whole listing.
            assertTrue(listed.contains(line + "\n"), line + " in\n" + listed);
        }
        assertEquals(sql("select pid, name from person"), query("[{k,n} | {k,n} <- <<person,name>>]"));
        // Braces and brackets are stripped so the count compares as a bare number.
        assertEquals(sql("select count(*) from person").replaceAll("[{}\\[\\]]", ""), query("count <<person>>"));
    }

    @Test
    void aFilterAndAJoinBecomeSQL() throws Exception {
        AutoMedWrapper w = AutoMedWrapper.getAutoMedWrapper(Schema.getSchema("test_src").getAccessMethods()[0]);
        assertEquals(sql("select aid, city from address where pid = 3"),
                w.executeIQL(new ASG("[{a,c} | {a,p,c} <- <<address,3>>; p = 3]")).toString().replace(" ", ""));
        assertEquals(sql("select name, city from person, address where person.pid = address.pid and age > 30"),
                w.executeIQL(new ASG("[{n,c} | {p,n,g} <- <<person,3>>; {a,p,c} <- <<address,3>>; g > 30]")).toString()
                        .replace(" ", ""));
    }

    @Test
    void aKeyFromTheSourceComparesAsANumber() throws Exception {
        assertEquals(sql("select pid, name from person where pid > 2"),
                process("[{k,n} | {k,n} <- <<person,name>>; k > 2]", "test"));
    }

    @Test
    void aSchemeInsideANestedComprehensionGoesToItsWrapper() throws Exception {
        assertEquals(sql("select name, (select count(*) from address a where a.pid = p.pid) from person p"),
                process("[{n,count [a | {a,p} <- <<address,pid>>; p = k]} | {k,n} <- <<person,name>>]", "test"));
    }

    @Test
    void aComprehensionWithAVariableForItsHeadIsAnsweredOnTheSourceSchema() throws Exception {
        // With a bare variable as the head each answer is a plain value, so the braces are
        // stripped from the SQL rows too.
        assertEquals(sql("select name from person").replaceAll("[{}]", ""), process("[n | {p,n,a} <- <<person,3>>]", "test_src"));
    }

    @Test
    void aWrongPasswordOrAnUnknownSourceIsADataSourceException() {
        // Bad credentials for a known driver are reported as DataSourceException.
        assertThrows(DataSourceException.class, () -> AutoMedWrapper.selectNewAutoMedWrapper("demo", "wrong", null,
                "org.postgresql.Driver", URL, null, new PostgresWrapperFactory()));
        assertThrows(DataSourceException.class,
                () -> AutoMedWrapper.selectNewAutoMedWrapper("demo", "<password>", null, null, "ftp://localhost/cate"));
    }

    @Test
    void aStoredAccessMethodOpensTheWrapperInAnotherProgram() throws Exception {
        // The settings path and a query go to a fresh program, so the wrapper can only come from
        // what is stored in the repository.
        Programs.Result r = Programs.run(Reopen.class, cfg, "[{n} | {p,n,a} <- <<person,3>>]");
        assertEquals(0, r.exitCode, r.output);
        // The expected output is the wrapper's simple class name, a colon, then the answer.
        assertEquals("PostgresWrapper:" + sql("select name from person") + "\n", r.output.replace(" ", ""));
    }

    /** Opens the wrapper of test_src's stored access method and prints its class and the answer to a query. */
    static class Reopen {
        public static void main(String[] args) throws Exception {
            // The settings file is switched before any schema is read, so the lookups below use
            // the test repository.
            DSRConfiguration.setDefaultConfigFileName(args[0]);
            AutoMedWrapper w = AutoMedWrapper.getAutoMedWrapper(Schema.getSchema("test_src").getAccessMethods()[0]);
            System.out.println(w.getClass().getSimpleName() + ":" + w.executeIQL(new ASG(args[1])));
        }
    }
}
