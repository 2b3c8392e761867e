package uk.ac.ic.doc.automed.reps;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import uk.ac.ic.doc.automed.InconsistentException;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.STR;

/**
 * A primitive transformation stored in the STR, from one schema to another: it adds (1),
 * deletes (2), renames (3), extends (4) or contracts (5) one schema object, with the IQL query
 * that gives the object's extent from the other objects, or it joins two schemas that hold the
 * same objects (6, ident). Seen from the other schema, an add is a delete and an extend a
 * contract. There is one Transformation per stored transformation.
 * <p>
 * Methods that cannot report a repository failure in their throws clause report it as
 * {@link InconsistentException}.
 */
public class Transformation implements PersistentObject {

    /** The actions. */
    public static final int ADD = 1, DELETE = 2, RENAME = 3, EXTEND = 4, CONTRACT = 5, IDENT = 6;

    /** The actions as the STR stores them, by action. */
    private static final String[] STORED = {null, "add", "del", "ren", "ext", "con", "ident"};

    /** The actions' names, by action. */
    private static final String[] NAMES = {null, "add", "delete", "rename", "extend", "contract", "ident"};

    /** The action seen from the other schema, by action. */
    private static final int[] INVERSE = {0, DELETE, ADD, RENAME, CONTRACT, EXTEND, IDENT};

    /** The transformations read so far, by "from sid:to sid". */
    private static final Map transformations = new HashMap();

    private final int fromSid;

    private final int toSid;

    private final int action;

    private final int fromObid;

    private final int toObid;

    private final String function;

    private final String constraint;

    private Transformation(int fromSid, int toSid, int action, int fromObid, int toObid, String function,
            String constraint) {
        this.fromSid = fromSid;
        this.toSid = toSid;
        this.action = action;
        this.fromObid = fromObid;
        this.toObid = toObid;
        this.function = function;
        this.constraint = constraint;
    }

    /** @return the transformation stored from schema <code>fromSid</code> to <code>toSid</code> */
    static Transformation getTransformation(int fromSid, int toSid) throws NotFoundException {
        // Same lock as the static synchronized forget, so a lookup and a forget never interleave
        // on the cache.
        synchronized (Transformation.class) {
            // The key is ordered, e.g. "3:7", so 3:7 and 7:3 are separate entries and separate
            // lookups.
            String key = fromSid + ":" + toSid;
            Transformation t = (Transformation) transformations.get(key);
            if (t == null) {
                String stored = STR.getTranAction(fromSid, toSid);
                // Starts at 1 because index 0 of STORED is null. A null stored action matches
                // nothing, so it ends as unknown.
                int action = 1;
                while (action < STORED.length && !STORED[action].equals(stored)) {
                    action++;
                }
                // Only reached when no stored name matched, e.g. action 7 when STORED has 7
                // entries.
                if (action == STORED.length) {
                    throw new InconsistentException("Unknown action " + stored + " of the transformation from schema "
                            + fromSid + " to " + toSid);
                }
                // Every field is read from the STR once and cached. Later changes in the STR are
                // not seen until forget drops the entry.
                t = new Transformation(fromSid, toSid, action, STR.getTranFromObject(fromSid, toSid),
                        STR.getTranToObject(fromSid, toSid), STR.getTranFunction(fromSid, toSid),
                        STR.getTranConstraint(fromSid, toSid));
                transformations.put(key, t);
            }
            return t;
        }
    }

    /** Stores a transformation that <code>from</code> (if not null) and <code>to</code> (if not null) are the objects of. */
    static void store(int action, SchemaObject from, SchemaObject to, Schema fromSchema, Schema toSchema, String query,
            String constraint) throws NotFoundException, IntegrityException {
        // -1 stands for no object, and object(int) reads -1 back as null.
        STR.createTransformation(STORED[action], from == null ? -1 : from.getOBID(), to == null ? -1 : to.getOBID(),
                fromSchema.getSID(), toSchema.getSID(), query, constraint);
    }

    /** Forgets the transformations read so far, or those of the given schemas. */
    static synchronized void forget(Set sids) {
        // null means forget everything, not nothing.
        if (sids == null) {
            transformations.clear();
            return;
        }
        // Entries are removed through the iterator, so removing during the loop does not break the
        // iteration.
        for (Iterator it = transformations.values().iterator(); it.hasNext();) {
            Transformation t = (Transformation) it.next();
            // An entry is dropped if either end is among the sids, which must be Integers.
            if (sids.contains(new Integer(t.fromSid)) || sids.contains(new Integer(t.toSid))) {
                it.remove();
            }
        }
    }

    /**
     * @return the transformation between the two schemas, either way
     * @throws NotFoundException if there is none
     */
    public static Transformation getTransformation(Schema a, Schema b) throws NotFoundException {
        try {
            return getTransformation(a.getSID(), b.getSID());
        } catch (NotFoundException e) {
            // A cause marks a repository failure rather than an absent transformation, so it is
            // passed on without trying the reverse direction.
            if (e.getCause() != null) {
                throw e;
            }
            try {
                return getTransformation(b.getSID(), a.getSID());
            } catch (NotFoundException e2) {
                // Keeps the cause of the reverse lookup, so a repository failure there still
                // surfaces.
                throw new NotFoundException("No transformation between schemas " + a + " and " + b, e2.getCause());
            }
        }
    }

    /**
     * For a transformation the caller knows to be there.
     *
     * @throws InconsistentException if it is not
     */
    public static Transformation getKnownTransformation(Schema a, Schema b) {
        try {
            return getTransformation(a, b);
        } catch (NotFoundException e) {
            throw new InconsistentException(e.getMessage(), e);
        }
    }

    /** @see Schema#applyAddTransformation(Construct, Object[], String, String) */
    public static Transformation createAddTransformation(Schema s, Construct c, Object[] scheme, String query,
            String constraint) throws TypeMismatchException, IntegrityException {
        try {
            // The apply call makes the new schema. The transformation is then read back from s to
            // it, and any NotFoundException becomes an IntegrityException through integrity.
            return getTransformation(s.getSID(), s.applyAddTransformation(c, scheme, query, constraint).getSID());
        } catch (NotFoundException e) {
            throw integrity(s, e);
        }
    }

    /** @see Schema#applyExtendTransformation(Construct, Object[], String, String) */
    public static Transformation createExtendTransformation(Schema s, Construct c, Object[] scheme, String query,
            String constraint) throws TypeMismatchException, IntegrityException {
        try {
            return getTransformation(s.getSID(), s.applyExtendTransformation(c, scheme, query, constraint).getSID());
        } catch (NotFoundException e) {
            throw integrity(s, e);
        }
    }

    /**
     * @throws IntegrityException if the object is not in the schema, or another of it refers to it
     * @see Schema#applyDeleteTransformation(SchemaObject, String, String)
     */
    public static Transformation createDeleteTransformation(Schema s, SchemaObject so, String query, String constraint)
            throws TypeMismatchException, IntegrityException {
        try {
            return getTransformation(s.getSID(), s.applyDeleteTransformation(so, query, constraint).getSID());
        } catch (NotFoundException e) {
            throw integrity(s, e);
        }
    }

    /**
     * @throws IntegrityException if the object is not in the schema, or another of it refers to it
     * @see Schema#applyContractTransformation(SchemaObject, String, String)
     */
    public static Transformation createContractTransformation(Schema s, SchemaObject so, String query,
            String constraint) throws TypeMismatchException, IntegrityException {
        try {
            return getTransformation(s.getSID(), s.applyContractTransformation(so, query, constraint).getSID());
        } catch (NotFoundException e) {
            throw integrity(s, e);
        }
    }

    /**
     * @throws IntegrityException if the object is not in the schema, or it has another of the new name
     * @see Schema#applyRenameTransformation(SchemaObject, Object[])
     */
    public static Transformation createRenameTransformation(Schema s, SchemaObject so, Object[] newScheme)
            throws TypeMismatchException, IntegrityException {
        try {
            return getTransformation(s.getSID(), s.applyRenameTransformation(so, newScheme).getSID());
        } catch (NotFoundException e) {
            throw integrity(s, e);
        }
    }

    /** @return a NotFoundException of a step on schema <code>s</code> as an IntegrityException */
    private static IntegrityException integrity(Schema s, NotFoundException e) {
        // With a cause this throws InconsistentException itself. Only a plain not-found is
        // returned, and callers throw it.
        if (e.getCause() != null) {
            throw new InconsistentException(e.getMessage(), e);
        }
        IntegrityException ie = new IntegrityException(e.getMessage(), "Schema", s.getSID(), -1);
        ie.initCause(e);
        return ie;
    }

    /**
     * Joins schema <code>x</code> to schema <code>y</code>, which must hold objects of the same names.
     *
     * @param function the IQL function that combines the extents of the two schemas' objects, or null
     * @param constraint an IQL constraint, or null
     * @throws SchemasNotIdenticalException if the names differ
     * @throws IntegrityException if the two schemas are joined already
     */
    public static Transformation createIdentTransformation(Schema x, Schema y, String function, String constraint)
            throws SchemasNotIdenticalException, IntegrityException {
        // Runs before anything is stored, so schemas whose names differ leave the repository
        // unchanged.
        x.checkIdentical(y);
        try {
            // Stores -1 for both objects, so getSchemaObject gives null at either end of an ident.
            store(IDENT, null, null, x, y, function, constraint);
            // Read back from x to y, the direction just stored.
            return getTransformation(x.getSID(), y.getSID());
        } catch (NotFoundException e) {
            throw new InconsistentException(e.getMessage(), e);
        }
    }

    /**
     * @return every transformation, each as the array action, from obid, to obid, from sid (an
     *         Integer), to sid (an Integer), function, constraint
     */
    public static Object[][] getTransformations() {
        try {
            return STR.getTransformations();
        } catch (NotFoundException e) {
            throw new InconsistentException(e.getMessage(), e);
        }
    }

    /** @return the transformations whose to object is <code>obid</code>: those that add or extend by it, or rename to it */
    public static Transformation[] getTransformationsToObject(int obid) throws NotFoundException {
        int[][] sids = STR.getTranByToObject(obid);
        Transformation[] ts = new Transformation[sids.length];
        for (int i = 0; i < sids.length; i++) {
            // Each row holds the from sid and the to sid. A missing transformation throws and the
            // whole call fails.
            ts[i] = getTransformation(sids[i][0], sids[i][1]);
        }
        return ts;
    }

    /** @return the name of an action: add, delete, rename, extend, contract or ident */
    public static String getActionString(int action) {
        // action must be 1 to 6. 0 gives null, and anything else is out of bounds.
        return NAMES[action];
    }

    private static Schema schema(int sid) {
        return Schema.getKnownSchema(sid);
    }

    /** @return the from schema and the to schema */
    public Schema[] getSchemas() {
        return new Schema[] {schema(fromSid), schema(toSid)};
    }

    /** @return the schema at the other end from <code>s</code> */
    public Schema getOtherSchema(Schema s) {
        // Any schema that is not the from end counts as the to end, so a schema at neither end
        // gives the from schema.
        return schema(s.getSID() == fromSid ? toSid : fromSid);
    }

    private static SchemaObject object(int obid) {
        try {
            return obid == -1 ? null : SchemaObject.getSchemaObject(obid);
        } catch (NotFoundException e) {
            throw new InconsistentException(e.getMessage(), e);
        }
    }

    /**
     * @return the object the transformation concerns in schema <code>s</code>, one of its ends:
     *         null for the schema without it (as the from schema of an add) and for an ident
     * @throws NotFoundException if <code>s</code> is not one of its ends
     */
    public SchemaObject getSchemaObject(Schema s) throws NotFoundException {
        if (s.getSID() != fromSid && s.getSID() != toSid) {
            throw new NotFoundException("Schema " + s + " is not an end of " + this);
        }
        // A schema checked above to be an end. When both sids are equal, the from object is
        // returned.
        return object(s.getSID() == fromSid ? fromObid : toObid);
    }

    /** @return the object in the from schema and the object in the to schema, each null if there is none */
    public SchemaObject[] getReferencedSchemaObjects() {
        return new SchemaObject[] {object(fromObid), object(toObid)};
    }

    /** @return the action seen from schema <code>s</code>, one of the ends */
    public int getActionFrom(Schema s) {
        // For example, an add from s1 to s2 is a delete seen from s2. A schema at neither end also
        // gets the inverse.
        return s.getSID() == fromSid ? action : INVERSE[action];
    }

    /** @return the name of the action, seen from the from schema */
    public String getActionName() {
        return NAMES[action];
    }

    /** @return the name of the action seen from schema <code>s</code> */
    public String getActionNameFrom(Schema s) {
        return NAMES[getActionFrom(s)];
    }

    /** @return the IQL query, or null */
    public String getFunction() {
        return function;
    }

    /** @return the IQL constraint, or null */
    public String getConstraint() {
        return constraint;
    }

    /**
     * @throws NotFoundException if the transformation has no property of that name
     */
    public String getProperty(String name) throws NotFoundException {
        return STR.getTranProperty(fromSid, toSid, name);
    }

    /** Sets a named property, as "IQL_function" (the function an ident combines extents with). */
    public void setProperty(String name, String value) throws NotFoundException, IntegrityException {
        STR.setTranProperty(fromSid, toSid, name, value);
    }

    public PersistentKey getKey() {
        // Same "from:to" form as the cache key, so one key per ordered pair of schemas.
        return new PersistentKey(fromSid + ":" + toSid, Transformation.class);
    }

    /**
     * @return action (its name), from_schema and to_schema (the names), from_object and
     *         to_object (the objects' names, where there are such objects), function and
     *         constraint (where given)
     */
    public Map getPersistentAttributes() {
        Map attributes = new HashMap();
        attributes.put("action", getActionName());
        attributes.put("from_schema", schema(fromSid).getName());
        attributes.put("to_schema", schema(toSid).getName());
        // A missing object is left out of the map rather than stored as null.
        if (fromObid != -1) {
            attributes.put("from_object", object(fromObid).getSchemeNamesString());
        }
        if (toObid != -1) {
            attributes.put("to_object", object(toObid).getSchemeNamesString());
        }
        if (function != null) {
            attributes.put("function", function);
        }
        if (constraint != null) {
            attributes.put("constraint", constraint);
        }
        return attributes;
    }

    /**
     * @return the transformation as a step from the from schema:
     *         <code>add(&lt;&lt;atm&gt;&gt;,[{y} | {x,y} &lt;- &lt;&lt;transact,atm_id&gt;&gt;])</code>,
     *         <code>rename(&lt;&lt;a&gt;&gt;,&lt;&lt;b&gt;&gt;)</code>, <code>ident(s1,s2)</code>
     */
    public String toString() {
        StringBuffer s = new StringBuffer(getActionName()).append('(');
        // An ident names its schemas and a rename both objects. Add and extend name the object in
        // the to schema, and delete and contract the one in the from schema, because that is where
        // it exists.
        if (action == IDENT) {
            s.append(schema(fromSid)).append(',').append(schema(toSid));
        } else if (action == RENAME) {
            s.append(object(fromObid)).append(',').append(object(toObid));
        } else {
            s.append(object(action == ADD || action == EXTEND ? toObid : fromObid));
            if (function != null) {
                s.append(',').append(function);
            }
        }
        if (constraint != null) {
            s.append(',').append(constraint);
        }
        return s.append(')').toString();
    }
}
