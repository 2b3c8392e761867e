package uk.ac.ic.doc.automed.editor;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;

import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;

/**
 * The default vertex: a box in the object's colours with its name inside, centred on the
 * object's absolute position. Subclasses draw other symbols by overriding
 * {@link #paintSymbol(Graphics2D)}, and may place the text elsewhere.
 */
public class DrawVertex implements DrawableVertex {

    /** Space between the text and the edge of the box. */
    private static final int PAD_X = 6, PAD_Y = 3;

    protected EditorPanel ep;
    protected Positionable p;
    /** The objects this vertex is drawn against, such as the entity an attribute belongs to. */
    protected Positionable[] dependent;

    protected int symbolWidth, symbolHeight, textWidth, textHeight;
    protected Rectangle bounds;
    protected FontMetrics fm;
    protected String text;

    protected Stroke standardStroke = new BasicStroke(1.f);
    protected Stroke dashedStroke = new BasicStroke(1.f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.f,
            new float[] {4.f, 4.f}, 0.f);

    public DrawVertex(EditorPanel ep, Positionable p) {
        this(ep, p, new Positionable[0]);
    }

    public DrawVertex(EditorPanel ep, Positionable p, Positionable[] dependent) {
        this.ep = ep;
        this.p = p;
        this.dependent = dependent;
        fm = ep.getFontMetrics();
        // Taken once here, so a later change of the name keeps the old text and box size.
        text = getText(p);
        textWidth = fm.stringWidth(text);
        textHeight = fm.getHeight();
        symbolWidth = textWidth + 2 * PAD_X;
        symbolHeight = textHeight + 2 * PAD_Y;
        // Only the size matters here, because getBounds replaces the whole rectangle from the
        // current position.
        bounds = new Rectangle(0, 0, symbolWidth, symbolHeight);
    }

    /**
     * @return the name a diagram shows for an object: a schema's name, the value of a schema
     *         object (the entity's or the column's own name), else its text
     */
    private static String getText(Positionable p) {
        if (p instanceof Schema) {
            return ((Schema) p).getName();
        }
        if (p instanceof SchemaObject && ((SchemaObject) p).getValue() != null) {
            return ((SchemaObject) p).getValue();
        }
        return String.valueOf(p);
    }

    public Positionable getPositionable() {
        return p;
    }

    /** @return the centre of the symbol inside the bounds */
    public Point getCentreOffset() {
        // Integer halves round down, e.g. a width of 41 puts the centre 20 pixels in.
        return new Point(symbolWidth / 2, symbolHeight / 2);
    }

    public Point getCentre() {
        Rectangle b = getBounds();
        Point o = getCentreOffset();
        return new Point(b.x + o.x, b.y + o.y);
    }

    /** @return the symbol's rectangle, centred on the object's position, kept off negative coordinates */
    public Rectangle getBounds() {
        Point at = p.getAbsolutePosition();
        Point o = getCentreOffset();
        // The clamp shifts the box, not its size, so near the edge the centre leaves the position,
        // e.g. position (5,5) with a 40x20 symbol gives a box at (0,0).
        bounds = new Rectangle(Math.max(0, at.x - o.x), Math.max(0, at.y - o.y), symbolWidth, symbolHeight);
        return bounds;
    }

    /** @return where the line from <i>from</i> to the centre crosses the edge of the box */
    public Point getConnectionPoint(Point from) {
        Point c = getCentre();
        double dx = from.x - c.x, dy = from.y - c.y;
        if (dx == 0 && dy == 0) {
            return c;
        }
        // the line leaves through the side it reaches first
        double scale = Math.min(dx == 0 ? Double.MAX_VALUE : (symbolWidth / 2.0) / Math.abs(dx),
                dy == 0 ? Double.MAX_VALUE : (symbolHeight / 2.0) / Math.abs(dy));
        // E.g. a 40x20 box with from 30 right of and 5 below the centre gives scale min(20/30,
        // 10/5) = 0.67, so the point is the centre plus (20,3).
        return new Point(c.x + (int) Math.round(dx * scale), c.y + (int) Math.round(dy * scale));
    }

    /** Paints in the vertex's own coordinates, bounds' top left at (0,0): the symbol, then the text. */
    public void paintComponent(Graphics2D g2d) {
        paintSymbol(g2d);
        paintText(g2d);
    }

    public void paintSymbol(Graphics2D g2d) {
        g2d.setColor(p.getBackgroundColor());
        // drawRect covers width+1 by height+1 pixels, so drawing one less keeps the outline inside
        // the bounds the panel clips to.
        g2d.fillRect(0, 0, symbolWidth - 1, symbolHeight - 1);
        g2d.setStroke(standardStroke);
        g2d.setColor(p.getForegroundColor());
        g2d.drawRect(0, 0, symbolWidth - 1, symbolHeight - 1);
    }

    /** Writes the text in the middle of the symbol. */
    public void paintText(Graphics2D g2d) {
        g2d.setColor(p.getTextColor());
        // drawString takes the baseline, so the ascent is added to the top of the centred line.
        g2d.drawString(text, (symbolWidth - textWidth) / 2, (symbolHeight - textHeight) / 2 + fm.getAscent());
    }
}
