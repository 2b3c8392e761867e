package uk.ac.ic.doc.automed.reps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.MDR;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.util.db.DBRecord;
import uk.ac.ic.doc.automed.util.db.DBResultSet;

/**
 * A construct of a {@link Model}, as defined in the MDR: its class, its ordered schemes (what
 * the scheme of each of its schema objects holds) and its named constraints.
 */
public class Construct implements PersistentObject {

    /** Scheme types: a node name, a reference to another construct's object, an edge name, a constraint name. */
    static final int NODE_NAME_SCHEME = 1, REFERENCE_SCHEME = 2, EDGE_NAME_SCHEME = 3, CONSTRAINT_SCHEME = 4;

    /** The construct of arrays, which belongs to no model and is not in the MDR. */
    public static final Construct ConstructArray = new Construct(null, 0, "array", 0, false);

    private final Model model;

    private final int cid;

    private final String name;

    private final int constructClass;

    private final boolean isRoot;

    /** The schemes, in position order. */
    private final List schemes = new ArrayList();

    /** The constraint definitions, by constraint name. */
    private final Map constraints = new HashMap();

    /**
     * The array construct is built with model null and cid 0 and is never loaded, so it has no
     * schemes or constraints.
     */
    Construct(Model model, int cid, String name, int constructClass, boolean isRoot) {
        this.model = model;
        this.cid = cid;
        this.name = name;
        this.constructClass = constructClass;
        this.isRoot = isRoot;
    }

    /** Reads this construct's schemes and constraints from the MDR. */
    void load() throws NotFoundException {
        DBResultSet rs = MDR.getConstructSchemes(cid);
        // Schemes are appended in result order, and load adds rather than replaces, so it must run
        // only once per construct.
        for (int i = 0; i < rs.size(); i++) {
            DBRecord r = rs.getRecord(i);
            // 0 stands for no referenced construct. This is the same value createConstructScheme
            // writes when argConstruct is null.
            int argCid = 0;
            try {
                argCid = r.getIntegerValue("arg_cid");
            } catch (NotFoundException e) {
                // NULL: the scheme refers to no construct
            }
            schemes.add(new ConstructScheme(cid, r.getIntegerValue("scheme_pos"), r.getIntegerValue("type"), argCid,
                    r.getIntegerValue("is_key") == 1, r.getIntegerValue("hdm_type"), r.getIntegerValue("lower_bound"),
                    r.getIntegerValue("upper_bound")));
        }
        rs = MDR.getConstructConstraints(cid);
        for (int i = 0; i < rs.size(); i++) {
            // A repeated constraint name keeps the last definition read.
            constraints.put(rs.getRecord(i).getStringValue("name"), rs.getRecord(i).getStringValue("definition"));
        }
    }

    public int getCID() {
        return cid;
    }

    public String getName() {
        return name;
    }

    /** @return the model this construct belongs to (null for {@link #ConstructArray}) */
    public Model getModel() {
        return model;
    }

    /** @return 1 nodal, 2 link-nodal, 3 link, 4 constraint, 5 a union of constructs */
    public int getConstructClass() {
        return constructClass;
    }

    /** @return the schemes, in position order */
    public ConstructScheme[] getScheme() {
        // A new array is made on each call, so changing it does not change the construct.
        return (ConstructScheme[]) schemes.toArray(new ConstructScheme[schemes.size()]);
    }

    /**
     * Appends a scheme.
     *
     * @param type the kind of scheme (2 refers to <code>argConstruct</code>)
     * @param argConstruct the construct the scheme refers to, or null
     * @param isKey whether the scheme is part of what identifies an object
     * @param lower the least number of values the scheme takes
     * @param upper the most, or less than <code>lower</code> for no limit
     */
    public ConstructScheme createConstructScheme(int type, Construct argConstruct, boolean isKey, int hdmType,
            int lower, int upper) throws NotFoundException, IntegrityException {
        int argCid = argConstruct == null ? 0 : argConstruct.getCID();
        // The MDR row is written first, and the number it returns becomes the scheme position. If
        // the write throws, nothing is appended.
        ConstructScheme cs = new ConstructScheme(cid,
                MDR.createConstructScheme(cid, type, argCid, isKey, hdmType, lower, upper), type, argCid, isKey,
                hdmType, lower, upper);
        schemes.add(cs);
        return cs;
    }

    /**
     * Node, edge and constraint name schemes take exactly one value (lower and upper are 1) and
     * have HDM type 0.
     */
    public void addNodeNameScheme(boolean isKey) throws NotFoundException, IntegrityException {
        createConstructScheme(NODE_NAME_SCHEME, null, isKey, 0, 1, 1);
    }

    public void addEdgeNameScheme(boolean isKey) throws NotFoundException, IntegrityException {
        createConstructScheme(EDGE_NAME_SCHEME, null, isKey, 0, 1, 1);
    }

    public void addConstraintScheme(boolean isKey) throws NotFoundException, IntegrityException {
        createConstructScheme(CONSTRAINT_SCHEME, null, isKey, 0, 1, 1);
    }

    /** Appends a scheme that refers to one object of construct <code>c</code>. */
    public void addReferenceScheme(Construct c, boolean isKey) throws NotFoundException, IntegrityException {
        createConstructScheme(REFERENCE_SCHEME, c, isKey, 0, 1, 1);
    }

    /**
     * Adds a named constraint to the construct <code>cid</code>, which is this one.
     */
    public void addConstructConstraint(int cid, String name, String definition)
            throws NotFoundException, IntegrityException {
        // The MDR gets the given cid, but this object's map is always updated. The two agree only
        // when cid is this construct's own.
        MDR.createConstructConstraint(cid, name, definition);
        constraints.put(name, definition);
    }

    /** @return the definition of the named constraint, or null if this construct has none of that name */
    public String getConstraintDefinition(String name) {
        return (String) constraints.get(name);
    }

    public PersistentKey getKey() {
        return new PersistentKey(cid, Construct.class);
    }

    /**
     * @return name, class, is_root, schemeObjects (a List of ConstructScheme) and
     *         constraintObjects (a List of objects with cname, name and definition)
     */
    public Map getPersistentAttributes() {
        Map attributes = new HashMap();
        attributes.put("name", name);
        // Values are stored as strings. For example, class 2 becomes "2", and isRoot becomes
        // "true" or "false".
        attributes.put("class", String.valueOf(constructClass));
        attributes.put("is_root", String.valueOf(isRoot));
        // This is a copy, so schemes added later do not change a map already handed out.
        attributes.put("schemeObjects", new ArrayList(schemes));
        List constraintObjects = new ArrayList();
        // The order follows the HashMap, not the order in which the constraints were added.
        for (Object n : constraints.keySet()) {
            constraintObjects.add(new Constraint((String) n));
        }
        attributes.put("constraintObjects", constraintObjects);
        return attributes;
    }

    /** One named constraint of this construct, as sent to another peer. */
    private class Constraint implements PersistentObject {

        private final String constraintName;

        Constraint(String constraintName) {
            this.constraintName = constraintName;
        }

        public PersistentKey getKey() {
            // The key joins cid and name, so cid 7 with constraint "pk" gives "7.pk". Names are
            // unique within a construct, so the keys are unique too.
            return new PersistentKey(cid + "." + constraintName, Constraint.class);
        }

        public Map getPersistentAttributes() {
            Map attributes = new HashMap();
            // cname is the enclosing construct's name. The definition is read from the enclosing
            // map at the time this runs.
            attributes.put("cname", name);
            attributes.put("name", constraintName);
            attributes.put("definition", constraints.get(constraintName));
            return attributes;
        }
    }
}
