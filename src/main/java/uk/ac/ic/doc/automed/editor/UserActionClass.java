package uk.ac.ic.doc.automed.editor;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * An action of a diagram's popup menu, as <code>actions.cfg</code> defines it: a static method run
 * on the selection, offered for some selection modes only and, if it has an enabler, only when
 * the enabler accepts the selection.
 */
public class UserActionClass {

    /** The selection the action needs, a sum of {@link #ONE}, {@link #SEVERAL}, {@link #PATH}, {@link #PANEL}. */
    public int selectionModes;

    /** The menu entry; its value "enabler" holds the enabler method, if any. */
    public Action action;

    /** Selection modes: one item, several items, a path, a click on the panel. */
    public static final int ONE = 1, SEVERAL = 2, PATH = 4, PANEL = 8;

    /**
     * @param label the text of the menu entry
     * @param method the action, a static method taking (Object[] selection) or (Gui, Object[])
     * @param enabler a static method <code>Boolean m(Object[] selection)</code>, or null
     * @param frame the diagram whose selection the action works on
     */
    UserActionClass(String label, final Method method, Method enabler, int selectionModes, final Gui.EditorFrame frame) {
        this.selectionModes = selectionModes;
        action = new AbstractAction(label) {
            public void actionPerformed(ActionEvent e) {
                // The frame runs the method. The action holds no selection of its own.
                frame.perform(method);
            }
        };
        // A null enabler stores nothing, so getValue("enabler") gives null.
        action.putValue("enabler", enabler);
    }
}
