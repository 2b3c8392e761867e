/*
 * Runs CacheViewerFrame's main in a separate process on a display and checks what it prints. The
 * main method does its Swing work in two event-thread tasks. The first finds the showing window
 * that holds a table, prints its title, column names and row count, then selects and clicks a
 * cell. The second prints the text length of each showing DetachedTextEditor. find searches a
 * component tree, and CacheViewersTest reuses it.
 */
package uk.ac.ic.doc.belvirix.p2p.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import uk.ac.ic.doc.automed.Programs;
import uk.ac.ic.doc.automed.editor.DetachedTextEditor;

/** J11: CacheViewerFrame's main shows its test cache; a click opens a cell's whole value. */
public class CacheViewerFrameTest {

    /** Runs CacheViewerFrame's main, clicks a long cell, prints what the windows show, and ends. */
    public static void main(String[] args) throws Exception {
        CacheViewerFrame.main(args);
        // invokeAndWait runs the task on the event dispatch thread and blocks until it ends.
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                JTable t = (JTable) find(w, JTable.class);
                if (w.isShowing() && t != null) {
                    // The cast assumes that a showing window holding a table is a
                    // CacheViewerFrame; any other such window would throw ClassCastException.
                    System.out.println(((CacheViewerFrame) w).getTitle() + ": " + t.getColumnName(0) + ", "
                            + t.getColumnName(1) + "; " + t.getRowCount() + " rows");
                    // Row 1, column 1 is the second row's ext_query cell, which the expected
                    // output names as "row 2".
                    t.changeSelection(1, 1, false, false);
                    t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, 200, 25, 1, false));
                }
            }
        });
        // This task is queued after the first one, so anything the click posted to the event queue
        // runs before the editor windows are looked for.
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof DetachedTextEditor && w.isShowing()) {
                    System.out.println(((DetachedTextEditor) w).getTitle() + ": "
                            + ((JTextArea) find(w, JTextArea.class)).getText().length() + " characters");
                }
            }
        });
        // Exiting ends the process even though windows are still open, and the test reads this 0
        // as the exit code.
        System.exit(0);
    }

    /**
     * Searches depth-first, checking a component before its children, and returns the first match
     * in child order, or null. For example, a JFrame holding a JScrollPane with a JTable returns
     * that JTable.
     */
    public static Component find(Component c, Class type) {
        if (type.isInstance(c)) {
            return c;
        }
        // A component that is not a Container fails the loop test at once, so it counts as a leaf.
        for (int i = 0; c instanceof Container && i < ((Container) c).getComponentCount(); i++) {
            Component f = find(((Container) c).getComponent(i), type);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    @Test
    void showsTheCacheAndALongCellInItsOwnWindow() throws Exception {
        Programs.Result r = Programs.runOnDisplay(CacheViewerFrameTest.class);
        assertEquals(0, r.exitCode, r.output);
        // Both printed lines must appear one after the other: the frame's summary, then the opened
        // editor's length.
        assertTrue(r.output.contains("Test viewer: id, ext_query; 2 rows\next_query, row 2: 480 characters"), r.output);
    }
}
