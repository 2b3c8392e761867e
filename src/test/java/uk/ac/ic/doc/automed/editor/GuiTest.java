/*
 * Checks the diagram the editor draws for schema uni and how its popup actions are enabled as the
 * selection changes. main runs as its own program on a display. On the event thread it builds a
 * Gui from the ACTIONS definition and opens uni. It counts the arcs drawn for each object through
 * the panel's private edges map, simulates clicks, prints which actions are enabled, and then
 * fires the second action. The JUnit test starts main through Programs.runOnDisplay and compares
 * the printed text, and a second test checks that an action naming a missing method is refused.
 */
package uk.ac.ic.doc.automed.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.ac.ic.doc.automed.InconsistentException;
import uk.ac.ic.doc.automed.Programs;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;

/** The diagram of schema uni of {@link EditorFixture}, and the actions its popup offers. */
public class GuiTest {

    /** An action for one schema object, and one for several that takes the Gui. */
    private static final String ACTIONS = "schemaObject.actions=one several\none.label=One\n"
            + "one.method=uk.ac.ic.doc.automed.editor.GuiTest.one\none.modes=1\nseveral.label=Several\n"
            + "several.method=uk.ac.ic.doc.automed.editor.GuiTest.several\nseveral.modes=2\n";

    /**
     * These are set in main's first event-thread block and read by the later blocks and by click
     * and enabled, which also run on that thread.
     */
    private static Gui gui;
    private static Gui.EditorFrame frame;
    private static EditorPanel panel;

    /**
     * Named by one.method in ACTIONS; the expected output shows it enabled with one object
     * selected and disabled with two.
     */
    public static UserActionResult one(Object[] selection) {
        System.out.println("one " + Arrays.toString(selection));
        return null;
    }

    /**
     * Named by several.method; it takes the Gui first, and the args printed for it are the schema
     * followed by the selected objects.
     */
    public static UserActionResult several(Gui g, Object[] args) {
        System.out.println("several " + Arrays.toString(args));
        return null;
    }

    /**
     * Opens uni's diagram and prints how each object is drawn (its vertex, and the arcs drawn for
     * it), then the actions a right-click enables with one object selected and with two, and runs
     * the second.
     */
    public static void main(String[] args) throws Exception {
        // Swing work runs through invokeAndWait, so it happens on the event thread and main waits
        // for each block to finish.
        EventQueue.invokeAndWait(() -> {
            gui = new Gui(new ByteArrayInputStream(ACTIONS.getBytes()));
            gui.initialiseGui();
            gui.createEditorFrame(Schema.getKnownSchema("uni"));
            // The new frame is expected to be the selected one; its EditorPanel is then found by
            // walking the frame's component tree.
            frame = (Gui.EditorFrame) gui.getSelectedFrame();
            panel = (EditorPanel) find(frame, EditorPanel.class);
        });
        // edges is private, so it is read by reflection; each value is a DrawArc whose
        // getPositionable gives the object it is drawn for.
        Field edges = EditorPanel.class.getDeclaredField("edges");
        edges.setAccessible(true);
        EventQueue.invokeAndWait(() -> {
            SchemaObject[] objs = Schema.getKnownSchema("uni").getSchemaObjects();
            for (int i = 0; i < objs.length; i++) {
                int arcs = 0;
                try {
                    // Counts the arcs drawn for this object; the expected output has one each for
                    // the edge and the constraint and none for the two nodes.
                    for (Iterator it = ((Map) edges.get(panel)).values().iterator(); it.hasNext();) {
                        arcs += ((DrawArc) it.next()).getPositionable() == objs[i] ? 1 : 0;
                    }
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
                System.out.println(objs[i] + " " + gui.getDrawable(objs[i]).getClass().getSimpleName() + ", " + arcs
                        + " arcs");
            }
            // Four components: one vertex per schema object, the edge and the constraint included.
            System.out.println(panel.getComponentCount() + " vertex components");
            // A plain click selects staff alone and a right-click opens the popup, so the first
            // report shows 1 selected; a ctrl-click then adds dept, giving 2. Index 1 of
            // schemaObjectActions, Several, is then fired directly.
            click(objs[0], 0, false);
            click(objs[0], 0, true);
            enabled();
            click(objs[1], InputEvent.CTRL_DOWN_MASK, false);
            click(objs[1], 0, true);
            enabled();
            ((UserActionClass) frame.schemaObjectActions.get(1)).action.actionPerformed(
                    new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "Several"));
        });
        // System.exit ends the program even though its windows are still open.
        System.exit(0);
    }

    /**
     * Sends press, release and click at (3,3) inside the vertex; only the press is flagged as the
     * popup trigger, and popup clicks use button 3, others button 1.
     */
    private static void click(SchemaObject so, int modifiers, boolean popup) {
        Component c = panel.getVertexComponent(so);
        int[] ids = {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED};
        for (int i = 0; i < ids.length; i++) {
            c.dispatchEvent(new MouseEvent(c, ids[i], 0, modifiers, 3, 3, 1, popup && i == 0,
                    popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
        }
    }

    private static void enabled() {
        // Prints the selection size and each action's Name and enabled flag, then hides the popup
        // the right-click opened.
        StringBuffer s = new StringBuffer(frame.selected.size() + " selected:");
        for (Iterator it = frame.schemaObjectActions.iterator(); it.hasNext();) {
            UserActionClass u = (UserActionClass) it.next();
            s.append(" ").append(u.action.getValue("Name")).append(" ").append(u.action.isEnabled());
        }
        frame.schemaObjectMenu.setVisible(false);
        System.out.println(s);
    }

    /**
     * Depth-first search for the first component of the type, the root included, or null if there
     * is none; a non-container ends the loop at once.
     */
    static Component find(Component c, Class type) {
        if (type.isInstance(c)) {
            return c;
        }
        for (int i = 0; c instanceof Container && i < ((Container) c).getComponentCount(); i++) {
            Component f = find(((Container) c).getComponent(i), type);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    @BeforeAll
    static void repository() throws Exception {
        EditorFixture.make();
    }

    @Test
    void actionsNamingNoSuchMethodAreRefused() {
        // An action whose method does not exist must make the Gui constructor throw
        // InconsistentException.
        assertThrows(InconsistentException.class, () -> new Gui(new ByteArrayInputStream(
                "schema.actions=x\nx.method=uk.ac.ic.doc.automed.editor.GuiTest.noSuchMethod\n".getBytes())));
    }

    @Test
    void diagramHasAVertexPerObjectAndAnArcPerLinkAndActionsFollowTheSelection() throws Exception {
        // The expected block is one substring, so its lines must appear in this order with nothing
        // between them.
        Programs.Result r = Programs.runOnDisplay(GuiTest.class);
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("<<staff>> DrawVertex, 0 arcs\n<<dept>> DrawVertex, 0 arcs\n"
                + "<<works,staff,dept>> DefaultDrawLinkVertex, 1 arcs\n"
                + "<<mandatory,staff,dept>> DefaultDrawConstraintVertex, 1 arcs\n4 vertex components\n"
                + "1 selected: One true Several false\n2 selected: One false Several true\n"
                + "several [uni, <<staff>>, <<dept>>]\n"), r.output);
    }
}
