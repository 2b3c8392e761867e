package uk.ac.ic.doc.automed.reps;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.ac.ic.doc.automed.InconsistentException;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.MDR;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.util.db.DBRecord;
import uk.ac.ic.doc.automed.util.db.DBResultSet;

/**
 * A modelling language (hdm, sql, xml, er...) as defined in the MDR: its constructs and its type
 * hierarchy. Each model is loaded from the MDR once, when it is first asked for, and the same
 * Model and Construct objects are handed out after that until {@link #reloadModels()}.
 * <p>
 * Methods that cannot report a repository failure in their throws clause report it as
 * {@link InconsistentException}.
 */
public class Model implements PersistentObject {

    /** The models loaded so far, by name and by mid. */
    private static final Map byName = new HashMap();

    /**
     * Holds the same Model objects as byName. remember and retract always change both maps
     * together, so a model is found by name exactly when it is found by mid.
     */
    private static final Map byMid = new HashMap();

    private final int mid;

    private final String name;

    /** The constructs, in the order they were created. */
    private final List constructs = new ArrayList();

    private Model(int mid, String name) {
        this.mid = mid;
        this.name = name;
    }

    /**
     * @throws NotFoundException if there is no such model, or the MDR cannot be read
     */
    public static synchronized Model getModel(String name) throws NotFoundException {
        // A model not cached yet is read from the MDR and cached under both keys.
        Model m = (Model) byName.get(name);
        return m != null ? m : load(MDR.getModelByName(name));
    }

    /**
     * @throws NotFoundException if there is no such model, or the MDR cannot be read
     */
    public static synchronized Model getModel(int mid) throws NotFoundException {
        Model m = (Model) byMid.get(new Integer(mid));
        return m != null ? m : load(mid);
    }

    /** @return all models of the MDR, in mid order */
    public static Model[] getModels() {
        // Not synchronized itself. Each getModel call is, so models loaded by other threads in the
        // meantime are reused, not loaded twice.
        try {
            int[] mids = MDR.getModels();
            Model[] models = new Model[mids.length];
            for (int i = 0; i < mids.length; i++) {
                models[i] = getModel(mids[i]);
            }
            return models;
        } catch (NotFoundException e) {
            throw new InconsistentException(e.getMessage(), e);
        }
    }

    /** @return true if the MDR holds a model of this name */
    public static boolean exists(String name) {
        // Loading the model is how existence is tested, so a model found here stays cached.
        try {
            getModel(name);
            return true;
        } catch (NotFoundException e) {
            // a NotFoundException with a cause tells of an MDR that cannot be read
            if (e.getCause() != null) {
                throw new InconsistentException(e.getMessage(), e);
            }
            return false;
        }
    }

    /**
     * Defines a new model, with no constructs yet.
     *
     * @throws IntegrityException if there is a model of that name already
     */
    public static synchronized Model createModel(String name) throws IntegrityException {
        try {
            // The MDR row is written first. The model is cached only if that succeeds, so a
            // rejected name leaves the caches untouched.
            return remember(new Model(MDR.createModel(name), name));
        } catch (NotFoundException e) {
            throw new InconsistentException(e.getMessage(), e);
        }
    }

    /**
     * Forgets the loaded models, so that each is read from the MDR again when asked for, and the
     * loaded schemas, whose objects hold constructs of those models.
     */
    public static synchronized void reloadModels() {
        // Models are shared across schemas, so loaded schemas are dropped too. Otherwise their
        // objects would keep pointing at the forgotten Construct objects.
        byName.clear();
        byMid.clear();
        Schema.forgetSchemas();
    }

    /** @return construct <code>cid</code>, of whichever model it belongs to */
    static Construct getConstruct(int cid) throws NotFoundException {
        // Goes through getModel, so the construct handed out is the cached instance, the same one
        // the model's own list holds.
        Model m = getModel(MDR.getConstructModel(cid));
        for (int i = 0; i < m.constructs.size(); i++) {
            Construct c = (Construct) m.constructs.get(i);
            if (c.getCID() == cid) {
                return c;
            }
        }
        throw new NotFoundException("No construct " + cid + " in model " + m.name);
    }

    private static Model load(int mid) throws NotFoundException {
        // The constructs are filled in and loaded before the model is cached. If any step throws,
        // nothing is cached and the next request starts over.
        Model m = new Model(mid, MDR.getModelName(mid));
        DBResultSet rs = MDR.getConstructs(mid);
        for (int i = 0; i < rs.size(); i++) {
            DBRecord r = rs.getRecord(i);
            // is_root is stored as an integer; only 1 counts as true.
            Construct c = new Construct(m, r.getIntegerValue("cid"), r.getStringValue("name"),
                    r.getIntegerValue("class"), r.getIntegerValue("is_root") == 1);
            c.load();
            m.constructs.add(c);
        }
        return remember(m);
    }

    private static Model remember(Model m) {
        byName.put(m.name, m);
        byMid.put(new Integer(m.mid), m);
        return m;
    }

    /** Removes this model, its constructs and its types from the MDR. */
    public void retract() {
        try {
            // The caches are cleared only after the MDR removal succeeds. A failed retract leaves
            // the model both stored and cached.
            MDR.removeModel(mid);
        } catch (NotFoundException | IntegrityException e) {
            throw new InconsistentException("Cannot retract model " + name + ": " + e.getMessage(), e);
        }
        synchronized (Model.class) {
            byName.remove(name);
            byMid.remove(new Integer(mid));
        }
    }

    public int getMID() {
        return mid;
    }

    public String getName() {
        return name;
    }

    /**
     * @throws NotFoundException if this model has no construct of that name
     */
    public Construct getConstruct(String name) throws NotFoundException {
        for (int i = 0; i < constructs.size(); i++) {
            Construct c = (Construct) constructs.get(i);
            if (c.getName().equals(name)) {
                return c;
            }
        }
        throw new NotFoundException("Model " + this.name + " has no construct " + name);
    }

    /**
     * Adds a construct, with no schemes yet.
     *
     * @param constructClass 1 nodal, 2 link-nodal, 3 link, 4 constraint, 5 a union of constructs
     * @param isRoot whether the construct's objects can stand on their own
     */
    public Construct createConstruct(String name, int constructClass, boolean isRoot) {
        try {
            // The construct is stored in the MDR before it joins the list, so the list never holds
            // a construct without a cid.
            Construct c = new Construct(this, MDR.createConstruct(mid, name, constructClass, isRoot), name,
                    constructClass, isRoot);
            constructs.add(c);
            return c;
        } catch (NotFoundException | IntegrityException e) {
            throw new InconsistentException("Cannot add construct " + name + " to model " + this.name + ": "
                    + e.getMessage(), e);
        }
    }

    public TypeHierarchy getTypeHierarchy() throws NotFoundException {
        return TypeHierarchy.getTypeHierarchy(mid);
    }

    public void setBackgroundColor(Color c) throws NotFoundException, IntegrityException {
        // Only the 24 RGB bits are stored; alpha is dropped. Opaque red 0xFFFF0000 is stored as
        // 0xFF0000.
        MDR.setModelColor(mid, "background", c.getRGB() & 0xFFFFFF);
    }

    public void setForegroundColor(Color c) throws NotFoundException, IntegrityException {
        MDR.setModelColor(mid, "foreground", c.getRGB() & 0xFFFFFF);
    }

    public void setTextColor(Color c) throws NotFoundException, IntegrityException {
        MDR.setModelColor(mid, "text", c.getRGB() & 0xFFFFFF);
    }

    public PersistentKey getKey() {
        return new PersistentKey(mid, Model.class);
    }

    /** @return name, constructs (a List of Construct) and types (a List of TypeHierarchy.TypeObject) */
    public Map getPersistentAttributes() {
        Map attributes = new HashMap();
        attributes.put("name", name);
        // Copies, so later constructs added to this model do not show up in a map already handed
        // out.
        attributes.put("constructs", new ArrayList(constructs));
        try {
            attributes.put("types", new ArrayList(getTypeHierarchy().getTypeObjects()));
        } catch (NotFoundException e) {
            throw new InconsistentException(e.getMessage(), e);
        }
        return attributes;
    }

    public String toString() {
        return name;
    }
}
