/*
 * Draws a constraint as a rounded rectangle 5 pixels shorter than the standard vertex, with a
 * dashed outline. Arcs end where the line toward their other end meets its border. Its bounds are
 * rebuilt on each call from the model object's absolute position less the centre offset.
 */
package uk.ac.ic.doc.automed.editor;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

public class DefaultDrawConstraintVertex extends DrawVertex {

	public DefaultDrawConstraintVertex(EditorPanel _ep, Positionable _p) {
		super(_ep, _p);
		// Both the symbol and the cached bounds shrink, so the two heights stay equal.
		symbolHeight -= 5;
		bounds.height -= 5;
	}

    public DefaultDrawConstraintVertex(	EditorPanel _ep,
											Positionable _p,
											Positionable[] _dependent
										)
	{
	    super(_ep, _p, _dependent);
		symbolHeight -= 5;
		bounds.height -= 5;
	}

	public Point getConnectionPoint(Point startPoint) {
		Point p = getCentre();
		double a = Math.atan2(startPoint.y - p.y, startPoint.x - p.x);
		// The corner angle splits the directions into the sides they leave by; y grows downward,
		// so positive angles point below the centre.
		double corn_a = Math.atan2(symbolHeight, symbolWidth);
		double width2 = symbolWidth / 2.0;
		double height2 = symbolHeight / 2.0;
		
		// Example: a 40x20 symbol gives a corner angle of about 0.46 rad, and a point straight to
		// the right (a = 0) lands at centre x + 20 with y unchanged.
		if ((a <= corn_a) && (a >= -corn_a)) {
			p.x += width2; p.y += (int)height2 * Math.sin(a);
		} else if ((a > corn_a) && (a < Math.PI - corn_a)) {
			p.x += (int)width2 * Math.cos(a); p.y += height2;
		} else if ((a < -corn_a) && (a > -Math.PI + corn_a)) {
			p.x += (int)width2 * Math.cos(a); p.y -= height2;
		} else {
			p.x -= width2; p.y += (int)height2 * Math.sin(a);
		}
		
		return p;
	}

	public Rectangle getBounds() {
		Point p2 = getCentreOffset();
		Point p1 = this.p.getAbsolutePosition();
		// Clamped so the rectangle never starts at a negative coordinate.
		bounds = new Rectangle(	Math.max(0, p1.x - p2.x),
								Math.max(0, p1.y - p2.y),
								symbolWidth, symbolHeight);
		return bounds;
	}

	public void paintSymbol(Graphics2D g2d) {
		// Paint the background
		g2d.setColor(p.getBackgroundColor());
		g2d.setStroke(dashedStroke);
		g2d.fillRoundRect(0, 0, symbolWidth - 1, symbolHeight - 1, 10, 10);
		
		// Paint the line around the rectangle
		g2d.setColor(p.getForegroundColor());
		g2d.drawRoundRect(1, 1, symbolWidth - 2, symbolHeight - 2, 10, 10);
	}

}
