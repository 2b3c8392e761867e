package uk.ac.ic.doc.automed;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import uk.ac.ic.doc.automed.util.db.DBResultSet;

/**
 * The metadata repository: the rows of models, their constructs, the schemes and constraints of
 * the constructs, and the types of each model's type hierarchy, under their integer ids (mid,
 * cid, tid). A construct scheme is keyed by its construct and its position (1, 2, ...). The
 * classes Model, Construct, ConstructScheme and TypeHierarchy of the reps package are the object
 * view over these rows.
 * <p>
 * Ids are given by the repository and are never reused. Lookups of an id or name that is not
 * there, and a repository that cannot be reached, throw {@link NotFoundException}; a duplicate
 * model name, a duplicate construct name within a model, or a reference to a model or construct
 * that is not there throws {@link IntegrityException}. Removing a model removes its constructs,
 * their schemes and constraints, and its types.
 */
public class MDR {

    /** The name of this repository's data source in the configuration file. */
    static final String DATA_SOURCE = "MDR";

    /** The tables {@link DSR#doCreatedbCommand(String[])} creates in this repository's database. */
    static final String[] createTableSQL = {
        "create table model (mid serial primary key, name text not null unique, background_color int,"
            + " foreground_color int, text_color int)",
        "create table construct (cid serial primary key, mid int not null references model on delete cascade,"
            + " name text not null, class int not null, is_root boolean not null, unique (mid, name))",
        "create table construct_scheme (cid int references construct on delete cascade, scheme_pos int,"
            + " type int not null, arg_cid int references construct, is_key boolean not null,"
            + " hdm_type int not null, lower_bound int not null, upper_bound int not null,"
            + " primary key (cid, scheme_pos))",
        "create table construct_constraint (cid int references construct on delete cascade, name text,"
            + " definition text, primary key (cid, name))",
        // parent_type and hdm_equiv are tids, 0 for none
        "create table type (tid serial primary key, mid int not null references model on delete cascade,"
            + " name text not null, parent_type int not null, hdm_equiv int not null)"
    };

    private MDR() {
    }

    /**
     * @return the database of this repository, as named in the configuration file
     */
    public static String getDataSourceName() throws DSRException {
        return DSRConfiguration.getSetting(DATA_SOURCE);
    }

    // ----------------------------------------------------------------- models

    /** @return the mids of all models, in order */
    public static int[] getModels() throws NotFoundException {
        // Empty array when there are no models.
        return DSR.readInts(DATA_SOURCE, "select mid from model order by mid");
    }

    /** @return the mid of the new model */
    public static int createModel(String name) throws NotFoundException, IntegrityException {
        // Returning makes write give the new mid; a duplicate name gives IntegrityException, with
        // -1 ids because the model has none yet.
        return DSR.write(DATA_SOURCE, "Model", -1, -1, "insert into model (name) values (?) returning mid", name);
    }

    public static int getModelByName(String name) throws NotFoundException {
        // The name column is unique, so at most one row matches.
        return (Integer) DSR.readValue(DATA_SOURCE, "No model named " + name, "select mid from model where name = ?", name);
    }

    public static String getModelName(int mid) throws NotFoundException {
        return (String) DSR.readValue(DATA_SOURCE, "No model " + mid, "select name from model where mid = ?", mid);
    }

    /**
     * Sets one of the colours the editor draws a model's schemas in.
     *
     * @param part "background", "foreground" or "text"
     * @param rgb the colour as 0xRRGGBB
     */
    public static void setModelColor(int mid, String part, int rgb) throws NotFoundException, IntegrityException {
        // part becomes part of the column name, so only background, foreground and text name a
        // column; anything else makes the update fail with NotFoundException.
        DSR.write(DATA_SOURCE, "Model", mid, -1, "update model set " + part + "_color = ? where mid = ?", rgb, mid);
    }

    /**
     * @param part "background", "foreground" or "text"
     * @return the colour, as 0xRRGGBB, that the editor draws that part of a model's objects in, -1 if not set
     */
    public static int getModelColor(int mid, String part) throws NotFoundException {
        Object rgb = DSR.readValue(DATA_SOURCE, "No model " + mid, "select " + part + "_color from model where mid = ?",
                mid);
        // A colour never set is NULL and is returned as -1, which no 0xRRGGBB value can equal
        // because those are at most 0xFFFFFF.
        return rgb == null ? -1 : (Integer) rgb;
    }

    public static void removeModel(int mid) throws NotFoundException, IntegrityException {
        // On delete cascade removes the model's constructs, their schemes and constraints, and its
        // types in this one statement. A scheme whose arg_cid is one of these constructs makes the
        // delete fail with IntegrityException, since arg_cid does not cascade.
        DSR.write(DATA_SOURCE, "Model", mid, -1, "delete from model where mid = ?", mid);
    }

    // ------------------------------------------------------------- constructs

    /**
     * @param constructClass 1 nodal, 2 link-nodal, 3 link, 4 constraint, 5 a union of constructs
     * @return the cid of the new construct
     */
    public static int createConstruct(int mid, String name, int constructClass, boolean isRoot)
            throws NotFoundException, IntegrityException {
        // A missing model or a duplicate name within the model gives IntegrityException, reported
        // as about Model mid.
        return DSR.write(DATA_SOURCE, "Model", mid, -1,
                "insert into construct (mid, name, class, is_root) values (?, ?, ?, ?) returning cid",
                mid, name, constructClass, isRoot);
    }

    /** @return the mid of the model that construct <code>cid</code> belongs to */
    public static int getConstructModel(int cid) throws NotFoundException {
        return (Integer) DSR.readValue(DATA_SOURCE, "No construct " + cid, "select mid from construct where cid = ?",
                cid);
    }

    /** @return the constructs of a model in cid order, with the fields cid, name, class, is_root */
    public static DBResultSet getConstructs(int mid) throws NotFoundException {
        // records turns is_root into 1 or 0.
        return records(new String[] {"cid", "name", "class", "is_root"},
                "select cid, name, class, is_root from construct where mid = ? order by cid", mid);
    }

    /**
     * Appends a scheme to a construct.
     *
     * @param type the kind of scheme (2 refers to the construct <code>argCid</code>)
     * @param argCid the construct the scheme refers to, 0 for none
     * @param lower the least number of values the scheme takes
     * @param upper the most, or less than <code>lower</code> for no limit
     * @return the position of the new scheme
     */
    public static int createConstructScheme(int cid, int type, int argCid, boolean isKey, int hdmType, int lower,
            int upper) throws NotFoundException, IntegrityException {
        // The aggregate yields exactly one row even for a construct with no schemes, and coalesce
        // turns its NULL max into 0. So the first scheme gets 1 and schemes 1 and 2 give 3. An
        // argCid of 0 is stored as NULL.
        return DSR.write(DATA_SOURCE, "Construct", cid, argCid,
                "insert into construct_scheme select ?, coalesce(max(scheme_pos), 0) + 1, ?, ?, ?, ?, ?, ?"
                        + " from construct_scheme where cid = ? returning scheme_pos",
                cid, type, argCid == 0 ? null : argCid, isKey, hdmType, lower, upper, cid);
    }

    /** Sets the construct that the scheme at position <code>pos</code> of construct <code>cid</code> refers to. */
    public static void setConstructSchemeArg(int cid, int pos, int argCid) throws NotFoundException, IntegrityException {
        // No scheme at (cid, pos) gives NotFoundException; an argCid that is no construct gives
        // IntegrityException.
        DSR.write(DATA_SOURCE, "ConstructScheme", cid, pos,
                "update construct_scheme set arg_cid = ? where cid = ? and scheme_pos = ?", argCid, cid, pos);
    }

    /**
     * @return the schemes of a construct in position order, with the fields scheme_pos, type,
     *         arg_cid (NULL for none), is_key, hdm_type, lower_bound, upper_bound
     */
    public static DBResultSet getConstructSchemes(int cid) throws NotFoundException {
        return records(new String[] {"scheme_pos", "type", "arg_cid", "is_key", "hdm_type", "lower_bound", "upper_bound"},
                "select scheme_pos, type, arg_cid, is_key, hdm_type, lower_bound, upper_bound from construct_scheme"
                        + " where cid = ? order by scheme_pos", cid);
    }

    /** Adds a named constraint, given by its definition, to a construct. */
    public static void createConstructConstraint(int cid, String name, String definition)
            throws NotFoundException, IntegrityException {
        // The primary key (cid, name) makes a repeated constraint name on one construct give
        // IntegrityException.
        DSR.write(DATA_SOURCE, "Construct", cid, -1,
                "insert into construct_constraint (cid, name, definition) values (?, ?, ?)", cid, name, definition);
    }

    /** @return the constraints of a construct, with the fields name, definition */
    public static DBResultSet getConstructConstraints(int cid) throws NotFoundException {
        return records(new String[] {"name", "definition"},
                "select name, definition from construct_constraint where cid = ? order by name", cid);
    }

    // ------------------------------------------------------------------ types

    /** @return the types of a model's type hierarchy in tid order, with the fields tid, name, parent_type, hdm_equiv */
    public static DBResultSet getAllTypes(int mid) throws NotFoundException {
        return records(new String[] {"tid", "name", "parent_type", "hdm_equiv"},
                "select tid, name, parent_type, hdm_equiv from type where mid = ? order by tid", mid);
    }

    /**
     * @param hdmEquiv the tid of the equivalent HDM type, 0 for none
     * @param parentTid the tid of the parent type, 0 for none
     * @return the tid of the new type
     * @throws NotFoundException if there is no model <code>mid</code>
     */
    public static int createType(int mid, String name, int hdmEquiv, int parentTid) throws NotFoundException {
        // Any integrity failure, such as a mid with no model, is reported as NotFoundException
        // naming the model.
        try {
            return DSR.write(DATA_SOURCE, "Model", mid, -1,
                    "insert into type (mid, name, parent_type, hdm_equiv) values (?, ?, ?, ?) returning tid",
                    mid, name, parentTid, hdmEquiv);
        } catch (IntegrityException e) {
            throw new NotFoundException("No model " + mid + " for type " + name, e);
        }
    }

    /** @return the tid of the type of that name in model <code>mid</code>'s type hierarchy */
    public static int getTypeByName(int mid, String name) throws NotFoundException {
        // Type names may repeat within a model; ordering by tid makes the lowest tid win.
        return (Integer) DSR.readValue(DATA_SOURCE, "No type " + name + " in model " + mid,
                "select tid from type where mid = ? and name = ? order by tid", mid, name);
    }

    public static String getTypeName(int tid) throws NotFoundException {
        return (String) DSR.readValue(DATA_SOURCE, "No type " + tid, "select name from type where tid = ?", tid);
    }

    public static void setHdmEquiv(int tid, int hdmEquiv) throws NotFoundException {
        try {
            // hdm_equiv is not a reference, so any tid is stored; only a missing type fails.
            DSR.write(DATA_SOURCE, "Type", tid, -1, "update type set hdm_equiv = ? where tid = ?", hdmEquiv, tid);
        } catch (IntegrityException e) {
            throw new NotFoundException(e.getMessage(), e);
        }
    }

    /** The rows of a query as a DBResultSet with the given fields; booleans become 1 or 0. */
    private static DBResultSet records(String[] fields, String sql, Object... values) throws NotFoundException {
        List rows = DSR.read(DATA_SOURCE, sql, values);
        Vector records = new Vector();
        for (int i = 0; i < rows.size(); i++) {
            Vector record = new Vector(Arrays.asList((Object[]) rows.get(i)));
            for (int j = 0; j < record.size(); j++) {
                if (record.get(j) instanceof Boolean) {
                    // Flags such as is_root and is_key reach callers as integers, like the other
                    // columns.
                    record.set(j, new Integer(((Boolean) record.get(j)).booleanValue() ? 1 : 0));
                }
            }
            records.add(record);
        }
        // The field names must follow the order of the query's columns, since rows are matched to
        // them by position.
        return new DBResultSet(Arrays.asList(fields), records);
    }
}
