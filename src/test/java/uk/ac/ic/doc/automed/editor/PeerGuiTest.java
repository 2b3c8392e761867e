/*
 * Drives the peer application's graphical editor from end to end in a program of its own and
 * checks what it prints. The JUnit test makes the editor fixture repository, runs main with wrap
 * to wrap database match_a, then runs main on a display. There drive works on the event thread: it
 * opens a network and a schema, drags a vertex, runs a query from a schema popup, wraps match_b
 * through the wrapper dialog, opens both networks together and starts schema matching. It waits
 * for the matcher thread before it reads the results. The static frame links the steps, and
 * private Swing fields are reached by reflection.
 */
package uk.ac.ic.doc.automed.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import basic.AutoMedPeerApplication;
import uk.ac.ic.doc.automed.Programs;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapper;
import uk.ac.ic.doc.belvirix.p2p.gui.QueryTool;

/**
 * J04: the editor that <code>AutoMedPeerApplication -t g</code> opens, over database match_a
 * wrapped as match_a_src: a node of its diagram moved, a query from a schema's popup menu, match_b
 * wrapped through the wrapper dialog, and the two schemas matched.
 */
public class PeerGuiTest {

    /**
     * The frame opened by the first step; the popup and query steps use it again.
     */
    private static Gui.EditorFrame frame;
    /**
     * The path prefix for screenshots, or null to take none.
     */
    private static String shots;

    /**
     * With "wrap", wraps match_a; else drives the editor of AutoMedPeerApplication -t g, printing
     * what it shows (and, given a path prefix, taking screenshots there).
     */
    public static void main(String[] args) throws Exception {
        // Wrapping runs as a separate invocation, so the repository holds match_a before the
        // editor starts.
        if (args.length > 0 && args[0].equals("wrap")) {
            wrap("match_a");
            return;
        }
        shots = args.length > 0 ? args[0] : null;
        // Any failure, assertion errors included, is printed and becomes exit code 1; System.exit
        // is needed either way, since the editor's windows stay open.
        try {
            drive();
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }

    private static void drive() throws Exception {
        // MouseEvent is initialised before any window shows: else the toolkit's thread, making one
        // as the pointer enters the window, and this test's first one can wait on each other
        Class.forName(MouseEvent.class.getName());
        AutoMedPeerApplication.main(new String[] {"-t", "g"});
        EventQueue.invokeAndWait(() -> {
            // A ctrl double-click on match_a_src in the network editor opens it in a newly
            // selected frame; a ctrl double-click on match_a there opens the schema's diagram.
            mouse(Gui.gui.ep, "match_a_src", InputEvent.CTRL_DOWN_MASK, 2, false);
            frame = (Gui.EditorFrame) Gui.gui.getSelectedFrame();
            frame.setSize(1100, 700);
            mouse(frame, "match_a", InputEvent.CTRL_DOWN_MASK, 2, false);
            Gui.EditorFrame f = (Gui.EditorFrame) Gui.gui.getSelectedFrame();
            Positionable staff = vertex(f, "<<staff>>");
            System.out.println(f.getTitle() + ": " + staff + " from " + staff.getAbsolutePosition());
            JComponent c = panel(f).getVertexComponent(staff);
            // Press at (5,5), drag to (65,45) and release move staff 60 right and 40 down: the
            // expected output goes from (260,50) to (320,90).
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, 0, 65, 45, 0, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 65, 45, 1, false, MouseEvent.BUTTON1));
            System.out.println("moved to " + staff.getAbsolutePosition());
        });
        shot("diagram");
        // A one-element array lets the lambda hand the screen position back to this thread.
        Point[] at = new Point[1];
        EventQueue.invokeAndWait(() -> {
            frame.toFront();
            at[0] = panel(frame).getVertexComponent(vertex(frame, "match_a")).getLocationOnScreen();
        });
        // The popup is opened by a real right-click through Robot, 5 pixels inside the match_a
        // vertex; waitForIdle lets the menu appear before the screenshot.
        Robot robot = new Robot();
        robot.mouseMove(at[0].x + 5, at[0].y + 5);
        robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
        robot.waitForIdle();
        shot("popup");
        EventQueue.invokeAndWait(() -> {
            // The popup is hidden, then its Query... item is clicked; the query tool's private
            // fields are set by reflection, the first extensional schema is selected, and the
            // result is read right after Execute.
            frame.schemaMenu.setVisible(false);
            item(frame.schemaMenu, "Query...").doClick();
            QueryTool q = (QueryTool) window(QueryTool.class);
            ((JTextArea) field(q, IQLTool.class, "iqlArea")).setText("[{n,p} | {k,n} <- <<staff,name>>; {k,p} <- <<staff,salary>>; n <> 'Bob']");
            ((JList) field(q, IQLTool.class, "extSchemasInUse")).setSelectedIndex(0);
            ((AbstractButton) field(q, IQLTool.class, "executeButton")).doClick();
            System.out.println("result: " + ((JTextArea) field(q, IQLTool.class, "resultArea")).getText());
        });
        shot("query");
        EventQueue.invokeAndWait(() -> {
            item(Gui.gui.toolMenu.getPopupMenu(), "Wrap Data Source").doClick();
            WrapperTool w = (WrapperTool) window(WrapperTool.class);
            // Field names and values alternate in pairs, hence the step of 2 below.
            String[] values = {"urlField", "jdbc:postgresql://localhost/match_b", "userField", "demo",
                "passwordField", "<password>", "sourceField", "match_b_src", "schemaField", "match_b",
                "featuresField", "22"};
            for (int i = 0; i < values.length; i += 2) {
                ((JTextField) field(w, WrapperTool.class, values[i])).setText(values[i + 1]);
            }
        });
        shot("wrapper");
        EventQueue.invokeAndWait(() -> {
            ((AbstractButton) field(window(WrapperTool.class), WrapperTool.class, "wrapButton")).doClick();
            System.out.println("wrapped: " + Gui.gui.getSelectedFrame().getTitle());
            item(Gui.gui.toolMenu.getPopupMenu(), "Network Editor").doClick();
            mouse(Gui.gui.ep, "match_a_src", 0, 1, false);
            mouse(Gui.gui.ep, "match_b_src", InputEvent.CTRL_DOWN_MASK, 1, false);
            mouse(Gui.gui.ep, "match_b_src", 0, 1, true);
            // Open together shows both sources in one frame, titled with each network and its
            // schema count.
            item(Gui.gui.ep.networkMenu, "Open together").doClick();
            Gui.EditorFrame f = (Gui.EditorFrame) Gui.gui.getSelectedFrame();
            System.out.println(f.getTitle());
            // The same click, ctrl-click and right-click pattern selects match_a and match_b, then
            // Match schemas... starts matching.
            mouse(f, "match_a", 0, 1, false);
            mouse(f, "match_b", InputEvent.CTRL_DOWN_MASK, 1, false);
            mouse(f, "match_b", 0, 1, true);
            item(f.schemaMenu, "Match schemas...").doClick();
        });
        // Matching runs on a thread named matcher, which is joined for up to a minute so results
        // exist before they are read; if no such thread is found, nothing is waited for.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("matcher")) {
                t.join(60000);
            }
        }
        EventQueue.invokeAndWait(() -> {
            // Reads the Semantic Rels tab of the tool's private results pane and prints the first
            // three columns of each row.
            MatchingTool m = (MatchingTool) window(MatchingTool.class);
            JTabbedPane tabs = (JTabbedPane) field(m, MatchingTool.class, "results");
            JTable t = (JTable) GuiTest.find(tabs.getComponentAt(tabs.indexOfTab("Semantic Rels")), JTable.class);
            System.out.println(m.getTitle() + ":");
            for (int r = 0; r < t.getRowCount(); r++) {
                System.out.println(t.getValueAt(r, 0) + " " + t.getValueAt(r, 1) + " " + t.getValueAt(r, 2));
            }
        });
        shot("matching");
    }

    /** Presses, releases and clicks the vertex named <i>name</i> in the window. */
    private static void mouse(Gui.EditorFrame f, String name, int modifiers, int clicks, boolean popup) {
        // The same press, release and click sequence as GuiTest.click, but at (5,5) and with the
        // click count the caller gives.
        Component c = panel(f).getVertexComponent(vertex(f, name));
        int[] ids = {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED};
        for (int i = 0; i < ids.length; i++) {
            c.dispatchEvent(new MouseEvent(c, ids[i], 0, modifiers, 5, 5, clicks, popup && i == 0,
                    popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
        }
    }

    /**
     * Matches the object's string exactly or with a " (" suffix, as network vertices print, such
     * as "match_a_src (14 schemas)"; if none matches, it fails and lists what is shown.
     */
    private static Positionable vertex(Gui.EditorFrame f, String name) {
        for (Object o : (java.util.List) field(f, Gui.EditorFrame.class, "shown")) {
            if (o.toString().equals(name) || o.toString().startsWith(name + " (")) {
                return (Positionable) o;
            }
        }
        throw new AssertionError("no " + name + " in " + f.getTitle() + ": " + field(f, Gui.EditorFrame.class, "shown"));
    }

    private static EditorPanel panel(Gui.EditorFrame f) {
        return (EditorPanel) GuiTest.find(f, EditorPanel.class);
    }

    /**
     * Looks only at direct JMenuItem children whose text matches exactly; nested items are not
     * searched.
     */
    private static JMenuItem item(JPopupMenu menu, String text) {
        for (int i = 0; i < menu.getComponentCount(); i++) {
            if (menu.getComponent(i) instanceof JMenuItem && ((JMenuItem) menu.getComponent(i)).getText().equals(text)) {
                return (JMenuItem) menu.getComponent(i);
            }
        }
        throw new AssertionError("no " + text);
    }

    /**
     * Returns the first showing window of the type, so a hidden one left from an earlier step is
     * skipped.
     */
    private static Window window(Class type) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return w;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * c must be the class that declares the field, not a subclass; any reflective failure becomes
     * an AssertionError.
     */
    private static Object field(Object o, Class c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Without a prefix this does nothing; otherwise it waits 1.5 s for the screen to settle and
     * saves the whole screen as prefix + name + .png.
     */
    private static void shot(String name) throws Exception {
        if (shots != null) {
            Thread.sleep(1500);
            ImageIO.write(new Robot().createScreenCapture(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize())),
                    "png", new File(shots + name + ".png"));
        }
    }

    /** Wraps database <i>db</i> (data/match.sql) as the source schema <i>db</i>_src and the schema <i>db</i>, as WrapperTool does. */
    static void wrap(String db) throws Exception {
        // Sets up a wrapper with the PostgreSQL driver for the named database and the same
        // features setting the dialog is given, then makes the source schema and the schema built
        // from it.
        AutoMedWrapper w = AutoMedWrapper.selectNewAutoMedWrapper("demo", "<password>", null, "org.postgresql.Driver",
                "jdbc:postgresql://localhost/" + db, null, null);
        w.getAutoMedWrapperFactory().setFeatures(22);
        w.getSchema(db + "_src");
        w.newAutoMedSchema(db);
    }

    @Test
    void editorMovesQueriesWrapsAndMatches() throws Exception {
        // The editor fixture repository comes first, then match_a is wrapped in its own run, and
        // only then does the display run start.
        EditorFixture.make();
        assertEquals(0, Programs.run(PeerGuiTest.class, "wrap").exitCode);
        Programs.Result r = Programs.runOnDisplay(PeerGuiTest.class);
        assertEquals(0, r.exitCode, r.output);
        // The move lines must be adjacent, as must the query result and the wrapped line; only the
        // start of the matching output is fixed.
        String[] expected = {"Schema match_a: <<staff>> from java.awt.Point[x=260,y=50]\nmoved to java.awt.Point[x=320,y=90]\n",
            "source result: [{'Ann' ,3100 },{'Cid' ,4100 },{'Dee' ,3900 }]\nwrapped: Schema match_b\n",
            "Network [match_a_src (14 schemas), match_b_src (15 schemas)]\n",
            "Discovered Relationships between schemas match_a and match_b:\n<<staff>> "};
        for (String e : expected) {
            assertTrue(r.output.contains(e), e + " in\n" + r.output);
        }
    }
}
