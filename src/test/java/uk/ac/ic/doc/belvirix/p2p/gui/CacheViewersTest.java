/*
 * Runs CacheViewers' main in a child process on a display and checks its output. The first
 * event-thread task selects "localhost_s1" in the window's list and prints the number of caches
 * listed. The second prints the row count and the first row's second column of the table in that
 * window. The test first creates the .automed/dbEnv directory under the program home.
 */
package uk.ac.ic.doc.belvirix.p2p.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;

import javax.swing.JList;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import uk.ac.ic.doc.automed.Programs;

/** J11: CacheViewers' main lists the CacheManager's two caches; selecting one shows its query. */
public class CacheViewersTest {

    /** Runs CacheViewers' main, selects the cache of s1, prints its list and table, and ends. */
    public static void main(String[] args) throws Exception {
        CacheViewers.main(args);
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof CacheViewers && w.isShowing()) {
                    JList l = (JList) CacheViewerFrameTest.find(w, JList.class);
                    // The false argument means the list does not scroll to the item; if no item
                    // equals the string, the selection is left unchanged.
                    l.setSelectedValue("localhost_s1", false);
                    System.out.println(((CacheViewers) w).getTitle() + ": " + l.getModel().getSize() + " caches");
                }
            }
        });
        // A separate task, queued after the selection, reads the table once events posted during
        // the selection have run.
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                JTable t = (JTable) CacheViewerFrameTest.find(w, JTable.class);
                if (w instanceof CacheViewers && t != null) {
                    // getValueAt(0, 1) throws if the table has no rows, so an empty cache ends
                    // this task with an exception.
                    System.out.println(t.getRowCount() + " row: " + t.getValueAt(0, 1));
                }
            }
        });
        System.exit(0);
    }

    @Test
    void listsTheCachesAndShowsTheSelectedOne() throws Exception {
        // mkdirs does nothing if the directory already exists.
        new File(Programs.home(), ".automed/dbEnv").mkdirs();
        Programs.Result r = Programs.runOnDisplay(CacheViewersTest.class);
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("query caches: 2 caches\n1 row: "), r.output);
    }
}
