/*
 * Draws a small circle placed relative to its first dependent, with its label on the side facing
 * away from that dependent. getBounds must run before painting: it lays out the circle and the
 * text, then stores their positions as offsets inside the bounds that the paint methods and centre
 * lookups read.
 */
package uk.ac.ic.doc.automed.editor;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

public class DefaultDrawLinkNodalVertex extends DrawVertex {

	private int diameter = 10;
	private int radius = diameter / 2;
	private Point sgns = null;
	
	protected int cx, cy, tx, ty;

	public DefaultDrawLinkNodalVertex(	EditorPanel _ep,
											Positionable _p,
											Positionable[] _dependent
										)
	{
		super(_ep, _p, _dependent);
		symbolWidth = diameter;
		symbolHeight = diameter;
	}
		
	public Rectangle getBounds() {
		// The circle's centre is the dependent's position plus this object's offset; the radius is
		// subtracted to get its top-left corner.
		cx = dependent[0].getXPos() + p.getXPos() - radius;
		cy = dependent[0].getYPos() + p.getYPos() - radius;
		if (cx < 0)
			cx = 0;
		if (cy < 0)
			cy = 0;
		Rectangle rectSymbol = new Rectangle(cx, cy, symbolWidth, symbolHeight);
		// The third point holds the direction signs of the connection
		Point[] connector = EditorPanel.calcRectangleConnector(ep.getVertexDrawable(dependent[0]).getBounds(),
											rectSymbol);
		// Example: with cx = 100 and text 30 wide, case 0 gives tx = 100 - 15 + 5 = 90, centring
		// the text on the circle's centre at 105.
		switch (connector[2].x) {
			case 0:
				tx = cx - textWidth / 2 + radius; break;
			case 1:
				tx = cx - textWidth; break;
			default:
				tx = cx + diameter; break;
		}
		// ty is the text baseline, so -1 puts the text below the circle and the default puts it
		// above.
		switch (connector[2].y) {
			case -1:
				ty = cy + textHeight + diameter; break;
			case 0:
				ty = cy + textHeight / 2 + radius; break;
			default:
				ty = cy; break;
		}
		bounds = (Rectangle)rectSymbol.createUnion(new Rectangle(tx, ty - textHeight,
																	textWidth, textHeight));
		// The positions become relative to the bounds, and the baseline moves up by the font
		// descent.
		tx -= bounds.x;
		ty = ty - bounds.y - fm.getDescent();
		cx -= bounds.x;
		cy -= bounds.y;
		return bounds;
	}

	public Point getCentreOffset() { return new Point(cx + radius, cy + radius); }
	public Point getCentre() { return new Point(bounds.x + cx + radius, bounds.y + cy + radius); }

	public void paintSymbol(Graphics2D g2d) {
		g2d.setColor(p.getBackgroundColor());
		g2d.fillArc(cx, cy, diameter, diameter, 0, 360);
		g2d.setStroke(standardStroke);
		g2d.setColor(p.getForegroundColor());
		g2d.drawArc(cx + 1, cy + 1, diameter - 2, diameter - 2, 0, 360);
	}

	public void paintText(Graphics2D g2d) {
		g2d.setColor(p.getTextColor());
		g2d.drawString(text, tx, ty);
	}
}
