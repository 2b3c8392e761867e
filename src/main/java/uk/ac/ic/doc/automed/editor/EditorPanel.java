/*
 * Shows a graph of Positionable objects in a white Swing panel. Each vertex becomes a
 * VertexComponent child placed by a PinBoardLayout, and the arcs between vertices are drawn
 * afterwards in paintChildren. Mouse handlers on the panel and on each VertexComponent share one
 * set of fields: start point, offset, dragging flag, group and groupBox. That state drives three
 * actions: rubber-band selection, moving a group of vertices, and ctrl, shift and double clicks. A
 * press must come before a drag or release, because the press resets the shared start and offset.
 * Selection marks are drawn in XOR mode into the frame's shared selection list, so drawing the
 * same marks twice erases them.
 */
package uk.ac.ic.doc.automed.editor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import uk.ac.ic.doc.automed.reps.Network;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;

/** The main Edit Window.
 */
public class EditorPanel extends JPanel {


    /** A map from vertex to containing editorpanel */
    private static Map posPanel = new WeakHashMap();



    /** A map from Vertex to VertexComponent (=Swing Component) in this panel
     */
    private Map vertexComponent = new HashMap();


    /** Adjacency list for vertices in this panel.
     * A mapping from Positionable -> LinkedList of the
     * Positionable[] edges it is an end point of.
     */
    private Map adjacents = new HashMap();

    /** A mapping from Positionable -> Drawable.
     * This includes vertices and other stuff (e.g. Schemas, Networks).
     */
    private Map vertices = new HashMap();

    /** Map from Positionable[] edges to their Drawable arcs */
    private Map edges = new HashMap();



    private int selectOffset = 3; // margin between a vertex and its selection box

    /**
     * True from the first drag event after a press until the release; while true, paintChildren
     * draws the group box instead of the selection marks.
     */
    private boolean dragging = false;

    private boolean justActivated = false;

    private FontMetrics fm = null;
    /**
     * Set when paintComponent skips a hidden vertex, and then reported as the "[partial]" frame
     * subtitle.
     */
    private boolean partialView = true;

    Gui.EditorFrame ef;
    Gui gui;

    /**
     * Positionables moved together by a vertex drag: the pressed vertex plus every selected vertex
     * drawn in this panel. It is empty during a rubber-band drag on the bare panel.
     */
    private HashSet group = new HashSet();
    /**
     * Bounds of the rubber band, or the union of the bounds of the dragged group. It is null
     * outside a press-drag-release sequence.
     */
    private Rectangle groupBox = null;
    /**
     * Pointer movement since the press. Start and current point come from the same component's
     * events, so the difference is the same in panel coordinates.
     */
    private int mouseOffsetX;
    private int mouseOffsetY;
    private int mouseStartX;
    private int mouseStartY;

    private static final int thickness = 2;

    /**
     * Builds the listeners first through the other constructor. setElements then replaces its null
     * layout with a PinBoardLayout.
     */
    public EditorPanel(Gui gui, Map elems, Gui.EditorFrame ef) {
        this(gui, ef);
        setElements(elems);
    }

    public Drawable getDrawable(Positionable p) {
    return  (Drawable)vertices.get(p);
    }

    static int pc = 0;

    /**
     * Registers vertices in a first pass over elems and arcs in a second pass. A key of type
     * Positionable is a vertex; a key of type Positionable[] is an edge. Each value is the
     * drawable to use for that key, or null to have one created here.
     */
    public void setElements(Map elems) {
    // map from component to its drawable
    Map dTmp = new HashMap();

    // map from component to the corresponding Positionable object
    Map pTmp = new HashMap();

    Iterator it = elems.entrySet().iterator();
    while(it.hasNext()) {
        Map.Entry e = (Map.Entry)it.next();
        Object o = e.getKey();
        if (o instanceof Positionable) {
        Positionable p = (Positionable)o;
        DrawableVertex dv = (DrawableVertex)e.getValue();

        // we haven't been given the draw object, so create one
        if (dv == null) {
            // A SchemaObject with no supplied drawable is skipped entirely: it gets no component
            // and no entry in vertices, so it is neither painted nor selectable here.
            if (o instanceof SchemaObject)
            continue;
            else if (o instanceof Schema)
            dv = new DrawSchema(this, p);
            else if(o instanceof Network)
            dv = new DrawNetwork(this, p);
            else
            dv = new DrawVertex(this, p);
        }

        Component c;

        // The component wraps both the drawable and its Positionable, so mouse events on it can
        // reach the selection and the model object.
        c = new VertexComponent(dv, p);
        add(c);
        dTmp.put(c, dv);
        pTmp.put(c, p);
        vertexComponent.put(p, c);
        vertices.put(p, dv);
        // posPanel is static and weak, so a Positionable registered by several panels maps to the
        // one that registered it last. The entry lapses once the Positionable is otherwise
        // unreachable.
        posPanel.put(p, this);
        }
    }

    // The edge pass runs after all vertices are known, although it only builds adjacency lists and
    // arc drawables.
    it = elems.entrySet().iterator();
    while(it.hasNext()) {
        Map.Entry e = (Map.Entry)it.next();
        Object o = e.getKey();
        if (o instanceof Positionable[]) {
        Positionable[] p = (Positionable[])o;

        // register the edge with each of its end points
        for(int i = 0; i < p.length; i++) {
            LinkedList aa;
            // The adjacency list of an endpoint holds whole edge arrays, not neighbour vertices;
            // findShortestPath expands every member of each array.
            if(adjacents.containsKey(p[i])) {
            aa = (LinkedList)adjacents.get(p[i]);
            }
            else {
            aa = new LinkedList();
            adjacents.put(p[i], aa);
            }

            // Adjacency is recorded before the drawable is chosen. Edges between schema objects,
            // which skip arc creation below, therefore still take part in findShortestPath.
            aa.add(p);
        }


        DrawableArc da = (DrawableArc)e.getValue();
        if(da == null) {
            // The type of the edge's first endpoint decides the arc kind: a Schema gives a
            // DrawTransformation, a SchemaObject gives no arc, anything else gives a DrawArc.
            if (((Positionable[])o)[0] instanceof Schema)
            da = new DrawTransformation(this, p);
            else if (((Positionable[])o)[0] instanceof SchemaObject)
            continue; // no arcs are drawn for schema objects
            else
            da = new DrawArc(this, p);
        }

        edges.put(p, da);
        }
    }

    // The layout receives component-to-drawable and component-to-Positionable maps built only from
    // the vertices added in this call.
    setLayout(new PinBoardLayout(dTmp, pTmp));

    }


    public EditorPanel(Gui gui, Gui.EditorFrame ef) {
    this.gui = gui;
    this.ef = ef;

    setBackground(Color.white);

    // Null layout until setElements installs the PinBoardLayout.
    setLayout(null);

    addMouseMotionListener( new MouseMotionListener() {
        // Rubber-band drag on the bare panel. The box is normalised so that width and height stay
        // non-negative in any drag direction; for example, a press at (50,40) dragged to (20,60)
        // gives a box at (20,40) of size 30×20.
        public void mouseDragged(MouseEvent e) {


            mouseOffsetX = e.getX() - mouseStartX;
            mouseOffsetY = e.getY() - mouseStartY;


            groupBox.x = Math.min(e.getX(), mouseStartX);
            groupBox.y = Math.min(e.getY(), mouseStartY);
            groupBox.width = Math.abs(mouseOffsetX);
            groupBox.height = Math.abs(mouseOffsetY);

            if (!dragging) {
            dragging = true;
            }

                    refresh();
        }
        public void mouseMoved(MouseEvent e) { }

    });

        // armPopup remembers a popup trigger from press or release, because platforms report the
        // trigger on different events. mouseClicked consumes the flag.
        addMouseListener( new MouseAdapter() {
        boolean armPopup = false;
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
            armPopup = true;
            }
            mouseStartX = e.getX();
            mouseStartY = e.getY();
            mouseOffsetX = 0;
            mouseOffsetY = 0;
            // A press on the panel always starts a fresh rubber band at zero size and forgets any
            // previous drag group.
            group.clear();

            groupBox = new Rectangle(mouseStartX, mouseStartY, mouseOffsetX, mouseOffsetY);
            dragging = false;

        }

        public void mouseReleased(MouseEvent e) {

            if (e.isPopupTrigger()) {
            armPopup = true;
            } else {
            // finishing drag on panel itself (i.e. not on component)
            if (!e.isControlDown() && !e.isShiftDown()) {
                // The selection marks are erased by drawing them again in XOR mode before the list
                // is cleared, unless ctrl or shift keeps the old selection.
                drawSelected((Graphics2D)getGraphics());
                ef.selected.clear();
                gui.refresh();
            }
            }

            // select items that are in the groupBox
            Iterator s = vertices.values().iterator();
            // A vertex joins the selection only when its whole bounds lie inside the rubber band,
            // it is not hidden and it is not already selected.
            while (s.hasNext()) {
            DrawVertex v = (DrawVertex)s.next();
            if(groupBox.contains(v.getBounds())) {
                Positionable p = v.getPositionable();
                if (!ef.selected.contains(p) && !gui.isHidden(v)) {

                ef.selected.add(p);
                }
            }
            }
            // Clearing the box and the flag makes the following repaint draw the selection marks
            // instead of the band.
            groupBox = null;
            dragging = false;
            refresh();
        }

        // A click on empty panel space always drops the whole selection and any path selection,
        // whether or not a popup follows.
        public void mouseClicked(MouseEvent e) {
            Graphics2D gr = (Graphics2D)getGraphics();
            drawSelected(gr);
            gr.dispose();
            ef.selected.clear();
            ef.pathSel[0] = false;
            if(armPopup) {
            armPopup = false;
            doPopupMenu(EditorPanel.this, e);
            }
            gui.refresh();
        }

        });
        ef.addInternalFrameListener(new InternalFrameAdapter() {
        public void internalFrameActivated(InternalFrameEvent ife) {
            justActivated = true;
        }

        public void internalFrameDeactivated(InternalFrameEvent ife) {
            justActivated = false;
        }


        });


    }

    public DrawableVertex getVertexDrawable(Positionable p) {
        if (vertices.containsKey(p)) return (DrawableVertex)vertices.get(p);
        else return null;
    }
    public JComponent getVertexComponent(Positionable p) {
        if (vertexComponent.containsKey(p)) return (JComponent)vertexComponent.get(p);
        else return null;
    }


    /**
     * Fills the background, then paints each visible vertex drawable through a graphics object
     * created from its bounds, so the drawable sees coordinates relative to its own corner.
     */
    public void paintComponent(Graphics g) {

        // Reset on every paint; any hidden vertex sets the flag again below.
        partialView = false;
        g.setColor(getBackground());
        g.fillRect( 0, 0, getWidth(), getHeight());
        g.setColor(getForeground());
        Iterator it = vertices.values().iterator();
        while (it.hasNext()) {
        // Each vertex is guarded on its own, so one failing drawable does not stop the others from
        // painting.
        try {
            DrawVertex dv = (DrawVertex)it.next();
            if(gui.isHidden(dv)) {
            partialView = true;
            continue;
            }
            Rectangle r = dv.getBounds();
            dv.paintComponent((Graphics2D)g.create(r.x, r.y, r.width, r.height));
        } catch (Exception e) {
            System.out.println("Error in Painting:\n");
            e.printStackTrace();
        }

        }
        if (partialView) ef.setSubTitle("[partial]");
        else ef.setSubTitle(null);

    }

    /**
     * revalidate lets the layout place components again after moves; repaint then redraws
     * vertices, arcs and marks.
     */
    public void refresh() {
    revalidate();
    repaint();
    }

    /**
     * super.paintChildren is not called, so child components are not painted through it; the
     * vertex images come from paintComponent. This method draws the arcs over the vertices, then
     * either the drag box or the selection marks.
     */
    public void paintChildren(Graphics g) {
        Iterator it = edges.values().iterator();
        // The label lets the endpoint loop skip the whole arc as soon as any endpoint is hidden.
        arcs:
        while (it.hasNext()) {
        try {
            DrawArc da = (DrawArc)it.next();
            if(gui.isHidden(da.getPositionable())) {
            partialView = true;
            continue;
            }
            Positionable[] p = da.getPositionables();
            for(int i = 0; i < p.length; i++) {
            if(gui.isHidden(p[i])) {
                partialView = true;
                continue arcs;
            }
            }
            da.paintComponent((Graphics2D)g);
        } catch(Exception e) {
            System.out.println("Erroring Painting:\n");
            e.printStackTrace();
        }
        }

    // While dragging, the selection marks are not drawn, so only the moving box is shown.
    if(dragging) {
        drawGroupBox((Graphics2D)g);
    } else {
        drawSelected((Graphics2D)g);
    }
    }

    /**
     * Draws marks only for selected Positionables registered by this panel in posPanel. Calling it
     * a second time with the same selection erases the marks again under XOR mode.
     */
    private void drawSelected(Graphics2D d) {
        d.setXORMode(getBackground());
        d.setColor(Color.BLACK);

        Object[] sel = ef.selected.toArray();
        ef.getDesktopPane().getAllFrames();

        for (int i = 0; i < sel.length; i++) {
        Positionable p = (Positionable)sel[i];
        // Keeps a selection shared by several panels from being marked on the wrong panel.
        if ((EditorPanel)posPanel.get(p) != this) {
            continue;
        }
        drawSelectedObject(d, p, (DrawableVertex)vertices.get(p));
        }
    }
    /**
     * Two-pixel dashed line with four-pixel dashes and gaps, used for the drag box.
     */
    protected final static Stroke dashedStroke =
    new BasicStroke(2.f, BasicStroke.CAP_ROUND,
    BasicStroke.JOIN_ROUND,  0.f,
    new float[] { 4.f, 4.f } , 0.f);

    /**
     * A rubber band is drawn where it lies. A dragged group is drawn at its bounds shifted by the
     * pointer offset and clamped at zero, the same limit the release handler applies to the move.
     */
    private void drawGroupBox(Graphics2D d) {


        d.setXORMode(getBackground());
        d.setColor(Color.BLACK);
        d.setStroke(dashedStroke);

        if (groupBox != null)
        if (group.isEmpty())
            d.drawRect(groupBox.x, groupBox.y, groupBox.width, groupBox.height);
        else // translate groupBox
            d.drawRect(Math.max(0, (int)groupBox.x + mouseOffsetX), Math.max(0, (int)groupBox.y + mouseOffsetY),
               groupBox.width, groupBox.height);
    }

    /**
     * Draws a box selectOffset pixels outside the bounds, with eight 5×5 handles on its corners
     * and edge midpoints. For bounds (10,20,30,40) the box is at (7,17) with size 36×46.
     */
    private void drawSelectedObject(Graphics2D d, Positionable p, DrawableVertex ev) {
        if (p == null || ev == null)
        return;
        Rectangle b = ev.getBounds();
        int x = b.x - selectOffset;
        int y = b.y - selectOffset;
        int width = b.width + selectOffset + selectOffset;
        int height = b.height + selectOffset + selectOffset;
        d.drawRect(x, y, width, height);
        // Each handle spans from two pixels before to two pixels after its anchor point, which
        // centres it on that point.
        d.fillRect(x-2, y-2, 5, 5);
        d.fillRect(x+width-2, y-2, 5, 5);
        d.fillRect(x-2, y+height-2, 5, 5);
        d.fillRect(x+width-2, y+height-2, 5, 5);
        d.fillRect(x+width/2-2, y-2, 5, 5);
        d.fillRect(x+width/2-2, y+height-2, 5, 5);
        d.fillRect(x-2, y+height/2-2, 5, 5);
        d.fillRect(x+width-2, y+height/2-2, 5, 5);
    }

    private static int grCount = 0;

    /**
     * Child component for one vertex that forwards painting to its drawable and handles pressing,
     * dragging and clicking on that vertex.
     */
    class VertexComponent extends JComponent {

        DrawableVertex drawable;
        Positionable positionable;
        Graphics2D gr;

        /**
         * True when some ancestor in the SchemaObject's positioned-relative-to chain is in the
         * drag group. The release handler moves only group members without such an ancestor.
         */
        private boolean relativeToGroup(Positionable p) {
        if (p instanceof SchemaObject) {
            Positionable pr = (SchemaObject)p.getPositionedRelativeTo();
            while(pr != null) {
            if (group.contains(pr))
                return true;
            pr = (SchemaObject)pr.getPositionedRelativeTo();
            }
        }
        return false;
        }


        /**
         * Installs listeners that keep their state on this instance (gr, armPopup) and on the
         * outer panel's shared drag fields.
         */
        VertexComponent(DrawableVertex v, Positionable p) {
        super();
        drawable = v;
        positionable = p;
        addMouseMotionListener(new MouseMotionListener() {

            // On the first drag event it collects the group and the union of their bounds. Later
            // events only update the offset and repaint.
            public void mouseDragged(MouseEvent e) {
            mouseOffsetX = e.getX() - mouseStartX;
            mouseOffsetY = e.getY() - mouseStartY;

            if (!dragging) {
                // start dragging this vertex together with the selected ones
                groupBox = drawable.getBounds();
                // The pressed vertex is included even if unselected; selected items with no
                // drawable in this panel are skipped.
                group.clear();
                group.add(p);
                ef.selected.size();
                Iterator i = ef.selected.iterator();
                while (i.hasNext()) {
                Positionable s = (Positionable)i.next();
                DrawVertex sv = (DrawVertex)vertices.get(s);
                if (sv == null) continue;
                group.add(s);
                groupBox = (Rectangle)groupBox.createUnion(sv.getBounds());
                }

                dragging = true;
            }
                    refresh();
            }
            public void mouseMoved(MouseEvent e) { }
        } );
        addMouseListener(new MouseListener() {
            boolean armPopup = false;

            // Pressing an unselected vertex without ctrl or shift replaces the selection. Pressing
            // an already selected vertex keeps the selection, so a following drag moves all of it.
            public void mousePressed(MouseEvent e) {

            if (gui.isHidden(p)) return;

            if (e.isPopupTrigger()) {
                armPopup = true;
            } else {
                if (!e.isControlDown() && !e.isShiftDown() && !ef.selected.contains(positionable)) {
                drawSelected((Graphics2D)getGraphics());
                ef.selected.clear();
                }
            }
            mouseStartX = e.getX();
            mouseStartY = e.getY();
            mouseOffsetX = 0;
            mouseOffsetY = 0;
            // This panel graphics object is kept for mouseClicked and mouseReleased. They skip
            // their work when it is null and dispose of it when done.
            gr = (Graphics2D)EditorPanel.this.getGraphics();

            dragging = false;
            refresh();

            }

            // A popup trigger during a drag abandons the move. Otherwise a finished drag moves the
            // group, and a press and release without a drag is left to mouseClicked.
            public void mouseReleased(MouseEvent e) {
            if (gr == null || gui.isHidden(p)) return;
            if (e.isPopupTrigger()) {
                armPopup = true;
                // The drag is dropped here without moving anything; groupBox becomes null and the
                // stored graphics is released.
                if (dragging) {
                System.out.println("mouseRelease clear groupBox");
                groupBox = null;
                gr.dispose();
                gr = null;
                }
            } else {

                // mouse press & release without dragging is a click
                // so changes to the selection are done in mouseClicked

                if (dragging) {
                // The offset is reduced so that the group box cannot land left of or above zero.
                // For example, with groupBox.x = 10 and an offset of -25, min(0, -15) = -15 and
                // the offset becomes -10, so the box stops at x = 0.
                if (!group.isEmpty()) {
                    // correct mouseOffset so that no element
                    // ends up off-panel

                    mouseOffsetX = mouseOffsetX - Math.min(0, groupBox.x + mouseOffsetX);
                    mouseOffsetY = mouseOffsetY - Math.min(0, groupBox.y + mouseOffsetY);

                    Iterator s = group.iterator();
                    while (s.hasNext()) {
                    Positionable p = (Positionable)s.next();
                    // Members with an ancestor in the group are not moved directly.
                    if (!relativeToGroup(p)) {
                        Point abspos = p.getAbsolutePosition();

                        p.setAbsolutePosition(abspos.x + mouseOffsetX, abspos.y + mouseOffsetY);
                    }
                    }

                    group.clear();
                }

                dragging = false;
                refresh();
                }
            }
            }

            public void mouseEntered(MouseEvent e) { }

            public void mouseExited(MouseEvent e) { }

            // Handles ctrl and shift clicks and double clicks. The marks are erased before and
            // redrawn after the selection change, so XOR drawing leaves only the new marks.
            public void mouseClicked(MouseEvent e) {

            if (gui.isHidden(p))
                return;

            if (gr != null) {

                // With a double click, the ctrl and shift branches are bypassed and the vertex
                // becomes the only selection before the editor opens.
                boolean d = (e.getClickCount() > 1);

                boolean wasSelected = ef.selected.contains(positionable);
                if (!armPopup) {
                // this is only relevant if there was no pop up.
                // clear the selection of paths

                ef.pathSel[0] = false;

                drawSelected(gr);
                // A ctrl click toggles this vertex in or out of the selection.
                if (!d && e.isControlDown()) {
                    if (!wasSelected) {
                    ef.selected.add(positionable);
                    } else
                    ef.selected.remove(positionable);
                } else if (!d && e.isShiftDown()) {
                    // A shift click with an empty selection just starts one. Otherwise the first
                    // selected element is the anchor, and the selection is replaced by the path
                    // from it to this vertex.
                    if (ef.selected.size() == 0) {
                    ef.selected.add(positionable);
                    } else {
                    Positionable p1 = (Positionable)ef.selected.get(0);

                    // The path includes both ends, and it is empty when the vertices are not
                    // connected.
                    Positionable[] shortestPath = findShortestPath(p1, positionable);
                    if (shortestPath.length > 0) {
                        ef.selected.clear();
                        for(int l = 0; l < shortestPath.length; l++)
                        ef.selected.add(shortestPath[l]);

                        ef.pathSel[0] = true;
                        gui.refresh();
                    } else
                        ef.selected.add(p1);

                    }
                } else {
                    ef.selected.clear();
                    ef.selected.add(positionable);
                    gui.refresh();
                }
                // Redraws the marks for the new selection after the erase above.
                drawSelected(gr);
                }
                gr.dispose();
                gr = null;
                // The popup takes precedence over the double-click action.
                if(armPopup) {
                armPopup = false;
                doPopupMenu(VertexComponent.this, e);
                }
                else if(d) {
                // Opens an editor on the vertex's rep object; holding ctrl passes false as the
                // second argument.
                ef.createEditor((Positionable)positionable.getRepObject(), (!e.isControlDown()));
                }

            }
            }

            });

        }

        /**
         * Painting is delegated to the same drawable the panel uses for bounds and selection.
         */
        public void paintComponent(Graphics g) {
        drawable.paintComponent((Graphics2D)g);
        }
    }

    /**
     * Picks a menu and action list by the clicked vertex's type, or by the frame's target for a
     * click on the panel. Each action is then enabled against the current selection before the
     * menu is shown at the pointer.
     */
    private void doPopupMenu(Component c, MouseEvent e) {

    JPopupMenu menu = null;
    List actions = null;
    boolean panelSelected = false;

    if (c instanceof VertexComponent) {
        VertexComponent vc = (VertexComponent)c;
        if (vc.positionable instanceof Network) {
        menu = ef.networkMenu;
        actions = ef.networkActions;
        } else if (vc.positionable instanceof Schema) {
        menu = ef.schemaMenu;
        actions = ef.schemaActions;
        } else if (vc.positionable instanceof SchemaObject) {
        menu = ef.schemaObjectMenu;
        actions = ef.schemaObjectActions;
        }

    } else if (c == this) {
        // A panel click with a target adds that target to the selection, so the actions of the
        // target's type apply to it.
        panelSelected = true;
        if (ef.target == null) {
        menu = ef.rootMenu;
        actions = ef.rootActions;
        } else {
        ef.selected.add(ef.target);
        if (ef.target instanceof Network) {
            menu = ef.networkMenu;
            actions = ef.networkActions;
        } else if (ef.target instanceof Schema) {
            menu = ef.schemaMenu;
            actions = ef.schemaActions;
        } else if (ef.target instanceof SchemaObject) {
            menu = ef.schemaObjectMenu;
            actions = ef.schemaObjectActions;
        }
        }
    }
    // Nothing is shown when no menu matched the type or its action list is empty.
    if (actions == null || actions.size() == 0) return;

    // enable / disable the menu items according to the current selection

    for(Iterator i = actions.iterator();i.hasNext();) {
        UserActionClass u = (UserActionClass)i.next();
        int sm = u.selectionModes;

        // selectionModes is a bit set: 1 for exactly one element, 2 for several, 4 for a selected
        // path and 8 for a panel click. Java binds && before ||, so !panelSelected combines only
        // with the first clause; each of the other three bits can enable the action by itself.
        boolean selected = (!panelSelected && // if there was no panel selected
                        ((sm & 1) != 0 && ef.selected.size() == 1) || // one element selected
                        ((sm & 2) != 0 && ef.selected.size() > 1) || // several elements selected
                        ((sm & 4) != 0 && ef.pathSel[0]) || // a path is selected
                        ((sm & 8) != 0 && panelSelected) // panel selected
                        );


        // the enabler decides whether the action fits the current selection
        if (selected && u.action.getValue("enabler") != null) {
        Object[] objects = ef.selected.toArray();
        // The enabler is a static Method stored on the action. It is passed the whole selection as
        // one Object[] argument and must return a Boolean.
        Method m = (Method)u.action.getValue("enabler");
        try {
            // If the call throws, the error is printed and the action keeps the enabled state
            // computed from the bits.
            selected = ((Boolean)m.invoke(null, new Object[] {(Object[])objects})).booleanValue();
        } catch (Throwable ex) {
            System.out.println(ex.toString());
            ex.printStackTrace(System.out);
        }
        }
        u.action.setEnabled(selected);
    }
    // Coordinates are those of the clicked component, so the menu appears under the pointer.
    menu.show(c, e.getX(), e.getY());
    }

    /** Find shortest Path from source s to target t.
     * @param s source node
     * @param t target node
     * @return Positionable[] path or 0 length array if no path was found.
     */

    private Positionable[] findShortestPath(Positionable s, Positionable t) {

    // State of the Algorithm.
    List frontier = new ArrayList();
    // Maps each reached vertex to the vertex it was first reached from; having a key also marks
    // the vertex as visited.
    Map prev = new HashMap();

    // initialise ...
    frontier.add(s);
    // The source maps to null, which ends the path walk in reconstruction.
    prev.put(s, null);

    // Breadth-first search one level at a time, so the first level that contains t gives a path
    // with the fewest edges. If s equals t, the path is just [s].
    while (!frontier.isEmpty()) {

        // Check frontier only for t.
        Iterator i = frontier.iterator();
        while (i.hasNext()) {
        Positionable c = (Positionable)i.next();
        // Comparison is by identity, so t must be the same instance that is registered in the
        // adjacency lists.
        if (c == t) {
            // Compose path
            Positionable[] path;
            c = (Positionable)t;
            List rpath = new ArrayList();
            // Walks predecessors back from t, inserting each at the front so that the array runs
            // from s to t.
            while (c != null) {
            rpath.add(0,c);
            c = (Positionable)prev.get(c);
            }
            path = new Positionable[rpath.size()];
            rpath.toArray(path);
            return path;
        }
        }

        // The next level holds only vertices that are not yet in prev, so no vertex is expanded
        // twice and the search ends once no new vertex is reached.
        List newFrontier = new ArrayList();

        // We have disjoint frontiers
        // (thats why we mark the Source)

        i = frontier.iterator();
        while (i.hasNext()) {
        Positionable p = (Positionable)i.next();
        List adjac;
        if(adjacents.containsKey(p)) {
            adjac = (List)adjacents.get(p);
        } else {
            // A vertex that is no endpoint of any edge adds nothing to the next level.
            continue;
        }

        Iterator ai = adjac.iterator();
        while (ai.hasNext()) {

            Positionable[] pathto = (Positionable[])ai.next();

            for(int mi = 0; mi < pathto.length; mi++) {
            // Every member of the edge array counts as a neighbour; the expanding vertex itself is
            // already in prev and is skipped.
            if (!prev.containsKey(pathto[mi])) { // marked = |prev|

                newFrontier.add(pathto[mi]); // the other elements
                prev.put(pathto[mi], p); // mark elements
            }
            }
        }
        }
        // For edges [A,B] and [B,C] from A the levels are {A}, {B}, {C}, giving the path A, B, C.
        frontier = newFrontier;
    }
    // No path found
    return new Positionable[0];
    }

    /** Connect two rectangles with an arc, trying to emphasise the
     *  direction of the flow between them.
     * @return the two end points and, as third point, the direction
     *  in which the arc leaves the first rectangle
     */
    public static Point[] calcRectangleConnector(Rectangle r, Rectangle n) {
        // The result holds the start point, the end point, and the exit direction as a point whose
        // coordinates are each -1, 0 or 1.
        Point[] endpoints = new Point[3];
        // The start is the centre of r, using (size+1)/2; an edge is replaced below only along an
        // axis where the rectangles do not overlap.
        endpoints[0] = new Point(r.x + (r.width +1)/2 , r.y + (r.height +1)/2);
        endpoints[1] = new Point(n.x + (n.width+1)/2 , n.y + (n.height+1)/2);
        int x_out = 0, y_out = 0;

        // When r lies wholly above n, the arc runs from r's bottom to n's top, and y_out is -1;
        // the mirrored case gives 1.
        if (r.y + r.height < n.y) {
        endpoints[0].y = r.y + r.height;
        endpoints[1].y = n.y;
        y_out = -1;
        } else if (n.y + n.height < r.y) {
        endpoints[0].y = r.y;
        endpoints[1].y = n.y + n.height;
        y_out = 1;
        }

        // The same test along x: r wholly left of n gives x_out -1 with r's right edge and n's
        // left edge.
        if (r.x + r.width < n.x) {
        endpoints[0].x = r.x + r.width;
        endpoints[1].x = n.x;
        x_out = -1;
        } else if (n.x + n.width < r.x) {
        endpoints[0].x = r.x;
        endpoints[1].x = n.x + n.width;
        x_out = 1;
        }


        // When both directions stay 0, the rectangles overlap on both axes and the arc joins the
        // two centres.
        endpoints[2] = new Point(x_out, y_out);


    // vertical line, nothing to adjust
    if(endpoints[1].x == endpoints[0].x)
        return endpoints;



    // slope scaled by 1000
    int slope;
    int absslope;
    slope = endpoints[1].y - endpoints[0].y;
    // Integer slope times 1000, truncated. For r = (0,0,20,10) and n = (100,50,20,10) the points
    // are (20,10) and (100,50), and the slope is 40001/80 = 500.
    slope = (1000*slope + 1)/(endpoints[1].x - endpoints[0].x);
    absslope = Math.abs(slope);
    // Zero slope counts as negative here.
    int sign = slope > 0?1:-1;


    // emphasising the flow parallel travel
    if((x_out & y_out) != 0) {
        // Both exit directions are set. For a slope under 45 degrees, the start is moved a sixth
        // of the height, or a third when absslope ≤ 500. In the example, 11/3 = 3, so the points
        // become (20,7) and (100,53).
        if (absslope < 1000) {
        if (absslope > 500) {
            endpoints[0].y += (r.height+1)/6 * y_out;
            endpoints[1].y -= (n.height+1)/6 * y_out;
        } else {
            endpoints[0].y += (r.height+1)/3 * y_out;
            endpoints[1].y -= (n.height+1)/3 * y_out;
        }
        }
        else if (absslope < 2000) {
        // For slopes between 1000 and 2000, the points are shifted by a sixth of the widths;
        // steeper slopes shift them by a third.
        endpoints[0].x += (r.width+1)/6 * x_out;
        endpoints[1].x -= (n.width+1)/6 * x_out;
        }
        else {
        endpoints[0].x += (r.width+1)/3 * x_out;
        endpoints[1].x -= (n.width+1)/3 * x_out;
        }
    }
    else if (x_out != 0) {
        if (Math.min((n.y + n.height - r.y), (r.y + r.height - n.y))
        > Math.max((n.x - r.x - r.width), (r.x - n.x - n.width))
        )
        {
        }

        // Side-by-side rectangles: only steep arcs, above 1000, are adjusted, moving both ends
        // vertically against the slope's sign.
        if (absslope > 1000) {
        if (absslope < 2000) {
            endpoints[0].y -= (r.height)/6 * x_out * sign;
            endpoints[1].y += (n.height)/6 * x_out * sign;
        } else {
            endpoints[0].y -= (r.height)/3 * x_out * sign;
            endpoints[1].y += (n.height)/3 * x_out * sign;
        }
        }
    }
    else if (y_out != 0) {
        if (Math.min((n.x + n.width - r.x), (r.x + r.width - n.x))
        > Math.max((n.y - r.y - r.height), (r.y - n.y - n.height))
        )
        {
        }

        // Stacked rectangles: only shallow arcs, under 1000, are adjusted, moving both ends
        // horizontally.
        if (absslope < 1000) {
            if (absslope > 500) {
            endpoints[0].x -= (r.width)/6 * y_out * sign;
            endpoints[1].x += (n.width)/6 * y_out * sign;
            } else {
            endpoints[0].x -= (r.width)/3 * y_out * sign;
            endpoints[1].x += (n.width)/3 * y_out * sign;
            }
        }
    }
    // Arcs that match none of the adjustment cases keep their edge and centre points.
    return endpoints;
    }



    // Caching of FontMetrics


    public FontMetrics getFontMetrics() {
    // The metrics are computed once and cached. They come from this panel's graphics, else the
    // frame's graphics, else getFontMetrics(getFont()) when the panel is not yet displayed.
    if (fm == null) {
        Graphics g = getGraphics();
        if (g == null) g = ef.getGraphics();
        if (g == null) fm = getFontMetrics(getFont());
        else fm = g.getFontMetrics();
    }
    return fm;
    }

}
