/*
 * Sets the drawing colour to the model object's foreground colour, then lets DrawArc paint the arc
 * itself.
 */
package uk.ac.ic.doc.automed.editor;

import java.awt.Graphics2D;

public class DefaultDrawConstraintArc extends DrawArc {

	public DefaultDrawConstraintArc(	EditorPanel _ep,
						Positionable _p,
						Positionable[] _dependent
					)
	{
		super(_ep, _p, _dependent);
	}
	
	public void paintComponent(Graphics2D g2d) {
		g2d.setColor(p.getForegroundColor());
		super.paintComponent(g2d);
	}

}
