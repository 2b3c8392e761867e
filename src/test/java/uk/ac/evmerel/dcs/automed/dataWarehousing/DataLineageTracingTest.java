/*
 * Checks lineage tracing on the repositories that the script builds once before all tests.
 * DemoDLT, the tracer itself and the dltInterface window are each driven, with rel_ld as the
 * source schema in every case. The window runs through this class's main in a child JVM under
 * Xvfb. Each expected text is built from the extents the tracer computes in this JVM, rather than
 * from copied data, so the test holds however the script fills rel_ld.
 */
package uk.ac.evmerel.dcs.automed.dataWarehousing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.ac.evmerel.dcs.automed.Examples;
import uk.ac.evmerel.dcs.automed.dataWarehousing.dlt.DataLineageTracing;
import uk.ac.evmerel.dcs.automed.dataWarehousing.dlt.DemoDLT;
import uk.ac.evmerel.dcs.automed.dataWarehousing.dlt.Lineage;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.Programs;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * J21, data lineage tracing, on the schemas data/dw/lineage.jsh makes from database rel_ld: the
 * mark tables of rel_ld, united in rel_us_vir, and the highest mark of each course in rel_gd.
 */
class DataLineageTracingTest {

    @BeforeAll
    static void schemas() throws Exception {
        // Every test reads the schemas this script creates, so it runs once before any of them;
        // settings undoes it after the last test.
        Examples.repositoriesWith("data/dw/lineage.jsh");
    }

    @AfterAll
    static void settings() {
        Examples.restore();
    }

    /**
     * Prints a construct's extent with ASG.fromASG, the same form the demo and the window print,
     * so expected outputs can be assembled from it.
     */
    private static String extent(DataLineageTracing dlt, String construct) throws Exception {
        return ASG.fromASG(dlt.getExtentOf(construct));
    }

    @Test
    void demoTracesTheHighestMarkToTheMarksOfItsCourse() throws Exception {
        // The demo runs in its own process; the exit code is checked with the output as message,
        // so a failure shows what the demo printed.
        Programs.Result r = Programs.run(DemoDLT.class);
        assertEquals(0, r.exitCode, r.output);
        // Built only to compute the expected extent of <<csc05,mark>> for the whole-output match
        // below.
        DataLineageTracing dlt = new DataLineageTracing(Schema.getSchema("rel_ld"), Schema.getSchema("rel_gd"));
        // CSC05's highest mark, 94, is computed from all of CSC05's marks
        assertTrue(r.output.contains("LP= <<gstab,themax>>: {'CS' ,'CSC05' ,94 }\n\nThe Data Lineage list is showing below:\n"
                + "<<csc05,mark>>: " + extent(dlt, "<<csc05,mark>>") + "\nThe time of getSimpleTransfSteps is: "), r.output);
    }

    @Test
    void lineageFollowsTheFormOfEachStep() throws Exception {
        // a united tuple comes from that tuple of its table only
        DataLineageTracing dlt = new DataLineageTracing(Schema.getSchema("rel_ld"), Schema.getSchema("rel_us_vir"));
        // Traces one tuple of the united table one step back to rel_ld; the leading 'CS','CSC05'
        // selects the table, leaving only the student and mark.
        ArrayList l = dlt.getDataLineageOf(new Lineage(new ASG("{'CS','CSC05','s04',81}"), "<<ustab,mark>>"));
        assertEquals(1, l.size());
        assertEquals("<<csc05,mark>>: [{'s04' ,81 }]", l.get(0).toString());

        // $V: all courses come from all students of all courses
        dlt = new DataLineageTracing(Schema.getSchema("rel_ld"), Schema.getSchema("rel_gd"));
        // Per the comment above, $V asks for every tuple of <<gstab>>, so each of the 12 entries
        // must carry its construct's entire extent, which the loop checks entry by entry.
        l = dlt.getDataLineageOf(new Lineage(new ASG("$V"), "<<gstab>>", null, null, true, true));
        assertEquals(12, l.size());
        for (int i = 0; i < l.size(); i++) {
            Lineage li = (Lineage) l.get(i);
            assertEquals(extent(dlt, li.getConstruct()), ASG.fromASG(li.getLinegeData()));
        }
        // a course none of whose tuples is traced is not in the lineage
        l = dlt.getDataLineageOf(new Lineage(new ASG("[{'MA','MAC01',87},{'CS','CSC01',98}]"), "<<gstab,themax>>"));
        // Two traced tuples give exactly their two courses, listed in the order the tuples are
        // given.
        assertEquals("[<<mac01,mark>>, <<csc01,mark>>]", constructs(l));

        // the source data must be reachable: rel_us_vir has no data source of its own
        DataLineageTracing virtual = new DataLineageTracing(Schema.getSchema("rel_us_vir"), Schema.getSchema("rel_gd"));
        // With rel_us_vir as source the extent cannot be fetched, and the message must begin with
        // the construct's name as shown.
        assertTrue(assertThrows(Exception.class, () -> virtual.getExtentOf("<<ustab>>")).getMessage()
                .startsWith("There is no data for <<ustab>>"));
    }

    /**
     * Collects each Lineage's construct and prints them through ArrayList.toString, giving the
     * "[a, b]" form compared above.
     */
    private static String constructs(ArrayList l) {
        ArrayList names = new ArrayList();
        for (int i = 0; i < l.size(); i++) {
            names.add(((Lineage) l.get(i)).getConstruct());
        }
        return names.toString();
    }

    @Test
    void dltInterfaceTracesUnderXvfb() throws Exception {
        // Runs this class's main under xvfb-run -a, which picks a free display, using the same
        // java binary and class path, and with user.home set to Programs.home so the child reads
        // the same home directory.
        Process p = new ProcessBuilder("xvfb-run", "-a", new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + Programs.home().getAbsolutePath(), "-cp", System.getProperty("java.class.path"),
                DataLineageTracingTest.class.getName()).redirectErrorStream(true).start();
        // The child never reads input, so its stdin is closed at once.
        p.getOutputStream().close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // All merged output is read to end of stream before waiting, so the child cannot block on
        // a full pipe.
        try (InputStream is = p.getInputStream()) {
            is.transferTo(out);
        }
        // waitFor returns false if the child has not exited within 120 seconds.
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        DataLineageTracing dlt = new DataLineageTracing(Schema.getSchema("rel_ld"), Schema.getSchema("rel_gd"));
        // The whole output must match: three status messages, the success message, then one
        // lineage row, "construct extent".
        assertEquals("Checking Schemas OK! Please go on.\nDLT initialization is OK, please go on!\n"
                + "The tracing data is {'CS','CSC05',94}, please go on!\nThe DLT process was successful!\n"
                + "<<csc05,mark>> " + extent(dlt, "<<csc05,mark>>") + "\n", out.toString());
    }

    /**
     * Reads a private field by reflection; getDeclaredField finds only fields declared by the
     * object's own class, not inherited ones.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * What a user of the dltInterface window does (run under Xvfb): checks rel_ld and rel_gd,
     * initialises, picks <<gstab,themax>>, enters {'CS','CSC05',94} as real data and traces it;
     * prints the messages shown and the lineage table.
     */
    public static void main(String[] args) throws Exception {
        dltInterface w = new dltInterface();
        w.setVisible(true);
        // Pairs of a button and the text field it reports in: each button is clicked, then its
        // field's message printed.
        String[] steps = {"chkSchButton", "chkSchResult", "dltIniButton", "dltIniTextField"};
        for (int i = 0; i < steps.length; i += 2) {
            ((AbstractButton) field(w, steps[i])).doClick();
            System.out.println(((JTextField) field(w, steps[i + 1])).getText());
        }
        ((JComboBox) field(w, "objInTargetCBox")).setSelectedItem("<<gstab,themax>>");
        ((AbstractButton) field(w, "rButton")).doClick();
        ((JTextField) field(w, "rdTextField")).setText("{'CS','CSC05',94}");
        ((AbstractButton) field(w, "chkTDButton")).doClick();
        System.out.println(((JTextField) field(w, "chkTDResult")).getText());
        ((AbstractButton) field(w, "dltButton")).doClick();
        System.out.println(((JTextField) field(w, "dltTextField")).getText());
        JTable t = (JTable) field(w, "dataLineageTable");
        for (int i = 0; i < t.getRowCount(); i++) {
            System.out.println(t.getValueAt(i, 0) + " " + t.getValueAt(i, 1));
        }
        // Ends the JVM although the window is still open, so the parent's waitFor returns.
        System.exit(0);
    }
}
