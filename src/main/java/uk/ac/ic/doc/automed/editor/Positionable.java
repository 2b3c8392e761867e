package uk.ac.ic.doc.automed.editor;

import java.awt.Color;
import java.awt.Point;

/**
 * Something the editor draws at a position, in its own colours: a schema, a schema object or a
 * network. A position may be relative to another Positionable (an attribute is placed relative
 * to its entity); the absolute position adds up the chain.
 */
public interface Positionable {

    /** @return the Positionable this one's position is relative to, or null if it is absolute */
    Positionable getPositionedRelativeTo();

    /** @return the position, relative to {@link #getPositionedRelativeTo()} if that is not null */
    int getXPos();

    /**
     * Relative to getPositionedRelativeTo() when that is not null, as getXPos is.
     */
    int getYPos();

    /**
     * The sum of the positions along the chain of relatives.
     */
    Point getAbsolutePosition();

    /** Moves this to the given absolute position, keeping it relative to what it was relative to. */
    void setAbsolutePosition(int x, int y);

    Color getForegroundColor();

    Color getBackgroundColor();

    Color getTextColor();

    /** @return the repository object drawn, this object itself */
    Object getRepObject();
}
