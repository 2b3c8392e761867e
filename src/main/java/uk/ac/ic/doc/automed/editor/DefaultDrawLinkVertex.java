/*
 * Draws a link as a diamond filling the symbol size. Arcs end where the line from the centre
 * toward their other end crosses the diamond's edge; the gradient and the height-to-width ratio
 * solve that crossing in one quadrant, and the signs then move it into the quadrant of the start
 * point.
 */
package uk.ac.ic.doc.automed.editor;

import java.awt.Graphics2D;
import java.awt.Point;

public class DefaultDrawLinkVertex extends DrawVertex {

	public DefaultDrawLinkVertex(EditorPanel _ep, Positionable _p) {
		super(_ep, _p);
	}

	public DefaultDrawLinkVertex(	EditorPanel _ep,
									Positionable _p,
									Positionable[] _dependent
								)
	{
		super(_ep, _p, _dependent);
	}

	public Point getConnectionPoint(Point startPoint) {
		Point p = getCentre();
		
		// A vertical line takes a huge gradient, so xshift falls to about zero.
		double gradient = p.x == startPoint.x ? Double.MAX_VALUE :
			Math.abs((double)(startPoint.y - p.y) / (startPoint.x - p.x));
		double hwhRatio = (double)symbolHeight / symbolWidth;
		double width2 = symbolWidth / 2.0;
		// Solves x/w + y/h = 1 with y = gradient * x. Example: a 40x20 symbol with gradient 1
		// gives xshift = yshift of about 6.67.
		double xshift = (width2 * hwhRatio) / (hwhRatio + gradient);
		double yshift = Math.min(width2, xshift * gradient);
		
		// Screen y grows downward, so this is the lower-right quadrant.
		if ((startPoint.y >= p.y) && (startPoint.x >= p.x)) {
			p.x += xshift; p.y += yshift;
		} else if (startPoint.y >= p.y) {
			p.x -= xshift; p.y += yshift;
		} else if (startPoint.x >= p.x) {
			p.x += xshift; p.y -= yshift;
		} else {
			p.x -= xshift; p.y -= yshift;
		}
		
		return p;
	}
	
	public void paintSymbol(Graphics2D g2d) {
		g2d.setColor(p.getBackgroundColor());
		// The fill is inset by 2 and the outline by 1, so the outline covers the fill's edge.
		DefaultDrawLinkVertex.fillDiamond(g2d, 2, 2, symbolWidth - 4, symbolHeight - 4);
		int xpos = 1, ypos = 1;
		g2d.setStroke(standardStroke);
		g2d.setColor(p.getForegroundColor());
		DefaultDrawLinkVertex.drawDiamond(g2d, xpos, ypos,
												symbolWidth - xpos - 1, symbolHeight - ypos - 1);
	}

	public static void fillDiamond(	Graphics2D g2d, int x, int y,
									int width, int height)
	{
		int hWidth = width / 2, cx = x + hWidth;
		int hHeight = height / 2, cy = y + hHeight;
		// The points run left, bottom, right, top.
		int[] xpoints = {x, x + hWidth, x + width, x + hWidth};
		int[] ypoints = {y + hHeight, y + height, y + hHeight, y};
		g2d.fillPolygon(xpoints, ypoints, 4);
	}

	public static void drawDiamond(	Graphics2D g2d, int x, int y,
									int width, int height)
	{
		int hWidth = width / 2, cx = x + hWidth;
		int hHeight = height / 2, cy = y + hHeight;
		int[] xpoints = {x, x + hWidth, x + width, x + hWidth};
		int[] ypoints = {y + hHeight, y + height, y + hHeight, y};
		g2d.drawPolygon(xpoints, ypoints, 4);
	}

}
