package uk.ac.ic.doc.automed.reps;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.ac.ic.doc.automed.InconsistentException;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.MDR;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.STR;
import uk.ac.ic.doc.automed.editor.Positionable;

/**
 * One object of a schema: an instance of a {@link Construct} with its scheme, the strings and
 * references to other schema objects that its construct's schemes ask for, one element per
 * construct scheme (the last construct scheme takes the elements beyond, if it takes more than
 * one). An object is stored once, with the schema it was made in, and is an object of every
 * schema derived from that one until a transformation removes it; there is one SchemaObject per
 * stored object.
 * <p>
 * An object is named by its scheme: <code>&lt;&lt;transact,clerk_id&gt;&gt;</code> holds the
 * elements of the key construct schemes, <code>&lt;&lt;transact,clerk_id,null&gt;&gt;</code>
 * all of them. Inside another name, an object whose name has one element is written as that
 * element, any other in brackets.
 * <p>
 * Methods that cannot report a repository failure in their throws clause report it as
 * {@link InconsistentException}.
 */
public class SchemaObject implements PersistentObject, Positionable {

    /** The objects read or made so far, by obid. */
    private static final Map objects = new HashMap();

    private final int obid;

    /** The schema the object was made in; 0 for a string element's object. */
    private final int sid;

    private final int cid;

    private final String value;

    private final int type;

    /** The scheme: Strings and SchemaObjects. */
    private final Object[] definition;

    private Scheme[] schemeObjects;

    private Construct construct;

    private int xPos, yPos;

    private Color[] colors;

    private SchemaObject(int obid, int sid, int cid, String value, int type, Object[] definition) {
        this.obid = obid;
        this.sid = sid;
        this.cid = cid;
        this.value = value;
        this.type = type;
        this.definition = definition;
    }

    /** The object standing for the string element <code>value</code> of a scheme. */
    SchemaObject(String value) {
        this(0, 0, 0, value, 0, new Object[] {value});
    }

    /** @return the stored object <code>obid</code>, read from the STR if not read yet */
    static synchronized SchemaObject getSchemaObject(int obid) throws NotFoundException {
        SchemaObject so = (SchemaObject) objects.get(new Integer(obid));
        if (so == null) {
            Object[] scheme = STR.getScheme(obid);
            for (int i = 0; i < scheme.length; i++) {
                if (scheme[i] instanceof Integer) {
                    // Referenced objects are read first and through the cache, so each obid maps
                    // to one instance. appearsInSchemeOf compares by identity and relies on this.
                    scheme[i] = getSchemaObject(((Integer) scheme[i]).intValue());
                }
            }
            // Only a fully built object enters the cache, after all the objects its scheme refers
            // to.
            so = new SchemaObject(obid, STR.getSchemaObjectSID(obid), STR.getSchemaObjectCID(obid),
                    STR.getSchemaObjectValue(obid), STR.getSchemaObjectType(obid), scheme);
            objects.put(new Integer(obid), so);
        }
        return so;
    }

    /**
     * Stores a new object of construct <code>c</code> in schema <code>sid</code>.
     *
     * @param scheme Strings and SchemaObjects, as <code>c</code>'s schemes ask for
     * @param type the tid of its type, 0 for none
     * @throws TypeMismatchException if the scheme does not fit the construct
     */
    static synchronized SchemaObject create(int sid, Construct c, Object[] scheme, int type)
            throws NotFoundException, IntegrityException, TypeMismatchException {
        // The check and the stored scheme use a copy, so the caller changing its array afterwards
        // alters neither.
        Object[] definition = (Object[]) scheme.clone();
        checkScheme(c, definition);
        String value = null;
        // The object's value is its first String element, or null if the scheme holds only
        // references.
        for (int i = 0; i < definition.length && value == null; i++) {
            if (definition[i] instanceof String) {
                value = (String) definition[i];
            }
        }
        // The obid is needed by every later STR call, so the object row must exist before its type
        // and scheme rows.
        int obid = STR.createSchemaObject(sid, c.getCID(), value);
        if (type != 0) {
            STR.setSchemaObjectType(obid, type);
        }
        for (int i = 0; i < definition.length; i++) {
            if (definition[i] instanceof SchemaObject) {
                // Scheme positions are stored counting from 1.
                STR.createScheme(obid, i + 1, ((SchemaObject) definition[i]).obid);
            } else {
                STR.createSchemeValue(obid, i + 1, (String) definition[i]);
            }
        }
        SchemaObject so = new SchemaObject(obid, sid, c.getCID(), value, type, definition);
        so.construct = c;
        objects.put(new Integer(obid), so);
        return so;
    }

    /**
     * Checks that each element is a SchemaObject where its construct scheme refers to an object
     * (type 2) and a String elsewhere, and that there are as many as the construct schemes take.
     */
    static void checkScheme(Construct c, Object[] scheme) throws TypeMismatchException {
        ConstructScheme[] slots = c.getScheme();
        if (slots.length == 0) {
            return;
        }
        ConstructScheme last = slots[slots.length - 1];
        // With three construct schemes whose last has lower bound 0, least is 2, since the last
        // may be left out; otherwise every construct scheme needs an element.
        int least = slots.length - (last.getLower() == 0 ? 1 : 0);
        // An upper bound below the lower bound means the last construct scheme takes any number.
        // Otherwise, with three construct schemes and a last upper bound of 2, most is 3 - 1 + 2 =
        // 4.
        int most = last.getUpper() < last.getLower() ? Integer.MAX_VALUE : slots.length - 1 + last.getUpper();
        if (scheme.length < least || scheme.length > most) {
            throw new TypeMismatchException("A " + c.getName() + " takes " + least
                    + (most == least ? "" : most == Integer.MAX_VALUE ? " or more" : " to " + most)
                    + " scheme elements, not " + scheme.length + ": " + getSchemeNamesString(scheme));
        }
        for (int i = 0; i < scheme.length; i++) {
            boolean reference = slot(slots, i).getSchemeType() == Construct.REFERENCE_SCHEME;
            if (reference ? !(scheme[i] instanceof SchemaObject) : !(scheme[i] instanceof String)) {
                throw new TypeMismatchException("Scheme element " + (i + 1) + " of a " + c.getName() + " must be "
                        + (reference ? "a schema object" : "a string") + ", not " + scheme[i]);
            }
        }
    }

    /** @return the name an object of construct <code>c</code> and that scheme would have */
    public static String nameOf(Construct c, Object[] scheme) {
        // Obid -1 marks a throwaway object used only to build the name; it is never stored or
        // cached.
        SchemaObject so = new SchemaObject(-1, 0, c.getCID(), null, 0, scheme);
        so.construct = c;
        return so.getSchemeNamesString();
    }

    private static ConstructScheme slot(ConstructScheme[] slots, int i) {
        // Elements beyond the last construct scheme are checked against the last one, so one index
        // works for both the fixed and the repeating part.
        return slots[Math.min(i, slots.length - 1)];
    }

    /** Forgets the objects read so far, or those of the given schemas. */
    static synchronized void forget(java.util.Set sids) {
        if (sids == null) {
            objects.clear();
            return;
        }
        for (Iterator it = objects.values().iterator(); it.hasNext();) {
            // Only objects made in one of the given schemas are dropped. A null set drops
            // everything.
            if (sids.contains(new Integer(((SchemaObject) it.next()).sid))) {
                it.remove();
            }
        }
    }

    public int getOBID() {
        return obid;
    }

    /**
     * @return the object's construct, or null for the object of a string element
     * @throws InconsistentException if the construct is no longer in the MDR
     */
    public synchronized Construct getConstruct() {
        // Cid 0 marks a string element's object, which has no construct and stays null. Others
        // look theirs up once and keep it.
        if (construct == null && cid != 0) {
            try {
                construct = Model.getConstruct(cid);
            } catch (NotFoundException e) {
                throw new InconsistentException("No construct " + cid + " for schema object " + obid, e);
            }
        }
        return construct;
    }

    /** @return the first string of the scheme: the object's own name, as a table's or a column's */
    public String getValue() {
        return value;
    }

    /**
     * @return the scheme, as one Scheme per element; the one name of a nodal object, as
     *         <code>&lt;&lt;person&gt;&gt;</code>, refers to the object itself, so that a rename pairs
     *         the objects renamed
     */
    public synchronized Scheme[] getSchemeObjects() {
        if (schemeObjects == null) {
            // An object with obid 0, as made for a string element, has no Scheme elements of its
            // own.
            schemeObjects = new Scheme[obid == 0 ? 0 : definition.length];
            for (int i = 0; i < schemeObjects.length; i++) {
                // A scheme holding one string, as <<person>>, yields a Scheme for the object
                // itself rather than the bare string.
                schemeObjects[i] = new Scheme(definition.length == 1 && definition[i] instanceof String ? this : definition[i]);
            }
        }
        // Callers get a copy, so they cannot replace entries in the cached array.
        return (Scheme[]) schemeObjects.clone();
    }

    /** @return a copy of the scheme: Strings and the SchemaObjects referred to */
    public Object[] getSchemeDefinition() {
        return (Object[]) definition.clone();
    }

    /** @return the schema objects the scheme refers to, in scheme order */
    public SchemaObject[] getReferencedSchemaObjects() {
        List refs = new ArrayList();
        for (int i = 0; i < definition.length; i++) {
            if (definition[i] instanceof SchemaObject) {
                refs.add(definition[i]);
            }
        }
        return (SchemaObject[]) refs.toArray(new SchemaObject[refs.size()]);
    }

    /** @return whether element i of the scheme is part of the object's name */
    private boolean isKey(int i) {
        Construct c = getConstruct();
        // Without construct schemes to consult, every element counts as part of the name.
        if (c == null || c.getScheme().length == 0) {
            return true;
        }
        return slot(c.getScheme(), i).isKey();
    }

    /**
     * @param full whether all elements are given, or those of the name only
     * @return the elements, in order: a String for a string of the name; a String in a one-element
     *         array for any other string; the names of an object referred to, as an array
     */
    public Object[] getSchemeNames(boolean full) {
        List names = new ArrayList();
        for (int i = 0; i < definition.length; i++) {
            boolean key = isKey(i);
            if (definition[i] instanceof SchemaObject) {
                if (full || key) {
                    names.add(((SchemaObject) definition[i]).getSchemeNames(full));
                }
            } else if (key) {
                // A key string is added bare. A non-key string is wrapped in a one-element array,
                // so callers can tell the two apart.
                names.add(definition[i]);
            } else if (full) {
                names.add(new Object[] {definition[i]});
            }
        }
        return names.toArray();
    }

    /** @return all the elements, as {@link #getSchemeNames(boolean)} gives them */
    public Object[] getSchemeNames() {
        return getSchemeNames(true);
    }

    /**
     * @param full whether the text holds all elements, <code>&lt;&lt;transact,clerk_id,null&gt;&gt;</code>,
     *            or those of the name only, <code>&lt;&lt;transact,clerk_id&gt;&gt;</code>
     */
    public String getSchemeNamesString(boolean full) {
        return "<<" + elements(full) + ">>";
    }

    /** @return the object's name, <code>&lt;&lt;transact,clerk_id&gt;&gt;</code> */
    public String getSchemeNamesString() {
        return getSchemeNamesString(false);
    }

    /** @return the text of a scheme given as Strings and SchemaObjects, all its elements in brackets */
    public static String getSchemeNamesString(Object[] scheme) {
        StringBuffer s = new StringBuffer("<<");
        for (int i = 0; i < scheme.length; i++) {
            // Referenced objects show only their name elements here, whatever the rest of the
            // scheme holds.
            s.append(i > 0 ? "," : "").append(scheme[i] instanceof SchemaObject
                    ? ((SchemaObject) scheme[i]).inner(false) : String.valueOf(scheme[i]));
        }
        return s.append(">>").toString();
    }

    private String elements(boolean full) {
        StringBuffer s = new StringBuffer();
        // n counts the elements written, so commas go only between those included when non-key
        // elements are skipped.
        for (int i = 0, n = 0; i < definition.length; i++) {
            if (full || isKey(i)) {
                s.append(n++ > 0 ? "," : "").append(definition[i] instanceof SchemaObject
                        ? ((SchemaObject) definition[i]).inner(full) : definition[i]);
            }
        }
        return s.toString();
    }

    /** @return how the object is written inside another's name: bare if its name has one element */
    private String inner(boolean full) {
        int n = 0;
        int last = -1;
        for (int i = 0; i < definition.length; i++) {
            if (full || isKey(i)) {
                n++;
                last = i;
            }
        }
        // An object named by one string, <<transact>>, is written as transact. A one-element name
        // that is a reference, or any longer name, keeps its brackets.
        if (n == 1 && definition[last] instanceof String) {
            return (String) definition[last];
        }
        return getSchemeNamesString(full);
    }

    /** @return how the object is written inside another's name, <code>transact</code> */
    public String getLabel() {
        return inner(false);
    }

    /** @return the name prefixed by the schema the object was made in, <code>er_ct:&lt;&lt;transact&gt;&gt;</code> */
    public String getSchemeString() {
        try {
            return getSchemeString(Schema.getSchema(sid));
        } catch (NotFoundException e) {
            throw new InconsistentException(e.getMessage(), e);
        }
    }

    /** @return the name prefixed by the given schema's, <code>er_ct:&lt;&lt;transact&gt;&gt;</code> */
    public String getSchemeString(Schema s) {
        return s.getName() + ":" + getSchemeNamesString();
    }

    /** @return the tid of the object's type in its model's type hierarchy, 0 if it has none */
    public int getSchemaObjectType() {
        return type;
    }

    /**
     * @throws NotFoundException if the object has no type
     */
    public String getSchemaObjectTypeName() throws NotFoundException {
        if (type == 0) {
            throw new NotFoundException("Schema object " + this + " has no type");
        }
        return MDR.getTypeName(type);
    }

    /** @return the stored objects, of any schema, whose scheme refers to this one */
    public SchemaObject[] getDependentSchemaObjects() {
        return getDependentSchemaObjects(null);
    }

    /** @return the stored objects of construct <code>c</code>, of any schema, whose scheme refers to this one */
    public SchemaObject[] getDependentSchemaObjects(Construct c) {
        try {
            int[] obids = STR.getSchemeOBIDList(obid);
            List deps = new ArrayList();
            for (int i = 0; i < obids.length; i++) {
                SchemaObject so = getSchemaObject(obids[i]);
                // With c null, every dependent is kept.
                if (c == null || so.getConstruct() == c) {
                    deps.add(so);
                }
            }
            return (SchemaObject[]) deps.toArray(new SchemaObject[deps.size()]);
        } catch (NotFoundException e) {
            throw new InconsistentException(e.getMessage(), e);
        }
    }

    /** @return whether the scheme of <code>so</code> refers to this object */
    public boolean appearsInSchemeOf(SchemaObject so) {
        for (int i = 0; i < so.definition.length; i++) {
            // This compares by identity, which works because the cache holds one instance per
            // obid.
            if (so.definition[i] == this) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the object from the STR, and so from every schema.
     *
     * @throws IntegrityException if the scheme of another object refers to it
     */
    public void retract() throws IntegrityException {
        try {
            // The STR removal comes first: if it throws, the object stays cached and
            // Schema.changed is not called.
            STR.removeSchemaObject(obid);
        } catch (NotFoundException e) {
            throw new InconsistentException(e.getMessage(), e);
        }
        // The lock is the class because the static synchronized methods guard the cache with that
        // same lock.
        synchronized (SchemaObject.class) {
            objects.remove(new Integer(obid));
        }
        Schema.changed();
    }

    /** @return the referred object the editor places this one relative to: the first, if any */
    public Positionable getPositionedRelativeTo() {
        SchemaObject[] refs = getReferencedSchemaObjects();
        return refs.length == 0 ? null : refs[0];
    }

    public int getXPos() {
        return xPos;
    }

    public int getYPos() {
        return yPos;
    }

    public Point getAbsolutePosition() {
        // Stored positions are offsets from the first referenced object, so absolute positions add
        // up along the chain of first references.
        Positionable p = getPositionedRelativeTo();
        if (p == null) {
            return new Point(xPos, yPos);
        }
        Point base = p.getAbsolutePosition();
        return new Point(base.x + xPos, base.y + yPos);
    }

    public void setAbsolutePosition(int x, int y) {
        Positionable p = getPositionedRelativeTo();
        Point base = p == null ? new Point(0, 0) : p.getAbsolutePosition();
        // With the base at (100,50), placing the object at (130,70) stores the offset (30,20).
        // Moving the base then moves this object with it.
        xPos = x - base.x;
        yPos = y - base.y;
    }

    /** @return the colours of the object's model, where set, else black on white */
    private synchronized Color color(int part) {
        // The colours are read once and then kept; indices 0, 1 and 2 are background, foreground
        // and text.
        if (colors == null) {
            colors = new Color[] {Color.WHITE, Color.BLACK, Color.BLACK};
            String[] parts = {"background", "foreground", "text"};
            // Without a construct or a model, the defaults stay.
            for (int i = 0; i < parts.length && getConstruct() != null && construct.getModel() != null; i++) {
                try {
                    int rgb = MDR.getModelColor(construct.getModel().getMID(), parts[i]);
                    // A negative value means the model sets no colour for that part, so the
                    // default is kept.
                    if (rgb >= 0) {
                        colors[i] = new Color(rgb);
                    }
                } catch (NotFoundException e) {
                    throw new InconsistentException(e.getMessage(), e);
                }
            }
        }
        return colors[part];
    }

    public Color getBackgroundColor() {
        return color(0);
    }

    public Color getForegroundColor() {
        return color(1);
    }

    public Color getTextColor() {
        return color(2);
    }

    public Object getRepObject() {
        return this;
    }

    public PersistentKey getKey() {
        return new PersistentKey(obid, SchemaObject.class);
    }

    /**
     * @return construct (its name), model (its model's name), value, type_name (the type name, or
     *         "null") and schemeObjects (a List of the Strings and SchemaObjects of the scheme), as
     *         the peers' ObjectBuilder reads them
     */
    public Map getPersistentAttributes() {
        Map attributes = new HashMap();
        // This assumes the object has a construct with a model; a string element's object has
        // neither.
        attributes.put("construct", getConstruct().getName());
        attributes.put("model", getConstruct().getModel().getName());
        attributes.put("value", value);
        try {
            // An object without a type is written as the string "null", not a null value.
            attributes.put("type_name", type == 0 ? "null" : getSchemaObjectTypeName());
        } catch (NotFoundException e) {
            throw new InconsistentException(e.getMessage(), e);
        }
        List scheme = new ArrayList();
        for (int i = 0; i < definition.length; i++) {
            scheme.add(definition[i]);
        }
        attributes.put("schemeObjects", scheme);
        return attributes;
    }

    /** @return the object's name, <code>&lt;&lt;transact,clerk_id&gt;&gt;</code>, as IQL writes it */
    public String toString() {
        return getSchemeNamesString();
    }
}
