package uk.ac.ic.doc.automed.editor;

/**
 * An arc of a diagram, drawn between vertices; it paints over the vertices.
 */
public interface DrawableArc extends Drawable {
}
