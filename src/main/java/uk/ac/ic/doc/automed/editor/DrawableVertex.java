package uk.ac.ic.doc.automed.editor;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * A vertex of a diagram: it takes up a rectangle, and arcs meet it at its edge.
 */
public interface DrawableVertex extends Drawable {

    /** @return the rectangle the vertex takes up in the panel */
    Rectangle getBounds();

    /** @return the centre of the vertex's symbol in the panel */
    Point getCentre();

    /** @return where a line from <i>from</i> to the centre crosses the edge of the symbol */
    Point getConnectionPoint(Point from);
}
