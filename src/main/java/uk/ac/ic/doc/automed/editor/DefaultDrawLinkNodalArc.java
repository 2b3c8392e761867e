/*
 * Uses the model object's foreground colour when present, then lets DrawArc paint this nodal link
 * arc.
 */
package uk.ac.ic.doc.automed.editor;

import java.awt.Graphics2D;

public class DefaultDrawLinkNodalArc extends DrawArc {

	public DefaultDrawLinkNodalArc(EditorPanel _ep, Positionable _p, Positionable[] _dependent) {
		super(_ep, _p, _dependent);
	}
	
	public void paintComponent(Graphics2D g2d) {
		if (p != null)
			g2d.setColor(p.getForegroundColor());
		super.paintComponent(g2d);
	}

}
