package uk.ac.ic.doc.automed.editor;

import java.awt.Graphics2D;
import java.awt.Point;

/**
 * The arc of a transformation: an arrow from the schema it starts from to the schema it makes.
 */
public class DrawTransformation extends DrawArc {

    private static final int HEAD = 8;

    /** @param ends the from schema and the to schema */
    public DrawTransformation(EditorPanel ep, Positionable[] ends) {
        // Only the first two ends are used for the arrow.
        super(ep, ends);
    }

    public void paintComponent(Graphics2D g2d) {
        // Set before the line is drawn, so the line and the head share the panel's foreground
        // colour.
        g2d.setColor(ep.getForeground());
        super.paintComponent(g2d);
        DrawableVertex from = ep.getVertexDrawable(dependent[0]);
        DrawableVertex to = ep.getVertexDrawable(dependent[1]);
        Point a = from.getConnectionPoint(to.getCentre());
        Point b = to.getConnectionPoint(from.getCentre());
        // The head is built backwards from b along the line from a to b.
        double angle = Math.atan2(b.y - a.y, b.x - a.x);
        // Two barb points lie HEAD pixels back from b and 0.4 radians either side of the line. For
        // a line pointing right, they are (b.x-7, b.y+3) and (b.x-7, b.y-3).
        int[] xs = {b.x, b.x - (int) Math.round(HEAD * Math.cos(angle - 0.4)),
                b.x - (int) Math.round(HEAD * Math.cos(angle + 0.4))};
        int[] ys = {b.y, b.y - (int) Math.round(HEAD * Math.sin(angle - 0.4)),
                b.y - (int) Math.round(HEAD * Math.sin(angle + 0.4))};
        g2d.fillPolygon(xs, ys, 3);
    }
}
