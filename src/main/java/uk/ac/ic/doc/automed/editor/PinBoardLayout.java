package uk.ac.ic.doc.automed.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.Map;

/**
 * Lays out the components of a diagram where their drawables are: each component gets its
 * vertex's bounds, which come from the positions stored with the objects. The container asks for
 * the room that holds them all.
 */
public class PinBoardLayout implements LayoutManager {

    /** Room left beyond the right-most and lowest vertex. */
    private static final int MARGIN = 20;

    private Map componentToDrawable;
    private Map componentToPositionable;

    /**
     * @param componentToDrawable each component's {@link DrawableVertex}
     * @param componentToPositionable each component's object
     */
    public PinBoardLayout(Map componentToDrawable, Map componentToPositionable) {
        this.componentToDrawable = componentToDrawable;
        this.componentToPositionable = componentToPositionable;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    /**
     * Places the components of objects positioned on their own first, then those positioned
     * relative to another, whose vertex is placed against the other's.
     */
    public void layoutContainer(Container parent) {
        Component[] cs = parent.getComponents();
        // Pass 0 places the components of absolutely positioned objects, and pass 1 places those
        // relative to another. This way a vertex's anchor is placed before the vertex itself.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < cs.length; i++) {
                Positionable p = (Positionable) componentToPositionable.get(cs[i]);
                // Components with no Positionable are never moved. The boolean equality holds for
                // absolute objects on pass 0 and relative ones on pass 1.
                if (p != null && (p.getPositionedRelativeTo() == null) == (pass == 0)) {
                    cs[i].setBounds(((DrawableVertex) componentToDrawable.get(cs[i])).getBounds());
                }
            }
        }
    }

    public Dimension preferredLayoutSize(Container parent) {
        // Starting from an empty rectangle at the origin keeps (0,0) inside the union. If the
        // vertices end at x 300 and y 200, the size is 320 by 220, and with no vertices it is 20
        // by 20.
        Rectangle all = new Rectangle();
        Component[] cs = parent.getComponents();
        for (int i = 0; i < cs.length; i++) {
            DrawableVertex d = (DrawableVertex) componentToDrawable.get(cs[i]);
            if (d != null) {
                all = all.union(d.getBounds());
            }
        }
        return new Dimension(all.x + all.width + MARGIN, all.y + all.height + MARGIN);
    }

    public Dimension minimumLayoutSize(Container parent) {
        // Positions are fixed, so the layout cannot shrink below what holds them.
        return preferredLayoutSize(parent);
    }
}
