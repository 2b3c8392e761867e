package uk.ac.ic.doc.automed.reps;

import java.awt.Color;
import java.awt.Point;

import uk.ac.ic.doc.automed.editor.Positionable;

/**
 * A network of schemas joined by transformations, as the editor draws it: a named symbol at a
 * position, black on white.
 */
public class Network implements Positionable {

    private final String name;

    /**
     * Both start at 0 until setAbsolutePosition is called.
     */
    private int xPos, yPos;

    public Network(String name) {
        this.name = name;
    }

    /** @return null: a network is placed on its own */
    public Positionable getPositionedRelativeTo() {
        // No anchor, so the x and y positions are absolute.
        return null;
    }

    public int getXPos() {
        return xPos;
    }

    public int getYPos() {
        return yPos;
    }

    public Point getAbsolutePosition() {
        return new Point(xPos, yPos);
    }

    public void setAbsolutePosition(int x, int y) {
        xPos = x;
        yPos = y;
    }

    public Color getForegroundColor() {
        // The colours are fixed; a network cannot be recoloured.
        return Color.BLACK;
    }

    public Color getBackgroundColor() {
        return Color.WHITE;
    }

    public Color getTextColor() {
        return Color.BLACK;
    }

    public Object getRepObject() {
        return this;
    }

    public String toString() {
        return name;
    }
}
