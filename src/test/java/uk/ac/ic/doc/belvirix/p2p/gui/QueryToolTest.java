/*
 * Drives QueryTool in three modes chosen by the first argument. The test runs them in order:
 * define the repository, then "wrap" to record database university1 as schema uni_s1, then the
 * default mode, which opens QueryTool and runs an IQL query on that schema. It ends with "xquery",
 * which wraps a small XML document and runs a path query on it. Each later step reads what the
 * earlier ones stored, so the order matters. field reads the tool's private widgets so that main
 * can fill in the language, query text and schema, press execute and print the result.
 */
package uk.ac.ic.doc.belvirix.p2p.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import basic.DefineRepository;
import uk.ac.evmerel.dcs.automed.xml.wrappers.DOMWrapperFactory;
import uk.ac.ic.doc.automed.Programs;
import uk.ac.ic.doc.automed.editor.IQLTool;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapper;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.wrappers.PostgresWrapperFactory;

/** J25: QueryTool's main over schema uni_s1, database university1 wrapped, evaluates IQL on the source; XQuery on a document. */
public class QueryToolTest {

    /**
     * With "wrap", wraps university1 as uni_s1; with "xquery", wraps a document and runs an XQuery
     * path in the tool the editor's query action opens on it; else runs QueryTool's main, executes
     * a query on uni_s1; prints the result.
     */
    public static void main(String[] args) throws Exception {
        // The default IQL query; xquery mode replaces it with a path.
        String query = "<<staff,2>>";
        if (args.length > 0 && args[0].equals("xquery")) {
            File doc = new File(Programs.home(), "staff.xml");
            // The document is rewritten on each run, so its two names are always what the XQuery
            // answer is checked against.
            Files.writeString(doc.toPath(), "<staff><name>Smith</name><name>Jones</name></staff>");
            Schema s = AutoMedWrapper.selectNewAutoMedWrapper("", "", null, "org.w3c.dom", doc.getPath(), "staff",
                    new DOMWrapperFactory()).getSchema();
            QueryTool.getTool(new Object[] {s});
            query = "/staff/name/text()";
        } else if (args.length > 0) {
            PostgresWrapperFactory f = new PostgresWrapperFactory();
            f.setFeatures(2 | 4 | 16);
            AutoMedWrapper.selectNewAutoMedWrapper("admin", "secret", null, "org.postgresql.Driver",
                    "jdbc:postgresql://localhost/university1", "uni_s1", f).getSchema("uni_s1");
            // Wrap mode stops here without opening a window or printing a result.
            return;
        }
        else
            QueryTool.main(args);
        // The lambda needs an effectively final copy of the query.
        String q = query;
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof QueryTool && w.isShowing()) {
                    ((JComboBox) field(w, "queryLanguageModeBox")).setSelectedItem(q.startsWith("/") ? "XQuery" : "IQL");
                    ((JTextArea) field(w, "iqlArea")).setText(q);
                    ((JList) field(w, "extSchemasInUse")).setSelectedIndex(0);
                    ((JButton) field(w, "executeButton")).doClick();
                    // doClick calls the button's listeners before it returns, so this reads
                    // whatever text they left.
                    System.out.println("result: " + ((JTextArea) field(w, "resultArea")).getText());
                }
            }
        });
        System.exit(0);
    }

    /**
     * Looks the field up on IQLTool only, so it works just for fields declared in that class. A
     * missing field or an access failure becomes an AssertionError that fails the test with its
     * cause.
     */
    static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = IQLTool.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void evaluatesAQueryOnTheWrappedSource() throws Exception {
        // Repository settings must be in place before DefineRepository and the wrap step run.
        Programs.repositorySettings("data_source_repository.cfg", "automed_test_editor2_mdr", "automed_test_editor2_str");
        assertEquals(0, Programs.run(DefineRepository.class).exitCode);
        assertEquals(0, Programs.run(QueryToolTest.class, "wrap").exitCode);
        Programs.Result r = Programs.runOnDisplay(QueryToolTest.class);
        assertEquals(0, r.exitCode, r.output);
        // The three staff rows must appear in the default-mode output.
        assertTrue(r.output.contains("source result: [{1 ,'Alice' },{2 ,'Bob' },{3 ,'Carol' }]"), r.output);
        // in XQuery mode the path is translated over the document's XMLDSS and answered from it
        r = Programs.runOnDisplay(QueryToolTest.class, "xquery");
        assertTrue(r.output.contains("result: source result: <result><name>Smith</name><name>Jones</name></result>"), r.output);
    }
}
