package uk.ac.ic.doc.automed.editor;

import java.awt.Graphics2D;

/**
 * Something an {@link EditorPanel} draws: a vertex or an arc of a diagram.
 */
public interface Drawable {

    /**
     * Vertices get a graphics moved and clipped to their bounds, and arcs get the panel's own.
     */
    void paintComponent(Graphics2D g);
}
