package uk.ac.ic.doc.automed.editor;

import java.awt.Graphics2D;
import java.awt.Point;

/**
 * The default arc: a line from the vertex of its first end to the vertex of each other end, from
 * edge to edge.
 */
public class DrawArc implements DrawableArc {

    protected EditorPanel ep;
    /** The object drawn, or null for an arc that stands for no object of its own. */
    protected Positionable p;
    /** The ends, each drawn by a vertex of the panel. */
    protected Positionable[] dependent;

    public DrawArc(EditorPanel ep, Positionable[] ends) {
        // No object of its own, only the ends.
        this(ep, null, ends);
    }

    public DrawArc(EditorPanel ep, Positionable p, Positionable[] dependent) {
        this.ep = ep;
        this.p = p;
        this.dependent = dependent;
    }

    public Positionable getPositionable() {
        return p;
    }

    public Positionable[] getPositionables() {
        return dependent;
    }

    /** Paints in the panel's coordinates, in the colour set on <i>g2d</i>. */
    public void paintComponent(Graphics2D g2d) {
        // The first end is the hub. Each other end gets its own line to it, so three ends draw two
        // lines, and a single end draws nothing.
        DrawableVertex from = ep.getVertexDrawable(dependent[0]);
        for (int i = 1; i < dependent.length; i++) {
            DrawableVertex to = ep.getVertexDrawable(dependent[i]);
            // Each point lies on its vertex's edge facing the other vertex's centre, so the line
            // runs from edge to edge.
            Point a = from.getConnectionPoint(to.getCentre());
            Point b = to.getConnectionPoint(from.getCentre());
            g2d.drawLine(a.x, a.y, b.x, b.y);
        }
    }
}
