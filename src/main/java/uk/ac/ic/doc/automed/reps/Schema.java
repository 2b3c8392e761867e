package uk.ac.ic.doc.automed.reps;

import java.awt.Color;
import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.InconsistentException;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.MDR;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.STR;
import uk.ac.ic.doc.automed.editor.Positionable;
import uk.ac.ic.doc.automed.reps.pathway.DefaultPathwayFinder;
import uk.ac.ic.doc.automed.wrappers.AutoMedType;

/**
 * A schema of the STR: a named set of {@link SchemaObject}s. A schema is made empty, or from
 * another by a primitive transformation (add, delete, rename, extend, contract), which stores
 * the new schema, derived from the old one, and the step between them with its IQL query; an
 * ident transformation joins two schemas that hold the same objects. A derived schema holds the
 * objects of the one it was derived from as they are now, changed by that step, and any made in
 * it since; renaming an object makes anew the objects that then refer to it. Removing (retracting) a
 * schema removes those derived from it.
 * <p>
 * There is one Schema per stored schema, so schemas may be compared with ==.
 * <p>
 * A schema's type tells what it stands for: 3 a data source, 0 a schema made from others.
 * <p>
 * Methods that cannot report a repository failure in their throws clause report it as
 * {@link InconsistentException}.
 */
public class Schema implements PersistentObject, Positionable {

    /** A schema made from others. */
    private static final int TYPE_DERIVED = 0;

    /** A data source schema. */
    private static final int TYPE_DATA_SOURCE = 3;

    /** How far below the schema it is derived from a new schema is placed. */
    private static final int DERIVED_OFFSET = 25;

    /** The schemas read or made so far, by sid. */
    private static final Map schemas = new HashMap();

    /** Counts the changes that can alter the objects of schemas already read. */
    private static int version;

    private final int sid;

    private String name;

    private int type;

    /** The schema this one was derived from, -1 if none. */
    private final int derivedFrom;

    private int xPos, yPos;

    private Color[] colors;

    private List attributeDomains = new ArrayList();

    /** The objects, and the same by both forms of their names, as of {@link #objectsVersion}. */
    private List objects;

    private Map objectsByName;

    private int objectsVersion = -1;

    private Schema(int sid, String name, int type, int derivedFrom, int xPos, int yPos) {
        this.sid = sid;
        this.name = name;
        this.type = type;
        this.derivedFrom = derivedFrom;
        this.xPos = xPos;
        this.yPos = yPos;
    }

    // ---------------------------------------------------------------- finding

    /**
     * @throws NotFoundException if there is no such schema, or the STR cannot be read
     */
    public static Schema getSchema(int sid) throws NotFoundException {
        // All lookups and inserts hold the class lock, so at most one Schema is made per sid,
        // which is what lets schemas be compared with ==.
        synchronized (Schema.class) {
            Schema s = (Schema) schemas.get(new Integer(sid));
            if (s == null) {
                int[] pos = STR.getSchemaPosition(sid);
                s = new Schema(sid, STR.getSchemaName(sid), STR.getSchemaType(sid), STR.getSchemaDerivedFrom(sid),
                        pos == null ? 0 : pos[0], pos == null ? 0 : pos[1]);
                schemas.put(new Integer(sid), s);
            }
            return s;
        }
    }

    /**
     * @throws NotFoundException if there is no such schema, or the STR cannot be read
     */
    public static Schema getSchema(String name) throws NotFoundException {
        return getSchema(STR.getSchemaByName(name));
    }

    /**
     * For a schema the caller knows to be there.
     *
     * @throws InconsistentException if it is not
     */
    public static Schema getKnownSchema(String name) {
        try {
            return getSchema(name);
        } catch (NotFoundException e) {
            throw new InconsistentException(e.getMessage(), e);
        }
    }

    /**
     * For a schema the caller knows to be there.
     *
     * @throws InconsistentException if it is not
     */
    public static Schema getKnownSchema(int sid) {
        try {
            return getSchema(sid);
        } catch (NotFoundException e) {
            throw new InconsistentException(e.getMessage(), e);
        }
    }

    /** @return whether the STR holds a schema of this name */
    public static boolean exists(String name) {
        try {
            STR.getSchemaByName(name);
            return true;
        } catch (NotFoundException e) {
            // a NotFoundException with a cause tells of an STR that cannot be read
            if (e.getCause() != null) {
                throw new InconsistentException(e.getMessage(), e);
            }
            return false;
        }
    }

    /** @return the sids of all schemas, in order */
    public static int[] getSchemaIDs() {
        try {
            return STR.getSchemaSIDs();
        } catch (NotFoundException e) {
            throw new InconsistentException(e.getMessage(), e);
        }
    }

    /**
     * Checks a name for a new schema.
     *
     * @param name the name; it is left as it is
     * @return the schema of that name if there is one, else null
     */
    public static Schema checkSchemaName(StringBuffer name) {
        // The buffer is read only; it is never changed.
        return exists(name.toString()) ? getKnownSchema(name.toString()) : null;
    }

    /** Forgets the schemas, objects and transformations read so far; each is read from the STR again. */
    static void forgetSchemas() {
        synchronized (Schema.class) {
            schemas.clear();
            version++;
        }
        SchemaObject.forget(null);
        Transformation.forget(null);
    }

    /** Notes a change that may alter the objects of schemas already read. */
    static void changed() {
        synchronized (Schema.class) {
            version++;
        }
    }

    // ---------------------------------------------------------------- making and removing

    /** Makes a new, empty schema that is not a data source. */
    public static Schema createSchema(String name) {
        return createSchema(name, false);
    }

    /**
     * Makes a new, empty schema.
     *
     * @param isDataSource whether it stands for a data source (type 3)
     * @throws InconsistentException if there is a schema of that name already, or the STR
     *             cannot be written
     */
    public static Schema createSchema(String name, boolean isDataSource) {
        try {
            return getSchema(STR.createSchema(name, isDataSource ? TYPE_DATA_SOURCE : TYPE_DERIVED, -1));
        } catch (NotFoundException | IntegrityException e) {
            throw new InconsistentException("Cannot create schema " + name + ": " + e.getMessage(), e);
        }
    }

    /** Stores a new schema derived from this one, named <code>newName</code> or after this one. */
    private Schema derive(String newName) throws NotFoundException, IntegrityException {
        if (newName == null) {
            // Drops a trailing "_n", then takes the first free number. Example: from "uni_2", with
            // "uni_1" and "uni_2" in use, the new schema is "uni_3".
            String stem = name.replaceFirst("_[0-9]+$", "");
            int n = 1;
            while (exists(stem + "_" + n)) {
                n++;
            }
            newName = stem + "_" + n;
        }
        Schema s = getSchema(STR.createSchema(newName, TYPE_DERIVED, -1, sid));
        // Placed 25 below this schema in the editor, so the two are not drawn on top of each
        // other.
        s.setPosition(getXPos(), getYPos() + DERIVED_OFFSET);
        return s;
    }

    /** Removes the schema of this name, if there is one, and the schemas derived from it. */
    public static void retract(String name) throws IntegrityException {
        if (exists(name)) {
            getKnownSchema(name).retract();
        }
    }

    /**
     * Removes this schema, its objects and transformations, and the schemas derived from it, from
     * the STR; a schema removed already is left as it is.
     *
     * @throws IntegrityException if an object of another schema refers to one of those objects
     */
    public void retract() throws IntegrityException {
        Set sids = new HashSet();
        try {
            // A schema that is no longer stored is left alone, so retracting twice does nothing
            // the second time.
            if (!Arrays.stream(STR.getSchemaSIDs()).anyMatch(i -> i == sid)) {
                return;
            }
            // The derived sids are gathered while the schema is still stored. The set is used
            // afterwards to drop every removed schema from the caches.
            collectDerived(sid, sids);
            STR.removeSchema(sid);
        } catch (NotFoundException e) {
            throw new InconsistentException(e.getMessage(), e);
        }
        synchronized (Schema.class) {
            schemas.keySet().removeAll(sids);
            // Other schemas may hold objects of the removed ones in their lists, so all of them
            // must read their objects again.
            version++;
        }
        SchemaObject.forget(sids);
        Transformation.forget(sids);
    }

    private static void collectDerived(int sid, Set sids) throws NotFoundException {
        // A Set, so a schema reached twice is held once.
        sids.add(new Integer(sid));
        int[] derived = STR.getDerivedSchemas(sid);
        for (int i = 0; i < derived.length; i++) {
            collectDerived(derived[i], sids);
        }
    }

    /** The same as {@link #retract()}. */
    public void remove() throws IntegrityException {
        retract();
    }

    // ---------------------------------------------------------------- properties

    public int getSID() {
        return sid;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the name this schema has on the network of peers: schemas are published and fetched
     *         under their own names
     */
    public String getGlobalName() {
        return name;
    }

    /**
     * @return the name of schema <code>sid</code>
     * @throws InconsistentException if there is no such schema
     */
    public static String getName(int sid) {
        return getKnownSchema(sid).getName();
    }

    /** @return the name, as the editor labels the schema */
    public String getLabel() {
        return name;
    }

    /**
     * @throws InconsistentException if there is a schema of that name already
     */
    public void setName(String name) {
        try {
            STR.setSchemaName(sid, name);
        } catch (NotFoundException | IntegrityException e) {
            throw new InconsistentException("Cannot rename schema " + this.name + ": " + e.getMessage(), e);
        }
        this.name = name;
    }

    /** @return 3 for a data source schema, 0 for one made from others; wrappers use other types */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        try {
            STR.setSchemaType(sid, type);
        } catch (NotFoundException | IntegrityException e) {
            throw new InconsistentException(e.getMessage(), e);
        }
        this.type = type;
    }

    /** @return the attribute domains set for the data of this schema, in this program */
    public List getAttributeDomains() {
        return new ArrayList(attributeDomains);
    }

    /** Sets the attribute domains of the data of this schema, for this program. */
    public void setAttributeDomains(List domains) {
        attributeDomains = new ArrayList(domains);
    }

    /** @return the names of the models of the schema's objects, in order of first use, separated by commas */
    public String getModelsAsString() {
        // Insertion order keeps each model at the place its first object puts it, with no repeats.
        Set models = new LinkedHashSet();
        SchemaObject[] objs = getSchemaObjects();
        for (int i = 0; i < objs.length; i++) {
            models.add(objs[i].getConstruct().getModel().getName());
        }
        return String.join(",", models);
    }

    // ---------------------------------------------------------------- objects

    /** @return the schema's objects, as of now */
    private List objects() {
        synchronized (Schema.class) {
            // version is shared by all schemas, so any change that may alter a schema's objects
            // makes every schema read its list again. This is needed because a derived schema
            // copies the list of the one it comes from.
            if (objectsVersion != version) {
                try {
                    // Built in order: the parent's current objects, less the one a delete or
                    // contract step took away, then the objects replaced by renaming, then this
                    // schema's own objects. The parent's list is copied so that changes here do
                    // not reach its cache.
                    List list = derivedFrom == -1 ? new ArrayList() : new ArrayList(getSchema(derivedFrom).objects());
                    if (derivedFrom != -1) {
                        Transformation t = Transformation.getTransformation(getSchema(derivedFrom), this);
                        int action = t.getActionFrom(getSchema(derivedFrom));
                        if (action == Transformation.DELETE || action == Transformation.CONTRACT) {
                            list.remove(t.getSchemaObject(getSchema(derivedFrom)));
                        }
                    }
                    // Each row is (new object, object it replaces). A replaced object that is not
                    // in the list, such as one already deleted, is ignored.
                    int[][] replacing = STR.getReplacingSchemaObjects(sid);
                    for (int i = 0; i < replacing.length; i++) {
                        int at = list.indexOf(SchemaObject.getSchemaObject(replacing[i][1]));
                        if (at >= 0) {
                            list.set(at, SchemaObject.getSchemaObject(replacing[i][0]));
                        }
                    }
                    int[] owned = STR.getSchemaObjects(sid);
                    for (int i = 0; i < owned.length; i++) {
                        SchemaObject so = SchemaObject.getSchemaObject(owned[i]);
                        // An owned object that replaced another is already in the list, so it is
                        // not added a second time.
                        if (!list.contains(so)) {
                            list.add(so);
                        }
                    }
                    Map byName = new HashMap();
                    for (int i = 0; i < list.size(); i++) {
                        SchemaObject so = (SchemaObject) list.get(i);
                        // Both the short name and the full scheme find the object, so
                        // getSchemaObject accepts either form.
                        byName.put(so.getSchemeNamesString(true), so);
                        byName.put(so.getSchemeNamesString(false), so);
                    }
                    // an object whose name starts with its edge name, as the xml model's nest list
                    // <<2,book$1,title$1>>, is also found without it, <<book$1,title$1>>, where no
                    // other object has that name
                    for (int i = 0; i < list.size(); i++) {
                        SchemaObject so = (SchemaObject) list.get(i);
                        ConstructScheme[] cs = so.getConstruct().getScheme();
                        String n = so.getSchemeNamesString(false);
                        if (cs.length > 0 && cs[0].getSchemeType() == Construct.EDGE_NAME_SCHEME && cs[0].isKey()
                                && n.indexOf(',') > 0) {
                            // putIfAbsent keeps any object whose own name is the shortened one;
                            // the full names put above always win.
                            byName.putIfAbsent("<<" + n.substring(n.indexOf(',') + 1), so);
                        }
                    }
                    objects = list;
                    objectsByName = byName;
                    // Set only after the whole list is built, so a failure part way leaves the old
                    // list and version, and the list is read again next time.
                    objectsVersion = version;
                } catch (NotFoundException e) {
                    throw new InconsistentException("Cannot read the objects of schema " + name + ": "
                            + e.getMessage(), e);
                }
            }
            return objects;
        }
    }

    private SchemaObject named(String scheme) {
        synchronized (Schema.class) {
            // objects() is called under the same lock, so objectsByName belongs to the current
            // list when it is read.
            objects();
            return (SchemaObject) objectsByName.get(scheme);
        }
    }

    public SchemaObject[] getSchemaObjects() {
        List list = objects();
        return (SchemaObject[]) list.toArray(new SchemaObject[list.size()]);
    }

    /**
     * @param scheme the object's name, <code>&lt;&lt;transact,clerk_id&gt;&gt;</code>, or all its
     *            scheme, <code>&lt;&lt;transact,clerk_id,null&gt;&gt;</code>
     * @throws NotFoundException if the schema has no such object
     */
    public SchemaObject getSchemaObject(String scheme) throws NotFoundException {
        SchemaObject so = named(scheme);
        if (so == null) {
            throw new NotFoundException("Schema " + name + " has no object " + scheme);
        }
        return so;
    }

    /** @return whether the schema has an object of this name or scheme */
    public boolean contains(String scheme) {
        return named(scheme) != null;
    }

    public boolean contains(SchemaObject so) {
        return objects().contains(so);
    }

    /** The same as {@link #contains(String)}. */
    public boolean containsSchemaObject(String scheme) {
        return contains(scheme);
    }

    /** @return the objects of this schema whose scheme refers to <code>so</code> */
    public SchemaObject[] getDependentSchemaObjects(SchemaObject so) {
        return getDependentSchemaObjects(so, null);
    }

    /** @return the objects of construct <code>c</code> in this schema whose scheme refers to <code>so</code> */
    public SchemaObject[] getDependentSchemaObjects(SchemaObject so, Construct c) {
        List deps = new ArrayList();
        SchemaObject[] objs = getSchemaObjects();
        for (int i = 0; i < objs.length; i++) {
            if (so.appearsInSchemeOf(objs[i]) && (c == null || objs[i].getConstruct() == c)) {
                deps.add(objs[i]);
            }
        }
        return (SchemaObject[]) deps.toArray(new SchemaObject[deps.size()]);
    }

    /** @return the objects of this schema whose names are not those of objects of <code>other</code> */
    public SchemaObject[] differenceByName(Schema other) {
        List diff = new ArrayList();
        SchemaObject[] objs = getSchemaObjects();
        for (int i = 0; i < objs.length; i++) {
            if (!other.contains(objs[i].getSchemeNamesString())) {
                diff.add(objs[i]);
            }
        }
        return (SchemaObject[]) diff.toArray(new SchemaObject[diff.size()]);
    }

    /**
     * Adds an object to this schema: to the schemas derived from it as well.
     *
     * @param scheme Strings and SchemaObjects of this schema, as the construct's schemes ask for
     * @throws TypeMismatchException if the scheme does not fit the construct
     * @throws IntegrityException if the schema has an object of that name, or the scheme refers
     *             to an object not in the schema
     */
    public SchemaObject createSchemaObject(Construct c, Object[] scheme)
            throws NotFoundException, TypeMismatchException, IntegrityException {
        return createSchemaObject(c, scheme, 0);
    }

    /**
     * @param type the tid of the object's type in its model's type hierarchy, 0 for none
     * @see #createSchemaObject(Construct, Object[])
     */
    public SchemaObject createSchemaObject(Construct c, Object[] scheme, int type)
            throws NotFoundException, TypeMismatchException, IntegrityException {
        checkNew(c, scheme, null);
        SchemaObject so = SchemaObject.create(sid, c, scheme, type);
        // Schemas derived from this one copy its objects, so their lists must be read again too.
        changed();
        return so;
    }

    /**
     * Checks that a new object fits its construct, refers to objects of this schema only and
     * takes no name in use but that of <code>replaced</code>.
     */
    private void checkNew(Construct c, Object[] scheme, SchemaObject replaced)
            throws TypeMismatchException, IntegrityException {
        SchemaObject.checkScheme(c, scheme);
        String newName = SchemaObject.nameOf(c, scheme);
        for (int i = 0; i < scheme.length; i++) {
            if (scheme[i] instanceof SchemaObject && !contains((SchemaObject) scheme[i])) {
                throw new IntegrityException("The scheme of " + newName + " refers to " + scheme[i]
                        + ", which is not in schema " + name, "Schema", sid, -1);
            }
        }
        SchemaObject old = named(newName);
        // old == replaced lets a rename keep the object's own name, for instance when only the
        // rest of its scheme changes.
        if (old != null && old != replaced) {
            throw new IntegrityException("Schema " + name + " has an object " + newName + " already", "Schema", sid,
                    old.getOBID());
        }
    }

    /** @throws NotFoundException if <code>so</code> is not an object of this schema */
    private void checkContains(SchemaObject so) throws NotFoundException {
        if (!contains(so)) {
            throw new NotFoundException("Schema " + name + " has no object " + so);
        }
    }

    // ---------------------------------------------------------------- transformations

    /**
     * Adds an object: makes the schema that holds this one's objects and the new one.
     *
     * @param query the IQL query that gives the new object's extent from this schema's objects
     * @param constraint an IQL constraint, or null
     * @return the new schema
     * @throws IntegrityException if this schema has an object of that name already
     */
    public Schema applyAddTransformation(Construct c, Object[] scheme, String query, String constraint)
            throws NotFoundException, TypeMismatchException, IntegrityException {
        return addObject(Transformation.ADD, c, scheme, 0, query, constraint);
    }

    /**
     * Adds an object of the type that <code>type</code> names in the type hierarchy of the
     * construct's model.
     *
     * @throws NotFoundException if the model has no type of that name
     * @see #applyAddTransformation(Construct, Object[], String, String)
     */
    public Schema applyAddTransformation(Construct c, AutoMedType type, Object[] scheme, String query,
            String constraint) throws NotFoundException, TypeMismatchException, IntegrityException {
        return addObject(Transformation.ADD, c, scheme,
                TypeHierarchy.getTypeID(c.getModel().getMID(), type.getValue().toString()), query, constraint);
    }

    /**
     * Extends the schema by an object whose extent the query gives only in part (null: not at
     * all).
     *
     * @see #applyAddTransformation(Construct, Object[], String, String)
     */
    public Schema applyExtendTransformation(Construct c, Object[] scheme, String query, String constraint)
            throws NotFoundException, TypeMismatchException, IntegrityException {
        return addObject(Transformation.EXTEND, c, scheme, 0, query, constraint);
    }

    private Schema addObject(int action, Construct c, Object[] scheme, int type, String query, String constraint)
            throws NotFoundException, TypeMismatchException, IntegrityException {
        checkNew(c, scheme, null);
        Schema s = derive(null);
        SchemaObject so = SchemaObject.create(s.sid, c, scheme, type);
        Transformation.store(action, null, so, this, s, query, constraint);
        return s;
    }

    /**
     * Deletes an object: makes the schema that holds this one's objects but that one.
     *
     * @param query the IQL query that gives the deleted object's extent from the new schema's objects
     * @param constraint an IQL constraint, or null
     * @return the new schema
     * @throws NotFoundException if the object is not in this schema
     * @throws IntegrityException if an object of this schema refers to it
     */
    public Schema applyDeleteTransformation(SchemaObject so, String query, String constraint)
            throws NotFoundException, TypeMismatchException, IntegrityException {
        return applyDeleteTransformation(so, query, constraint, null);
    }

    /**
     * @param newSchemaName the name of the new schema
     * @see #applyDeleteTransformation(SchemaObject, String, String)
     */
    public Schema applyDeleteTransformation(SchemaObject so, String query, String constraint, String newSchemaName)
            throws NotFoundException, TypeMismatchException, IntegrityException {
        return removeObject(Transformation.DELETE, so, query, constraint, newSchemaName);
    }

    /**
     * Contracts the schema by an object whose extent the query gives only in part (null: not at
     * all).
     *
     * @see #applyDeleteTransformation(SchemaObject, String, String)
     */
    public Schema applyContractTransformation(SchemaObject so, String query, String constraint)
            throws NotFoundException, TypeMismatchException, IntegrityException {
        return applyContractTransformation(so, query, constraint, null);
    }

    /**
     * @param newSchemaName the name of the new schema
     * @see #applyContractTransformation(SchemaObject, String, String)
     */
    public Schema applyContractTransformation(SchemaObject so, String query, String constraint, String newSchemaName)
            throws NotFoundException, TypeMismatchException, IntegrityException {
        return removeObject(Transformation.CONTRACT, so, query, constraint, newSchemaName);
    }

    private Schema removeObject(int action, SchemaObject so, String query, String constraint, String newSchemaName)
            throws NotFoundException, TypeMismatchException, IntegrityException {
        checkContains(so);
        SchemaObject[] deps = getDependentSchemaObjects(so);
        // Only the first dependant is named in the exception.
        if (deps.length > 0) {
            throw new IntegrityException("Schema " + name + " cannot lose " + so + ": " + deps[0] + " refers to it",
                    "SchemaObject", so.getOBID(), deps[0].getOBID());
        }
        Schema s = derive(newSchemaName);
        Transformation.store(action, so, null, this, s, query, constraint);
        return s;
    }

    /**
     * Renames an object: makes the schema in which the object of scheme <code>newScheme</code>,
     * of the same construct, stands in its place, and the objects that refer to it refer to the
     * new one.
     *
     * @return the new schema
     * @throws NotFoundException if the object is not in this schema
     * @throws TypeMismatchException if the scheme does not fit the construct
     * @throws IntegrityException if this schema has another object of the new name
     */
    public Schema applyRenameTransformation(SchemaObject so, Object[] newScheme)
            throws NotFoundException, TypeMismatchException, IntegrityException {
        checkContains(so);
        checkNew(so.getConstruct(), newScheme, so);
        Schema s = derive(null);
        SchemaObject renamed = SchemaObject.create(s.sid, so.getConstruct(), newScheme, so.getSchemaObjectType());
        // Recorded before the dependants are made, so the new schema lists the renamed object in
        // the place of the old one rather than adding it at the end.
        STR.setSchemaObjectReplaces(renamed.getOBID(), so.getOBID());
        Map made = new HashMap();
        made.put(so, renamed);
        SchemaObject[] objs = getSchemaObjects();
        // make anew, in order, each object that refers to one made anew
        for (boolean more = true; more;) {
            more = false;
            for (int i = 0; i < objs.length; i++) {
                Object[] scheme = objs[i].getSchemeDefinition();
                boolean refers = false;
                for (int j = 0; j < scheme.length; j++) {
                    if (made.containsKey(scheme[j])) {
                        scheme[j] = made.get(scheme[j]);
                        refers = true;
                    }
                }
                // An object is made anew at most once: once in made it is skipped, so the loop
                // cannot run forever on objects that refer to each other.
                if (refers && !made.containsKey(objs[i])) {
                    SchemaObject again = SchemaObject.create(s.sid, objs[i].getConstruct(), scheme,
                            objs[i].getSchemaObjectType());
                    // objects() of the new schema reads this link as the pair (new, old) and puts
                    // the new object where the old one stood.
                    STR.setSchemaObjectReplaces(again.getOBID(), objs[i].getOBID());
                    made.put(objs[i], again);
                    more = true;
                }
            }
        }
        Transformation.store(Transformation.RENAME, so, renamed, this, s, null, null);
        return s;
    }

    /**
     * Joins this schema to <code>other</code>, which must hold objects of the same names.
     *
     * @return <code>other</code>
     * @throws SchemasNotIdenticalException if the names differ
     */
    public Schema applyIdentTransformation(Schema other) throws SchemasNotIdenticalException {
        try {
            Transformation.createIdentTransformation(this, other, null, null);
        } catch (IntegrityException e) {
            throw new InconsistentException("Cannot join schema " + name + " to " + other + ": " + e.getMessage(), e);
        }
        return other;
    }

    /** @throws SchemasNotIdenticalException if this schema and <code>other</code> do not hold objects of the same names */
    void checkIdentical(Schema other) throws SchemasNotIdenticalException {
        SchemaObject[] extra = differenceByName(other);
        SchemaObject[] missing = other.differenceByName(this);
        if (extra.length > 0 || missing.length > 0) {
            throw new SchemasNotIdenticalException(this, other, extra, missing);
        }
    }

    /**
     * Extends this schema by the objects of <code>target</code> it has no object of the same
     * name for, and contracts it by those <code>target</code> has none for, with no queries, so
     * that an ident transformation can join the result to <code>target</code>.
     *
     * @return the last schema made, or this one if it matched already
     */
    public Schema extendToMatch(Schema target) throws NotFoundException, TypeMismatchException, IntegrityException {
        Schema s = this;
        SchemaObject[] objs = target.getSchemaObjects();
        for (int i = 0; i < objs.length; i++) {
            s = s.extendBy(objs[i]);
        }
        // Contracts one extra object per step and then works out the difference again, since each
        // step makes a new schema. The pick starts at the end of the list and moves back past
        // objects that others still refer to, because removeObject refuses those.
        for (SchemaObject[] extra = s.differenceByName(target); extra.length > 0; extra = s.differenceByName(target)) {
            int i = extra.length - 1;
            // Precondition: some extra object has no object of s referring to it, or i runs below
            // 0.
            while (s.getDependentSchemaObjects(extra[i]).length > 0) {
                i--;
            }
            s = s.applyContractTransformation(extra[i], null, null);
        }
        return s;
    }

    /**
     * Extends this schema and <code>other</code>, each by the objects of the other it has no
     * object of the same name for, with no queries, and joins the two results by an ident
     * transformation.
     *
     * @return the extended form of this schema, then that of <code>other</code>: the merged schema
     */
    public Schema[] match(Schema other) {
        try {
            Schema s1 = this;
            SchemaObject[] objs = other.getSchemaObjects();
            for (int i = 0; i < objs.length; i++) {
                s1 = s1.extendBy(objs[i]);
            }
            Schema s2 = other;
            // Uses this schema's objects as they were before s1 was made, which are the objects of
            // this schema itself.
            objs = getSchemaObjects();
            for (int i = 0; i < objs.length; i++) {
                s2 = s2.extendBy(objs[i]);
            }
            // applyIdentTransformation returns its argument, so the second element is s2, the
            // extended form of other.
            return new Schema[] { s1, s1.applyIdentTransformation(s2) };
        } catch (AutoMedException e) {
            throw new InconsistentException("Cannot match schema " + name + " with " + other + ": " + e.getMessage(), e);
        }
    }

    /** Extends this schema by an object named as <code>so</code>, and first by those it refers to. */
    private Schema extendBy(SchemaObject so) throws NotFoundException, TypeMismatchException, IntegrityException {
        // Matched by name, not identity: an object of another schema never is one of this schema's
        // objects.
        if (contains(so.getSchemeNamesString())) {
            return this;
        }
        Schema s = this;
        Object[] scheme = so.getSchemeDefinition();
        for (int i = 0; i < scheme.length; i++) {
            if (scheme[i] instanceof SchemaObject) {
                // Referenced objects are added first, and each scheme entry is swapped for this
                // schema's object of the same name. checkNew rejects a scheme that refers to an
                // object outside the schema.
                s = s.extendBy((SchemaObject) scheme[i]);
                scheme[i] = s.getSchemaObject(((SchemaObject) scheme[i]).getSchemeNamesString());
            }
        }
        return s.addObject(Transformation.EXTEND, so.getConstruct(), scheme, so.getSchemaObjectType(), null, null);
    }

    /** @return the transformations between this schema and others, those from it first */
    public Transformation[] getTransformations() {
        try {
            List ts = new ArrayList();
            int[] to = STR.getTranToSchema(sid);
            for (int i = 0; i < to.length; i++) {
                ts.add(Transformation.getTransformation(sid, to[i]));
            }
            int[] from = STR.getTranFromSchema(sid);
            for (int i = 0; i < from.length; i++) {
                ts.add(Transformation.getTransformation(from[i], sid));
            }
            return (Transformation[]) ts.toArray(new Transformation[ts.size()]);
        } catch (NotFoundException e) {
            throw new InconsistentException(e.getMessage(), e);
        }
    }

    /**
     * @return the schemas of the given type that pathways join this one to, nearest first
     */
    public Schema[] getAttachedSchemas(int type) {
        List attached = new ArrayList();
        List reached = new ArrayList();
        reached.add(this);
        // A breadth-first search: reached is the queue, so the schemas come out nearest first.
        // This schema is never in the result, even if its type matches, because it starts in
        // reached.
        for (int i = 0; i < reached.size(); i++) {
            Transformation[] ts = ((Schema) reached.get(i)).getTransformations();
            for (int j = 0; j < ts.length; j++) {
                Schema other = ts[j].getOtherSchema((Schema) reached.get(i));
                if (!reached.contains(other)) {
                    reached.add(other);
                    if (other.getType() == type) {
                        attached.add(other);
                    }
                }
            }
        }
        return (Schema[]) attached.toArray(new Schema[attached.size()]);
    }

    /**
     * @return the schemas of a pathway with the fewest transformations from this schema to <code>to</code>
     * @throws NotFoundException if transformations join the two schemas by no pathway
     */
    public Schema[] findShortestPath(Schema to) throws NotFoundException, IntegrityException {
        Schema[] path = new DefaultPathwayFinder().findShortestPath(this, to);
        if (path == null) {
            throw new NotFoundException("No pathway from schema " + name + " to " + to);
        }
        return path;
    }

    // ---------------------------------------------------------------- access and data sources

    /** @return the ways to reach the data behind this schema */
    public AccessMethod[] getAccessMethods() {
        try {
            int[] amids = STR.getAccessMethodBySID(sid);
            AccessMethod[] ams = new AccessMethod[amids.length];
            for (int i = 0; i < amids.length; i++) {
                ams[i] = AccessMethod.getAccessMethod(amids[i]);
            }
            return ams;
        } catch (NotFoundException e) {
            throw new InconsistentException(e.getMessage(), e);
        }
    }

    /**
     * @return the data source schema of this schema's subnet, which the query processor's
     *         optimiser and annotator work with: this one if it has an access method, else the
     *         nearest data source schema that pathways join it to (this one if there is none)
     */
    public Schema getSubnetSchema() {
        if (getAccessMethods().length > 0) {
            return this;
        }
        Schema[] sources = getAttachedSchemas(TYPE_DATA_SOURCE);
        // Falls back to this schema when no data source schema is reachable, so the result is
        // never null.
        return sources.length > 0 ? sources[0] : this;
    }

    /**
     * @return the data source behind this schema, as its first access method describes it: the
     *         schema's name, the protocol and the wrapper features
     * @throws NotFoundException if the schema has no access method
     */
    public DataSource getDataSource() throws NotFoundException {
        AccessMethod[] ams = getAccessMethods();
        if (ams.length == 0) {
            throw new NotFoundException("Schema " + name + " has no access method");
        }
        // Only the first access method is used when there are several.
        return new DataSource(name, ams[0].getProtocol().getName(), ams[0].getAutoMedWrapperFactoryFeatures());
    }

    // ---------------------------------------------------------------- listing, reading and writing

    /** Prints the schema's name and its objects, each with its construct. */
    public void listSchema() {
        System.out.println("Schema " + name + ":");
        SchemaObject[] objs = getSchemaObjects();
        for (int i = 0; i < objs.length; i++) {
            System.out.println("  " + objs[i].getConstruct().getName() + " " + objs[i].getSchemeNamesString(true));
        }
    }

    /** @return the names of the objects, one a line */
    public String getAllSchemeNamesString() {
        return getAllSchemeNamesString(false, -1, -1);
    }

    /**
     * @param full whether each line holds all the object's scheme, or its name only
     * @param first the index of the first object listed, -1 for the first
     * @param last the index of the last object listed, -1 for the last
     * @return the objects' names, one a line
     */
    public String getAllSchemeNamesString(boolean full, int first, int last) {
        SchemaObject[] objs = getSchemaObjects();
        StringBuffer s = new StringBuffer();
        // first and last are both included, and a last past the end stops at the last object.
        for (int i = first < 0 ? 0 : first; i < objs.length && (last < 0 || i <= last); i++) {
            s.append(objs[i].getSchemeNamesString(full)).append('\n');
        }
        return s.toString();
    }

    /**
     * Writes the schema as text: a line <code>schema</code>, name, type, then the lines that
     * {@link #exportSchemaObjects(OutputStream)} writes.
     *
     * @throws IllegalOperationException if the stream cannot be written
     */
    public void write(OutputStream out) throws NotFoundException, IntegrityException, IllegalOperationException {
        // Written to a buffer first, so nothing reaches out if the objects cannot be read part way
        // through.
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        writeLine(text, new String[] {"schema", name, String.valueOf(type)});
        exportSchemaObjects(text);
        try {
            text.writeTo(out);
        } catch (IOException e) {
            throw new IllegalOperationException("Cannot write schema " + name + ": " + e.getMessage(), e);
        }
    }

    /**
     * Reads a schema that {@link #write(OutputStream)} wrote, up to a form feed or the end of
     * the stream, and stores it as a new schema.
     *
     * @param name the name of the new schema
     * @throws IntegrityException if there is a schema of that name already
     * @throws AutoMedException if the text is not a schema, or names a model, construct or type
     *             the MDR does not hold
     */
    public static Schema read(InputStream in, String name) throws AutoMedException {
        List lines = readLines(in);
        if (lines.isEmpty() || !((String[]) lines.get(0))[0].equals("schema")) {
            throw new AutoMedException("Not a schema: no line \"schema\" at the start");
        }
        String[] head = (String[]) lines.get(0);
        Schema s;
        try {
            s = getSchema(STR.createSchema(name, Integer.parseInt(head[2]), -1));
        } catch (RuntimeException e) {
            throw new AutoMedException("Not a schema line: " + String.join(" ", head), e);
        }
        s.createObjects(lines.subList(1, lines.size()));
        return s;
    }

    /**
     * Writes the objects as text, one a line: <code>object</code>, its number, model, construct,
     * type name (empty for none) and one field per scheme element, <code>=</code> and a string or
     * <code>#</code> and the number of an object written before; fields are separated by tabs,
     * and a tab, newline or backslash in a string is written \t, \n, \\.
     */
    public void exportSchemaObjects(OutputStream out) {
        Map numbers = new HashMap();
        SchemaObject[] objs = getSchemaObjects();
        try {
            for (int i = 0; i < objs.length; i++) {
                export(objs[i], numbers, out);
            }
        } catch (NotFoundException e) {
            throw new InconsistentException(e.getMessage(), e);
        }
    }

    private void export(SchemaObject so, Map numbers, OutputStream out) throws NotFoundException {
        // Each object is written once. Its referents are written first, depth first, so every "#n"
        // field names a line that comes earlier; createObjects depends on this order.
        if (numbers.containsKey(so)) {
            return;
        }
        Object[] scheme = so.getSchemeDefinition();
        // Five header fields: "object", number, model, construct and type name, followed by one
        // field per scheme element.
        String[] fields = new String[5 + scheme.length];
        for (int i = 0; i < scheme.length; i++) {
            if (scheme[i] instanceof SchemaObject) {
                export((SchemaObject) scheme[i], numbers, out);
                fields[5 + i] = "#" + numbers.get(scheme[i]);
            } else {
                fields[5 + i] = "=" + scheme[i];
            }
        }
        // Numbers run from 1, in the order the lines are written. The number is given only after
        // the referents are written, so each referent has a smaller number.
        numbers.put(so, new Integer(numbers.size() + 1));
        fields[0] = "object";
        fields[1] = String.valueOf(numbers.get(so));
        fields[2] = so.getConstruct().getModel().getName();
        fields[3] = so.getConstruct().getName();
        fields[4] = so.getSchemaObjectType() == 0 ? "" : so.getSchemaObjectTypeName();
        writeLine(out, fields);
    }

    /**
     * Adds to this schema the objects that {@link #exportSchemaObjects(OutputStream)} wrote, up
     * to a form feed or the end of the stream.
     *
     * @throws AutoMedException if the text is not such objects, or they cannot be added
     */
    public void importSchemaObjects(InputStream in) throws AutoMedException {
        createObjects(readLines(in));
    }

    private void createObjects(List lines) throws AutoMedException {
        Map numbers = new HashMap();
        for (int i = 0; i < lines.size(); i++) {
            String[] f = (String[]) lines.get(i);
            if (f.length < 5 || !f[0].equals("object")) {
                throw new AutoMedException("Not an object line: " + String.join(" ", f));
            }
            Model m = Model.getModel(f[2]);
            Object[] scheme = new Object[f.length - 5];
            for (int j = 0; j < scheme.length; j++) {
                String e = f[5 + j];
                // Any field not starting with "=" is taken as "#" and a number. Numbers are looked
                // up as text, as read from the object lines, so "#2" finds the object of the line
                // whose number field is "2".
                scheme[j] = e.startsWith("=") ? e.substring(1) : numbers.get(e.substring(1));
                // A reference to a later or unknown line finds no object; this is caught here,
                // before createSchemaObject sees a null.
                if (scheme[j] == null) {
                    throw new AutoMedException("Object " + f[1] + " refers to object " + e.substring(1)
                            + ", which comes after it or not at all");
                }
            }
            int tid = f[4].length() == 0 ? 0 : MDR.getTypeByName(m.getMID(), f[4]);
            numbers.put(f[1], createSchemaObject(m.getConstruct(f[3]), scheme, tid));
        }
    }

    private static void writeLine(OutputStream out, String[] fields) {
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < fields.length; i++) {
            // Backslashes are doubled first. Otherwise the backslash written for a tab or newline
            // would be doubled as well: a tab becomes \t, not \\t.
            line.append(i > 0 ? "\t" : "").append(fields[i].replace("\\", "\\\\").replace("\t", "\\t")
                    .replace("\n", "\\n"));
        }
        try {
            out.write(line.append('\n').toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new InconsistentException("Cannot write to a stream: " + e.getMessage(), e);
        }
    }

    /** @return the lines up to a form feed or the end of the stream, each split into its fields */
    private static List readLines(InputStream in) throws AutoMedException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try {
            // A form feed ends the text, so several schemas can follow one another in one stream.
            // Strings are not escaped for it by writeLine.
            for (int b = in.read(); b != -1 && b != '\f'; b = in.read()) {
                text.write(b);
            }
        } catch (IOException e) {
            throw new AutoMedException("Cannot read a schema: " + e.getMessage(), e);
        }
        List lines = new ArrayList();
        String[] texts = text.toString(StandardCharsets.UTF_8).split("\n");
        for (int i = 0; i < texts.length; i++) {
            // Blank lines are skipped, so a trailing newline or a gap between lines does no harm.
            if (texts[i].trim().length() == 0) {
                continue;
            }
            // Limit -1 keeps trailing empty fields. An object with no type and no scheme writes a
            // line ending in a tab, and it must still split into the 5 fields that createObjects
            // asks for.
            String[] fields = texts[i].split("\t", -1);
            for (int j = 0; j < fields.length; j++) {
                StringBuffer f = new StringBuffer();
                for (int k = 0; k < fields[j].length(); k++) {
                    char c = fields[j].charAt(k);
                    if (c == '\\' && k + 1 < fields[j].length()) {
                        c = fields[j].charAt(++k);
                        // \t and \n become a tab and a newline; any other escaped character stands
                        // for itself, so \\ gives one backslash. A lone backslash at the end of a
                        // field is kept as it is.
                        c = c == 't' ? '\t' : c == 'n' ? '\n' : c;
                    }
                    f.append(c);
                }
                fields[j] = f.toString();
            }
            lines.add(fields);
        }
        return lines;
    }

    // ---------------------------------------------------------------- drawing

    /** @return null: a schema is placed on its own */
    public Positionable getPositionedRelativeTo() {
        return null;
    }

    public int getXPos() {
        return xPos;
    }

    public int getYPos() {
        return yPos;
    }

    public Point getAbsolutePosition() {
        return new Point(xPos, yPos);
    }

    public void setAbsolutePosition(int x, int y) {
        setPosition(x, y);
    }

    /** Sets where the editor draws the schema, and stores it. */
    public void setPosition(int x, int y) {
        try {
            STR.setSchemaPosition(sid, x, y);
        } catch (NotFoundException | IntegrityException e) {
            throw new InconsistentException(e.getMessage(), e);
        }
        xPos = x;
        yPos = y;
    }

    public void setXPos(int x) {
        setPosition(x, yPos);
    }

    public void setYPos(int y) {
        setPosition(xPos, y);
    }

    private static final String[] COLOR_PARTS = {"background", "foreground", "text"};

    /** @return the colour set for a part, else black on white */
    private synchronized Color color(int part) {
        if (colors == null) {
            colors = new Color[] {Color.WHITE, Color.BLACK, Color.BLACK};
            for (int i = 0; i < COLOR_PARTS.length; i++) {
                try {
                    int rgb = STR.getSchemaColor(sid, COLOR_PARTS[i]);
                    // A negative value means no colour is stored for the part, and the default is
                    // kept.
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

    private synchronized void setColor(int part, Color c) {
        try {
            // The alpha bits are cleared, so a stored colour is never negative and cannot be
            // mistaken for "no colour". Example: opaque red, 0xFFFF0000, is negative as an int and
            // is stored as 0xFF0000.
            STR.setSchemaColor(sid, COLOR_PARTS[part], c.getRGB() & 0xFFFFFF);
        } catch (NotFoundException | IntegrityException e) {
            throw new InconsistentException(e.getMessage(), e);
        }
        // Loads the array, with the stored colours of the other parts, before this one is set;
        // otherwise colors may still be null here.
        color(part);
        colors[part] = c;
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

    /** Sets, and stores, the colour the editor fills the schema's symbol with. */
    public void setBackgroundColor(Color c) {
        setColor(0, c);
    }

    public void setForegroundColor(Color c) {
        setColor(1, c);
    }

    public void setTextColor(Color c) {
        setColor(2, c);
    }

    public Object getRepObject() {
        return this;
    }

    // ---------------------------------------------------------------- persistence

    public PersistentKey getKey() {
        return new PersistentKey(sid, Schema.class);
    }

    /** @return name, type, and schemaObjects (a List of the SchemaObjects), as the peers' ObjectBuilder reads them */
    public Map getPersistentAttributes() {
        Map attributes = new HashMap();
        attributes.put("name", name);
        attributes.put("type", String.valueOf(type));
        List objs = new ArrayList();
        SchemaObject[] all = getSchemaObjects();
        for (int i = 0; i < all.length; i++) {
            objs.add(all[i]);
        }
        attributes.put("schemaObjects", objs);
        return attributes;
    }

    public String toString() {
        return name;
    }
}
