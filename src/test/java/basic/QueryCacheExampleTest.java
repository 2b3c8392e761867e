/*
 * Runs QueryCacheExample with a scripted standard input that inspects the cache viewer window part
 * way through the run. The test launches this class twice, each time in its own process with a
 * display. It checks that the query key the viewer shows as its last row is printed in the first
 * run and found again in the second.
 */
package basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import uk.ac.ic.doc.automed.Programs;
import uk.ac.ic.doc.belvirix.p2p.gui.CacheViewerFrame;

/** J11: QueryCacheExample adds a query to the cache, shows it in its viewer and in the database, and finds it again when run anew. */
public class QueryCacheExampleTest {

    /**
     * Runs QueryCacheExample answering: add an entry, view the database, and, before answering
     * not to run again, prints the rows of the viewer window.
     */
    public static void main(String[] args) throws Exception {
        // The first two answers come from a byte array. The second stream is read only once those
        // bytes are used up, so its first read happens when the example wants a third answer and
        // its viewer is already up.
        System.setIn(new SequenceInputStream(new ByteArrayInputStream("y\ny\n".getBytes()), new InputStream() {
            private int n = -1;

            public int read() {
                // n starts at -1, so the window scan runs on the first read only; the increment
                // below moves n past -1 for good.
                if (n < 0) {
                    try {
                        // invokeAndWait runs the scan on the event thread and holds back the
                        // answer until the row line has been printed.
                        EventQueue.invokeAndWait(() -> {
                            for (Window w : Window.getWindows()) {
                                if (w instanceof CacheViewerFrame && w.isShowing()) {
                                    JTable t = (JTable) uk.ac.ic.doc.belvirix.p2p.gui.CacheViewerFrameTest.find(w, JTable.class);
                                    System.out.println("\nviewer: " + t.getRowCount() + " rows, last "
                                            + t.getValueAt(t.getRowCount() - 1, 1));
                                }
                            }
                        });
                    } catch (Exception e) {
                        // This read() declares no checked exceptions, so a failure of the scan
                        // leaves it as an unchecked AssertionError.
                        throw new AssertionError(e);
                    }
                }
                // Trace: n goes from -1 to 0 and returns 'n', then from 0 to 1 and returns a
                // newline, then to 2 and returns -1, which ends the input.
                return ++n < 2 ? "n\n".charAt(n) : -1;
            }
        }));
        QueryCacheExample.main(args);
    }

    @Test
    void aQueryAddedIsShownAndFoundAgainInTheNextRun() throws Exception {
        new File(Programs.home(), ".automed/dbEnv").mkdirs();
        // Runs this class's main above, not the example's own main, so the viewer line lands in
        // the output.
        Programs.Result first = Programs.runOnDisplay(QueryCacheExampleTest.class);
        assertEquals(0, first.exitCode, first.output);
        // Captures the key of the viewer's last row, for example <<test,x3>> from "viewer: 4 rows,
        // last <<test,x3>>".
        Matcher m = Pattern.compile("viewer: \\d+ rows, last (<<test,x\\d+>>)\n").matcher(first.output);
        assertTrue(m.find(), first.output);
        assertTrue(first.output.contains("query: " + m.group(1) + "\n"), first.output);
        // A fresh process must print the same key, so the entry has to have outlived the first
        // run.
        Programs.Result second = Programs.runOnDisplay(QueryCacheExampleTest.class);
        assertTrue(second.output.contains("query: " + m.group(1) + "\n"), second.output);
    }
}
