package uk.ac.ic.doc.automed.editor;

import java.awt.Graphics2D;

/**
 * The vertex of a network of schemas: an ellipse round its name.
 */
public class DrawNetwork extends DrawVertex {

    public DrawNetwork(EditorPanel ep, Positionable p) {
        super(ep, p);
        // room for the text inside the curve
        symbolWidth += textHeight * 2;
        symbolHeight += textHeight / 2;
        // Keeps the bounds in step with the enlarged symbol.
        bounds.setSize(symbolWidth, symbolHeight);
    }

    public void paintSymbol(Graphics2D g2d) {
        g2d.setColor(p.getBackgroundColor());
        // One less than the size, so the outline's right and bottom edges fall inside the symbol.
        g2d.fillOval(0, 0, symbolWidth - 1, symbolHeight - 1);
        g2d.setStroke(standardStroke);
        g2d.setColor(p.getForegroundColor());
        g2d.drawOval(0, 0, symbolWidth - 1, symbolHeight - 1);
    }
}
