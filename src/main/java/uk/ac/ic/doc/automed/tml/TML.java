package uk.ac.ic.doc.automed.tml;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.reps.Transformation;

/**
 * A transformation as one step of a pathway that the pathway optimiser may move, merge or drop:
 * its action (1 add, 2 delete, 3 rename, 4 extend, 5 contract, 6 ident) seen from the schema
 * the step starts from, its objects, query and constraint, and the names of the objects that
 * must be in the schema before the step and after it (positive conditions) or must not
 * (negative ones). A step made by the optimiser rather than read from the repository has no
 * repository transformation, and one whose names were rewritten is a changed TempTML.
 */
public class TML {

    /**
     * Stays -1 for a step built from an object alone; toActionString shows it as "none".
     */
    private int action = -1;

    private Schema fromSchema;

    private Schema toSchema;

    private SchemaObject fromObject;

    private SchemaObject toObject;

    private String function;

    private String constraint;

    private Transformation repTran;

    /**
     * Set only by the two changed-step constructors; the main constructor leaves it false.
     */
    private boolean changedRef;

    /**
     * These are sets of name strings, so adding the same name twice keeps one entry.
     */
    private final HashSet posPre = new HashSet();

    private final HashSet negPre = new HashSet();

    private final HashSet posPost = new HashSet();

    private final HashSet negPost = new HashSet();

    /**
     * A step from <code>fromSchema</code> to <code>toSchema</code> (either may be null), with no
     * conditions yet.
     */
    protected TML(int action, Schema fromSchema, Schema toSchema, SchemaObject fromObject, SchemaObject toObject,
            String function, String constraint) {
        this.action = action;
        this.fromSchema = fromSchema;
        this.toSchema = toSchema;
        this.fromObject = fromObject;
        this.toObject = toObject;
        this.function = function;
        this.constraint = constraint;
    }

    /** A changed step whose values the subclass holds, about object <code>toObject</code>. */
    protected TML(SchemaObject toObject) {
        this.toObject = toObject;
        this.changedRef = true;
    }

    /** A changed copy of <code>tml</code>, with its values but none of its conditions. */
    protected TML(TML tml) {
        // The conditions are left empty so the subclass can rebuild them from rewritten names.
        this(tml.action, tml.fromSchema, tml.toSchema, tml.fromObject, tml.toObject, tml.function, tml.constraint);
        this.repTran = tml.repTran;
        this.changedRef = true;
    }

    /**
     * @return the step of the stored transformation between the two schemas, from
     *         <code>from</code>'s side, with its conditions
     * @throws NotFoundException if no transformation joins them
     */
    public static TML getTML(Schema from, Schema to) throws NotFoundException {
        Transformation t = Transformation.getTransformation(from, to);
        TML tml = new TML(t.getActionFrom(from), from, to, t.getSchemaObject(from), t.getSchemaObject(to),
                t.getFunction(), t.getConstraint());
        tml.repTran = t;
        int a = tml.action;
        // Actions that create the to object. Rename and ident appear here and in the next block
        // because they drop one object and create another.
        if (tml.toObject != null && (a == 1 || a == 4 || a == 3 || a == 6)) {
            tml.addToNegPreString(tml.toObject.getSchemeNamesString());
            tml.addToPosPostString(tml.toObject.getSchemeNamesString());
        }
        // Actions that drop the from object: it must be there before the step and gone after it.
        if (tml.fromObject != null && (a == 2 || a == 5 || a == 3 || a == 6)) {
            tml.addToPosPreString(tml.fromObject.getSchemeNamesString());
            tml.addToNegPostString(tml.fromObject.getSchemeNamesString());
        }
        if (tml.function != null) {
            // Query names are resolved in from, the schema the step reads.
            tml.addQuerySchemaObjectsToConditions(getQuerySchemaObjects(a, tml.function, from));
        }
        return tml;
    }

    /**
     * @param action the step's action; only the query of an add, delete, extend or contract is read
     * @param function an IQL query
     * @param schema the schema whose objects the query reads, or null to take its schemes as written
     * @return the names of the objects the query reads, each once, in order
     * @throws NotFoundException if the query names an object that <code>schema</code> does not hold
     */
    public static ArrayList getQuerySchemaObjects(int action, String function, Schema schema)
            throws NotFoundException {
        ArrayList names = new ArrayList();
        // Rename, ident and unknown actions read no query, so they add no conditions.
        if (function == null || !(action == 1 || action == 2 || action == 4 || action == 5)) {
            return names;
        }
        // Each outer pass starts at a "<<" and the inner loop counts nesting, so "<<p,<<q>>>>" is
        // taken whole while depth goes 1, 2, 1, 0.
        for (int start = function.indexOf("<<"); start >= 0; start = function.indexOf("<<", start)) {
            int depth = 0;
            int end = start;
            do {
                if (function.startsWith("<<", end)) {
                    depth++;
                    end += 2;
                } else if (function.startsWith(">>", end)) {
                    depth--;
                    end += 2;
                } else {
                    end++;
                }
            } while (depth > 0 && end < function.length());
            String scheme = function.substring(start, end);
            if (schema != null) {
                // With a schema, the stored name of the looked-up object is kept instead of the
                // text as written.
                scheme = schema.getSchemaObject(scheme).getSchemeNamesString();
            }
            if (!names.contains(scheme)) {
                names.add(scheme);
            }
            // Scanning resumes after the whole scheme, so schemes nested inside it are not listed
            // on their own.
            start = end;
        }
        return names;
    }

    /** Adds the names of the objects a query reads to the objects that must be there before the step. */
    protected void addQuerySchemaObjectsToConditions(ArrayList querySchemaObjects) {
        for (Iterator i = querySchemaObjects.iterator(); i.hasNext();) {
            addToPosPreString((String) i.next());
        }
    }

    protected void addToPosPreString(String name) {
        posPre.add(name);
    }

    protected void addToNegPreString(String name) {
        negPre.add(name);
    }

    protected void addToPosPostString(String name) {
        posPost.add(name);
    }

    protected void addToNegPostString(String name) {
        negPost.add(name);
    }

    /** @return the name of an action, as {@link Transformation#getActionString(int)} gives it; "none" for -1 */
    protected static String toActionString(int action) {
        // Any value below 1, not only -1, prints as "none".
        return action < 1 ? "none" : Transformation.getActionString(action);
    }

    public int getAction() {
        return action;
    }

    public String getActionString() {
        return toActionString(action);
    }

    public Schema getFromSchema() {
        return fromSchema;
    }

    /** @return the object in the schema the step starts from, or null */
    public SchemaObject getFromObject() {
        return fromObject;
    }

    /** @return the object in the schema the step leads to, or null */
    public SchemaObject getToObject() {
        return toObject;
    }

    public String getFunction() {
        return function;
    }

    public String getConstraint() {
        return constraint;
    }

    /** @return the stored transformation this step was read from, or null */
    public Transformation getRepTran() {
        return repTran;
    }

    /** @return whether this is a TempTML whose names were rewritten, so that its own values are to be used */
    public boolean isChangedRefTML() {
        return changedRef;
    }

    /** @return the names of the objects that must be in the schema before the step */
    public HashSet getPosPreString() {
        return posPre;
    }

    /** @return the names of the objects that must not be in the schema before the step */
    public HashSet getNegPreString() {
        return negPre;
    }

    /** @return the names of the objects that must be in the schema after the step */
    public HashSet getPosPostString() {
        return posPost;
    }

    /** @return the names of the objects that must not be in the schema after the step */
    public HashSet getNegPostString() {
        return negPost;
    }

    /** @return the action and the objects, as <code>add fo: null to: &lt;&lt;atm&gt;&gt;</code> */
    public String toString() {
        return getActionString() + " fo: " + fromObject + " to: " + toObject;
    }
}
