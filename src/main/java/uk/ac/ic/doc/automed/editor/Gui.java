package uk.ac.ic.doc.automed.editor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.InconsistentException;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.STR;
import uk.ac.ic.doc.automed.Util;
import uk.ac.ic.doc.automed.p2p.AutoMedPeer;
import uk.ac.ic.doc.automed.p2p.gui.PeerApplication;
import uk.ac.ic.doc.automed.reps.Network;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.reps.Transformation;

/**
 * The schema editor: a desktop of diagram windows ({@link EditorFrame}) in a frame with File and
 * Tools menus. The root window shows the networks of schemas that transformations join; a
 * double-click opens a network's schemas, and a schema's objects. The popup menus of the
 * diagrams offer the user actions that <code>actions.cfg</code> defines.
 * <p>
 * <code>actions.cfg</code> is a properties file. <code>root.actions</code>,
 * <code>network.actions</code>, <code>schema.actions</code> and <code>schemaObject.actions</code>
 * list the names of the actions of each popup menu; for each name, <code>name.label</code> is
 * the menu entry, <code>name.method</code> the static method (<code>package.Class.method</code>),
 * <code>name.modes</code> the selection modes ({@link UserActionClass}) and
 * <code>name.enabler</code> an optional static <code>Boolean m(Object[] selection)</code>. A method
 * taking <code>(Object[])</code> is given the selection; one taking <code>(Gui, Object[])</code> is
 * given this Gui and the diagram's schema or network followed by the selection.
 */
public class Gui extends JDesktopPane {

    /** The main window, once it is opened. */
    protected static Gui gui;

    protected JFrame frame;
    protected JMenuBar menuBar;
    protected JMenu fileMenu, toolMenu, p2pMenu;
    protected JMenuItem importMenuItem, exitMenuItem, neMenuItem, p2pLoginMenuItem, p2pDirectoryMenuItem,
            p2pCloseMenuItem;

    /** The peer application this editor is the window of; null for the editor on its own. */
    protected PeerApplication peerApp;

    /** The peer logged in through {@link #peerApp}, once there is one. */
    protected AutoMedPeer peer;

    /** The root window, of the networks. */
    protected EditorFrame ep;

    /** The kinds of popup menu, as actions.cfg names them. */
    private static final String[] KINDS = {"root", "network", "schema", "schemaObject"};

    /** For each kind, the actions read from actions.cfg, each as {label, method, enabler, modes}. */
    private Map actionDefinitions = new HashMap();

    /**
     * False by default, so closing only disposes the frame.
     */
    private boolean standAlone = false;

    /** The networks last shown, by the sid of their first schema, whose positions the next ones keep. */
    private Map networks = new HashMap();

    /** The schemas of each network of the last network view. */
    private Map networkSchemas = new HashMap();

    /** Schemas retracted while shown. */
    private Set hidden = new HashSet();

    /** The drawables made for schema objects, by object, of the last window that shows each. */
    private Map drawables = new HashMap();

    /**
     * Makes the editor's desktop, with the actions defined in <i>actionsCfg</i>, and opens the
     * root window on the networks of the repository.
     *
     * @throws InconsistentException if the actions cannot be read or name a method wrongly
     */
    public Gui(InputStream actionsCfg) {
        Properties p = new Properties();
        try {
            p.load(actionsCfg);
        } catch (IOException e) {
            throw new InconsistentException("Cannot read the editor's actions: " + e.getMessage(), e);
        }
        for (int i = 0; i < KINDS.length; i++) {
            List defs = new ArrayList();
            // An absent or blank list splits into one empty name, which is skipped below.
            String[] names = p.getProperty(KINDS[i] + ".actions", "").trim().split("\\s+");
            for (int j = 0; j < names.length; j++) {
                if (names[j].length() == 0) {
                    continue;
                }
                // A null method, for an action with no .method or whose class is not in this
                // build, leaves the action out of the menu.
                Method m = findMethod(p.getProperty(names[j] + ".method"), true);
                if (m != null) {
                    // Stored as {label, action, enabler or null, modes}. The label defaults to the
                    // name and modes to 1; modes that are not a whole number make Integer.valueOf
                    // throw.
                    defs.add(new Object[] {p.getProperty(names[j] + ".label", names[j]), m,
                            findMethod(p.getProperty(names[j] + ".enabler"), false),
                            Integer.valueOf(p.getProperty(names[j] + ".modes", "1").trim())});
                }
            }
            actionDefinitions.put(KINDS[i], defs);
        }
        setPreferredSize(new Dimension(800, 600));
        ep = new EditorFrame();
        ep.createEditor(null, true);
    }

    /**
     * @param name <code>package.Class.method</code>, or null
     * @param action whether it is an action, taking (Object[]) or (Gui, Object[]), rather than an
     *            enabler, taking (Object[])
     * @return the static method, null if name is null or its class is not in this build (then
     *         the action is left out, with a message)
     * @throws InconsistentException if the class has no such method
     */
    private static Method findMethod(String name, boolean action) {
        if (name == null) {
            return null;
        }
        name = name.trim();
        Class c;
        try {
            // The name must hold a dot: all before the last dot is the class, the rest is the
            // method.
            c = Class.forName(name.substring(0, name.lastIndexOf('.')));
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            System.out.println("Editor action " + name + " left out: no class " + e.getMessage());
            return null;
        }
        // getMethods gives public methods only, inherited ones too; the first that fits is taken.
        Method[] ms = c.getMethods();
        for (int i = 0; i < ms.length; i++) {
            Class[] ps = ms[i].getParameterTypes();
            if (ms[i].getName().equals(name.substring(name.lastIndexOf('.') + 1))
                    && java.lang.reflect.Modifier.isStatic(ms[i].getModifiers())
                    && ps[ps.length - 1] == Object[].class
                    && (ps.length == 1 || (action && ps.length == 2 && ps[0] == Gui.class))) {
                return ms[i];
            }
        }
        throw new InconsistentException("actions.cfg: " + name + " is no static method of (Object[])"
                + (action ? " or (Gui, Object[])" : ""));
    }

    /**
     * Shows the main window, making it from <code>actions.cfg</code> (in
     * <code>$HOME/.automed</code> or on the class path) the first time.
     */
    public static Gui openMainWindow() {
        // After close the frame is only disposed, so it is shown again with its windows rather
        // than made anew.
        if (gui != null && gui.getFrame() != null) {
            gui.getFrame().setVisible(true);
        } else {
            try {
                gui = new Gui(Util.getAutoMedFile("actions.cfg", Gui.class.getName()));
            } catch (IOException e) {
                throw new InconsistentException("Failed to read Gui actions.cfg", e);
            }
            gui.initialiseGui();
        }
        return gui;
    }

    public JFrame getFrame() {
        return frame;
    }

    /** Puts the desktop in a frame with the File and Tools menus, and shows it. */
    public void initialiseGui() {
        frame = new JFrame("AutoMed Editor: " + STR.getIDString());
        frame.getContentPane().add(this, BorderLayout.CENTER);
        // The listener below also runs close, which ends the program when the editor stands alone.
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        menuBar = new JMenuBar();
        frame.setJMenuBar(menuBar);
        fileMenu = new JMenu("File");
        fileMenu.setMnemonic(KeyEvent.VK_F);
        menuBar.add(fileMenu);
        importMenuItem = menuItem(fileMenu, "Import", KeyEvent.VK_1, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                importFile();
            }
        });
        exitMenuItem = menuItem(fileMenu, "Exit", KeyEvent.VK_2, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        toolMenu = new JMenu("Tools");
        toolMenu.setMnemonic(KeyEvent.VK_T);
        menuBar.add(toolMenu);
        neMenuItem = menuItem(toolMenu, "Network Editor", KeyEvent.VK_3, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ep.createEditor(null, true);
            }
        });
        menuItem(toolMenu, "Wrap Data Source", KeyEvent.VK_4, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new WrapperTool(Gui.this);
            }
        });
        // The P2P items are not made here, so protect finds them null and skips them.
        protect();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Nine tenths of the screen, centred: on 1920 by 1080 the frame is 1728 by 972 at (96,
        // 54).
        frame.setBounds(screen.width / 20, screen.height / 20, screen.width * 9 / 10, screen.height * 9 / 10);
        frame.setVisible(true);
    }

    private static JMenuItem menuItem(JMenu menu, String text, int altKey, ActionListener l) {
        JMenuItem item = new JMenuItem(text);
        // Accelerators are Alt with a digit, Alt+1 to Alt+4.
        item.setAccelerator(KeyStroke.getKeyStroke(altKey, ActionEvent.ALT_MASK));
        item.addActionListener(l);
        menu.add(item);
        return item;
    }

    /** Enables the P2P menu's items only in a peer application. */
    public void protect() {
        JMenuItem[] p2p = {p2pLoginMenuItem, p2pDirectoryMenuItem, p2pCloseMenuItem};
        for (int i = 0; i < p2p.length; i++) {
            if (p2p[i] != null) {
                p2p[i].setEnabled(peerApp != null);
            }
        }
    }

    /** @param standAlone whether closing the editor ends the program */
    public void setStandAlone(boolean standAlone) {
        this.standAlone = standAlone;
    }

    /** Closes the main window, and ends the program if the editor stands alone. */
    public void close() {
        if (frame != null) {
            frame.dispose();
        }
        if (standAlone) {
            System.exit(0);
        }
    }

    /**
     * Reads the schemas of a file that {@link Schema#write} wrote, alone or among other parts
     * separated by form feeds, into new schemas of the names they were written under. Other parts,
     * such as pathways, are not read back.
     */
    public void importFile() {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        List imported = new ArrayList();
        List skipped = new ArrayList();
        try {
            // Parts are split at form feeds; split drops trailing empty parts.
            String[] parts = new String(Files.readAllBytes(chooser.getSelectedFile().toPath()), StandardCharsets.UTF_8)
                    .split("\f");
            for (int i = 0; i < parts.length; i++) {
                // The header is the first line of the trimmed part, split at tabs: "schema", then
                // the name to read the schema under.
                String[] head = parts[i].trim().split("\n")[0].split("\t");
                if (head[0].equals("schema") && head.length > 1) {
                    // The whole part, header line included, is given to Schema.read.
                    Schema.read(new ByteArrayInputStream(parts[i].getBytes(StandardCharsets.UTF_8)), head[1]);
                    imported.add(head[1]);
                } else if (head[0].length() > 0) {
                    skipped.add(head[0]);
                }
            }
        } catch (IOException | AutoMedException e) {
            // Schemas read before a failure stay in the repository; the message lists them, and
            // the root window is not redrawn.
            GUITool.reportException("Import failed after " + imported, e);
            return;
        }
        // The root window is redrawn in place to show the networks of the new schemas.
        ep.createEditor(null, true);
        JOptionPane.showMessageDialog(frame, "Schemas imported: " + imported
                + (skipped.isEmpty() ? "" : "\nParts not read: " + skipped));
    }

    /** Opens a new window on the objects of schema <i>s</i>. */
    public void createEditorFrame(Schema s) {
        ep.createEditor(s, false);
    }

    /** @return the drawable of the object in the last window that shows it, or null */
    public Drawable getDrawable(Object o) {
        return (Drawable) drawables.get(o);
    }

    /** Repaints all windows. */
    public void refresh() {
        JInternalFrame[] fs = getAllFrames();
        for (int i = 0; i < fs.length; i++) {
            // A window whose diagram was never built has no panel.
            if (fs[i] instanceof EditorFrame && ((EditorFrame) fs[i]).panel != null) {
                ((EditorFrame) fs[i]).panel.refresh();
            }
        }
    }

    /**
     * @param o an object, or its drawable vertex
     * @return whether it is a schema retracted while shown, which windows leave out
     */
    public boolean isHidden(Object o) {
        // A vertex stands for its object, and it is the object that is hidden.
        if (o instanceof DrawVertex) {
            o = ((DrawVertex) o).getPositionable();
        }
        return o != null && hidden.contains(o);
    }

    /**
     * The user action that retracts the selected schemas, and those derived from them; the
     * windows leave them out from then on.
     *
     * @throws InconsistentException if an object of another schema refers to an object of theirs
     */
    public static UserActionResult applyRetract(Object[] selection) {
        for (int i = 0; i < selection.length; i++) {
            if (selection[i] instanceof Schema) {
                try {
                    ((Schema) selection[i]).retract();
                } catch (IntegrityException e) {
                    // The first failure stops the loop: schemas retracted before it stay
                    // retracted, and the windows are not updated.
                    throw new InconsistentException("Cannot retract " + selection[i] + ": " + e.getMessage(), e);
                }
            }
        }
        if (gui != null) {
            gui.hideRetracted();
        }
        // A null result opens no windows.
        return null;
    }

    /**
     * The user action that opens a window on the schemas of the selected networks together, in
     * which schemas of different networks can be selected at once (to match them, for example).
     */
    public static UserActionResult openNetworks(Gui g, Object[] args) {
        List schemas = new ArrayList();
        // args[0] is the window's target, null in the root window, so the networks start at 1.
        // Each must be a network of the last network view or one made here; for any other object
        // get gives null and addAll throws.
        for (int i = 1; i < args.length; i++) {
            schemas.addAll((List) g.networkSchemas.get(args[i]));
        }
        // The combined network is named by the list of the selected networks, as "[A, B]".
        Network n = new Network(Arrays.asList(args).subList(1, args.length).toString());
        // Registered so that schemaElements finds its schemas.
        g.networkSchemas.put(n, schemas);
        g.ep.createEditor(n, false);
        return null;
    }

    /**
     * Hides the schemas shown that are no longer in the repository, unselects them, and closes
     * their windows.
     */
    private void hideRetracted() {
        JInternalFrame[] fs = getAllFrames();
        for (int i = 0; i < fs.length; i++) {
            if (fs[i] instanceof EditorFrame) {
                for (Iterator it = ((EditorFrame) fs[i]).shown.iterator(); it.hasNext();) {
                    Object o = it.next();
                    // A schema is hidden once no schema of its name exists; hidden only grows.
                    if (o instanceof Schema && !Schema.exists(((Schema) o).getName())) {
                        hidden.add(o);
                    }
                }
                ((EditorFrame) fs[i]).selected.removeAll(hidden);
                // A window that draws a retracted schema is closed, not just cleared.
                if (hidden.contains(((EditorFrame) fs[i]).target)) {
                    fs[i].dispose();
                }
            }
        }
        refresh();
    }

    /** @return the networks of schemas that transformations join, each with its schemas, by first sid */
    private Map findNetworks() {
        Map of = new TreeMap();
        int[] sids = Schema.getSchemaIDs();
        for (int i = 0; i < sids.length; i++) {
            of.put(Integer.valueOf(sids[i]), Integer.valueOf(sids[i]));
        }
        Object[][] ts = Transformation.getTransformations();
        for (int i = 0; i < ts.length; i++) {
            // Entries 3 and 4 of a transformation are the sids of the two schemas it joins. Each
            // must be among the sids read above, or root finds no entry.
            Object a = root(of, ts[i][3]), b = root(of, ts[i][4]);
            // Union by sid: the larger root is linked under the smaller, so every root is the
            // lowest sid of its group and each link points to a smaller sid. With sids 1 to 4 and
            // transformations (3,2), (4,1), (2,4), all four end under root 1. When both ends
            // already share a root, a equals b and the put changes nothing.
            if (((Integer) a).intValue() < ((Integer) b).intValue()) {
                of.put(b, a);
            } else {
                of.put(a, b);
            }
        }
        // TreeMaps keep the groups in order of their lowest sid and each group's schemas in sid
        // order, so a group's first schema has its lowest sid.
        Map groups = new TreeMap();
        for (Iterator it = of.keySet().iterator(); it.hasNext();) {
            Object sid = it.next();
            Object r = root(of, sid);
            if (!groups.containsKey(r)) {
                groups.put(r, new ArrayList());
            }
            ((List) groups.get(r)).add(Schema.getKnownSchema(((Integer) sid).intValue()));
        }
        return groups;
    }

    private static Object root(Map of, Object sid) {
        // This ends because each link points to a smaller sid. Paths are not shortened, so a
        // lookup walks the whole chain.
        while (!of.get(sid).equals(sid)) {
            sid = of.get(sid);
        }
        return sid;
    }

    /**
     * Puts each vertex that stands at the origin, or on one placed before it, at the first free
     * place of a grid.
     */
    private static void place(List ps) {
        List placed = new ArrayList();
        int slot = 0;
        for (Iterator it = ps.iterator(); it.hasNext();) {
            Positionable p = (Positionable) it.next();
            Point at = p.getAbsolutePosition();
            // && binds tighter than ||. A vertex at the origin always moves; any other moves only
            // if it lies within 100 across and 40 down of one placed before it.
            while (at.x == 0 && at.y == 0 || collides(at, placed)) {
                // Five columns 170 apart from x 90, and rows 100 apart from y 50: slot 7 gives
                // (430, 150). Grid places never collide with each other, so the loop stops once it
                // passes the places already taken. slot only grows, so no slot is given out twice.
                at = new Point(90 + 170 * (slot % 5), 50 + 100 * (slot / 5));
                slot++;
            }
            // A vertex that already stands apart keeps its saved place and is not set again.
            if (!at.equals(p.getAbsolutePosition())) {
                p.setAbsolutePosition(at.x, at.y);
            }
            placed.add(at);
        }
    }

    private static boolean collides(Point at, List placed) {
        for (Iterator it = placed.iterator(); it.hasNext();) {
            Point q = (Point) it.next();
            if (Math.abs(q.x - at.x) < 100 && Math.abs(q.y - at.y) < 40) {
                return true;
            }
        }
        return false;
    }

    /**
     * A window of the desktop with one diagram: the networks (no target), the schemas of a
     * network and the transformations between them, or the objects of a schema.
     */
    public class EditorFrame extends JInternalFrame {

        /** The selected objects, in the order they were selected. */
        public List selected = new ArrayList();
        /** Whether the selection is a path. */
        public boolean[] pathSel = {false};

        public JPopupMenu networkMenu = new JPopupMenu(), schemaMenu = new JPopupMenu(),
                schemaObjectMenu = new JPopupMenu(), rootMenu = new JPopupMenu();
        public List networkActions = new ArrayList(), schemaActions = new ArrayList(),
                schemaObjectActions = new ArrayList(), rootActions = new ArrayList();

        /** The network or schema drawn, null for the networks. */
        public Positionable target;

        private EditorPanel panel;
        private String title = "";
        /** The objects drawn as vertices. */
        private List shown = new ArrayList();

        EditorFrame() {
            super("", true, true, true, true);
            // Same order as KINDS, so each kind's actions go to its own menu and list.
            JPopupMenu[] menus = {rootMenu, networkMenu, schemaMenu, schemaObjectMenu};
            List[] lists = {rootActions, networkActions, schemaActions, schemaObjectActions};
            for (int i = 0; i < KINDS.length; i++) {
                for (Iterator it = ((List) actionDefinitions.get(KINDS[i])).iterator(); it.hasNext();) {
                    Object[] d = (Object[]) it.next();
                    // Each window gets its own actions, bound to it.
                    UserActionClass u = new UserActionClass((String) d[0], (Method) d[1], (Method) d[2],
                            ((Integer) d[3]).intValue(), this);
                    lists[i].add(u);
                    menus[i].add(u.action);
                }
            }
            setSize(640, 420);
        }

        /** Adds <i>subTitle</i>, such as "[partial]", to the window's title; null for none. */
        public void setSubTitle(String subTitle) {
            String t = subTitle == null ? title : title + " " + subTitle;
            // The title is set only when it changes.
            if (!t.equals(getTitle())) {
                setTitle(t);
            }
        }

        /**
         * Shows the diagram of <i>p</i>: of the networks if it is null, else of a network or a
         * schema; a schema object has none.
         *
         * @param sameFrame whether to show it in this window rather than a new one
         */
        public void createEditor(Positionable p, boolean sameFrame) {
            if (p instanceof SchemaObject) {
                return;
            }
            if (!sameFrame) {
                EditorFrame f = new EditorFrame();
                // New windows cascade 30 apart and start over after ten: with 13 windows open, the
                // next goes to (90, 90).
                int n = getAllFrames().length;
                f.setLocation(30 * (n % 10), 30 * (n % 10));
                // The new window builds its own diagram.
                f.createEditor(p, true);
                return;
            }
            target = p;
            // The old selection belonged to the diagram being replaced.
            selected.clear();
            pathSel[0] = false;
            // The panel is made before the elements, because the drawables built for schema
            // objects are given it.
            panel = new EditorPanel(Gui.this, this);
            // Any target other than null or a Network is taken to be a Schema.
            Map elems = p == null ? networkElements() : p instanceof Network ? schemaElements((Network) p)
                    : objectElements((Schema) p);
            shown.clear();
            for (Iterator it = elems.keySet().iterator(); it.hasNext();) {
                Object o = it.next();
                // Arcs are keyed by arrays, so only vertices count as shown and can be hidden.
                if (o instanceof Positionable) {
                    shown.add(o);
                }
            }
            panel.setElements(elems);
            title = p == null ? "Networks" : (p instanceof Network ? "Network " : "Schema ") + p;
            setTitle(title);
            getContentPane().removeAll();
            getContentPane().add(new JScrollPane(panel), BorderLayout.CENTER);
            // Added to the desktop only the first time it is shown.
            if (getParent() == null) {
                Gui.this.add(this);
            }
            setVisible(true);
            try {
                setSelected(true);
            } catch (PropertyVetoException e) {
                // the window stays as it is
            }
            revalidate();
            repaint();
        }

        /** @return the networks, each drawn by the panel */
        private Map networkElements() {
            Map found = findNetworks();
            Map elems = new LinkedHashMap();
            List ps = new ArrayList();
            // Cleared on every network view, so a network from an earlier view, or one
            // openNetworks made, no longer has its schemas here.
            networkSchemas.clear();
            for (Iterator it = found.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                List schemas = (List) e.getValue();
                // A fresh Network is made each time; the old one only lends its place, so a
                // network keeps its position while its lowest sid stays the same.
                Network old = (Network) networks.get(e.getKey());
                // Named after its first schema, with the count when there are more, such as "S (3
                // schemas)".
                Network n = new Network(schemas.get(0) + (schemas.size() > 1 ? " (" + schemas.size() + " schemas)" : ""));
                if (old != null) {
                    n.setAbsolutePosition(old.getXPos(), old.getYPos());
                }
                networks.put(e.getKey(), n);
                networkSchemas.put(n, schemas);
                elems.put(n, null);
                ps.add(n);
            }
            place(ps);
            return elems;
        }

        /** @return the schemas of a network, and its transformations, each drawn by the panel */
        private Map schemaElements(Network n) {
            List schemas = (List) networkSchemas.get(n);
            Map elems = new LinkedHashMap();
            for (Iterator it = schemas.iterator(); it.hasNext();) {
                elems.put(it.next(), null);
            }
            Object[][] ts = Transformation.getTransformations();
            for (int i = 0; i < ts.length; i++) {
                Schema from = Schema.getKnownSchema(((Integer) ts[i][3]).intValue());
                if (schemas.contains(from)) {
                    // findNetworks puts both ends of a transformation in one network, so only the
                    // from end is tested. Each arc gets a fresh array key, so two transformations
                    // between the same schemas give two arcs.
                    elems.put(new Positionable[] {from, Schema.getKnownSchema(((Integer) ts[i][4]).intValue())}, null);
                }
            }
            place(schemas);
            return elems;
        }

        /**
         * @return the objects of a schema with their drawables, by construct class: a box for a
         *         nodal object; a small circle against its owner for a link-nodal one, a diamond for
         *         a link and a dashed box for a constraint, each with one arc to the objects it
         *         refers to
         */
        private Map objectElements(Schema s) {
            SchemaObject[] objs = s.getSchemaObjects();
            List free = new ArrayList();
            for (int i = 0; i < objs.length; i++) {
                if (objs[i].getReferencedSchemaObjects().length == 0) {
                    free.add(objs[i]);
                }
            }
            // Objects that refer to nothing are placed first, because the default places of the
            // others are worked out from the places of the objects they refer to.
            place(free);
            Map elems = new LinkedHashMap();
            Map owned = new HashMap();
            for (int i = 0; i < objs.length; i++) {
                SchemaObject so = objs[i];
                SchemaObject[] refs = so.getReferencedSchemaObjects();
                Positionable[] ends = new Positionable[refs.length + 1];
                ends[0] = so;
                System.arraycopy(refs, 0, ends, 1, refs.length);
                // An object with no construct, or one that refers to nothing, is drawn as a nodal
                // box whatever its construct class.
                int cc = so.getConstruct() == null || refs.length == 0 ? 1 : so.getConstruct().getConstructClass();
                if (cc == 2) {
                    // k counts the link-nodal objects already drawn for this owner. They sit three
                    // to a row under it, at x offsets -40, 0 and 40 and y offsets 35, 57, 79 and
                    // on, so the fifth (k = 4) goes to (owner x, owner y + 57).
                    int k = owned.containsKey(refs[0]) ? ((Integer) owned.get(refs[0])).intValue() : 0;
                    owned.put(refs[0], Integer.valueOf(k + 1));
                    // Only an object still at the origin is moved; a saved place is kept.
                    if (so.getXPos() == 0 && so.getYPos() == 0) {
                        Point at = refs[0].getAbsolutePosition();
                        so.setAbsolutePosition(at.x - 40 + 40 * (k % 3), at.y + 35 + 22 * (k / 3));
                    }
                    elems.put(so, new DefaultDrawLinkNodalVertex(panel, so, new Positionable[] {refs[0]}));
                    elems.put(new Positionable[] {refs[0], so},
                            new DefaultDrawLinkNodalArc(panel, so, new Positionable[] {refs[0], so}));
                } else if (cc == 3 || cc == 4) {
                    if (so.getXPos() == 0 && so.getYPos() == 0) {
                        Point at = new Point();
                        for (int j = 0; j < refs.length; j++) {
                            // Centroid of the referred objects, each coordinate divided before
                            // adding, in integer arithmetic: refs at (100, 50) and (301, 150) give
                            // (200, 100). A constraint goes 40 lower than a link would.
                            at.translate(refs[j].getAbsolutePosition().x / refs.length,
                                    refs[j].getAbsolutePosition().y / refs.length);
                        }
                        so.setAbsolutePosition(at.x, at.y + (cc == 4 ? 40 : 0));
                    }
                    elems.put(so, cc == 3 ? (Object) new DefaultDrawLinkVertex(panel, so, refs)
                            : new DefaultDrawConstraintVertex(panel, so, refs));
                    // The arc's key starts with the object itself, followed by the objects it
                    // refers to.
                    elems.put(ends, cc == 3 ? (Object) new DefaultDrawLinkArc(panel, so, ends)
                            : new DefaultDrawConstraintArc(panel, so, ends));
                } else {
                    elems.put(so, new DrawVertex(panel, so));
                }
                // The latest window to draw an object replaces its drawable here.
                drawables.put(so, elems.get(so));
            }
            return elems;
        }

        /**
         * Runs a user action on the selection, and opens the schemas it gives back; a failure is
         * shown in a window.
         */
        void perform(Method method) {
            Object[] selection = selected.toArray();
            try {
                Object result;
                // A two-parameter action gets this Gui, and the selection behind the window's
                // target, which is null in the root window.
                if (method.getParameterTypes().length == 2) {
                    Object[] args = new Object[selection.length + 1];
                    args[0] = target;
                    System.arraycopy(selection, 0, args, 1, selection.length);
                    result = method.invoke(null, new Object[] {Gui.this, args});
                } else {
                    result = method.invoke(null, new Object[] {selection});
                }
                // A null result opens no windows; each schema given back gets a window of its own.
                Schema[] made = result == null ? new Schema[0] : ((UserActionResult) result).getSchemas();
                for (int i = 0; i < made.length; i++) {
                    createEditorFrame(made[i]);
                }
            } catch (InvocationTargetException e) {
                Throwable t = e.getTargetException();
                // An Error thrown by the action is reported through its InvocationTargetException.
                GUITool.reportException(method.getName() + " failed", t instanceof Exception ? (Exception) t : e);
            } catch (IllegalAccessException e) {
                GUITool.reportException(method.getName() + " failed", e);
            }
            // Windows are repainted whether or not the action failed.
            refresh();
        }
    }
}
