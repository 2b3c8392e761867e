package uk.ac.ic.doc.automed.editor;

import java.awt.BasicStroke;
import java.awt.Graphics2D;

/**
 * The vertex of a schema: a box with a heavy border, in the schema's colours, with its name.
 */
public class DrawSchema extends DrawVertex {

    public DrawSchema(EditorPanel ep, Positionable p) {
        super(ep, p);
        // Replaces the standard stroke, so paintSymbol draws a 3-pixel border.
        standardStroke = new BasicStroke(3.f);
    }

    public void paintSymbol(Graphics2D g2d) {
        g2d.setColor(p.getBackgroundColor());
        g2d.fillRect(0, 0, symbolWidth, symbolHeight);
        g2d.setStroke(standardStroke);
        g2d.setColor(p.getForegroundColor());
        // Inset by 1 and shrunk by 3, so a 3-pixel stroke centred on the outline stays within the
        // symbol's size.
        g2d.drawRect(1, 1, symbolWidth - 3, symbolHeight - 3);
    }
}
