package uk.ac.ic.doc.automed;

import java.util.List;

import uk.ac.ic.doc.automed.util.Debugger;

/**
 * The schema and transformation repository: the rows of schemas, schema objects, schemes,
 * transformations, access methods and protocols, under their integer ids (sid, obid, amid, pid).
 * Schema objects name their construct by its MDR id (cid). The classes of the reps package
 * are the object view over these rows.
 * <p>
 * Ids are given by the repository and are never reused. Lookups of an id or name that is not
 * there, and changes to it, throw {@link NotFoundException}; so does a repository that cannot be
 * reached. A duplicate schema or protocol name, a second transformation between the same two
 * schemas, or a reference to a schema or schema object that is not there throws
 * {@link IntegrityException}. Removing a schema removes its objects, transformations, access
 * methods and the schemas derived from it; removing a schema object removes its scheme.
 */
public class STR {

    /** The name of this repository's data source in the configuration file. */
    static final String DATA_SOURCE = "STR";

    /** The tables {@link DSR#doCreatedbCommand(String[])} creates in this repository's database. */
    static final String[] createTableSQL = {
        // a schema made by a transformation of another is derived from it and goes with it;
        // x, y and the colours are where and how the editor draws it (NULL: not set)
        "create table schema (sid serial primary key, name text not null unique, type int not null,"
            + " info int not null, derived_from int references schema on delete cascade, x int, y int,"
            + " background_color int, foreground_color int, text_color int)",
        // type is the tid of the object's type in its model's type hierarchy, 0 for none; an object
        // made again in a derived schema, because an object it refers to was renamed, replaces
        // the one it was made from
        "create table schema_object (obid serial primary key,"
            + " sid int not null references schema on delete cascade, cid int not null, value text,"
            + " type int not null default 0, replaces int references schema_object on delete cascade)",
        // a scheme element refers to another schema object (sobid) or holds a string (value);
        // the reference is checked once a statement's cascades are done
        "create table scheme (obid int references schema_object on delete cascade, pos int,"
            + " sobid int references schema_object deferrable initially deferred, value text,"
            + " primary key (obid, pos))",
        "create table transformation (from_sid int references schema on delete cascade,"
            + " to_sid int references schema on delete cascade, action text not null,"
            + " from_obid int not null, to_obid int not null, iql_function text, iql_constraint text,"
            + " primary key (from_sid, to_sid))",
        "create table transformation_property (from_sid int, to_sid int, name text, value text,"
            + " primary key (from_sid, to_sid, name),"
            + " foreign key (from_sid, to_sid) references transformation on delete cascade)",
        "create table protocol (pid serial primary key, name text not null unique)",
        "create table access_method (amid serial primary key,"
            + " sid int not null references schema on delete cascade, url text, pid int not null,"
            + " db_driver text, username text, password text, wrapper text, features int not null)",
        // the semi-structured data format of a schema: a pattern and a group number per object
        "create table ssd_format (sfid serial primary key,"
            + " sid int not null unique references schema on delete cascade)",
        "create table ssd_pattern (spid serial primary key,"
            + " sfid int not null references ssd_format on delete cascade,"
            + " obid int not null references schema_object on delete cascade, group_no text,"
            + " pattern_value text, unique (sfid, obid))"
    };

    /**
     * All members are static; no instance is ever made.
     */
    private STR() {
    }

    /**
     * @return the database of this repository, as named in the configuration file
     */
    public static String getDataSourceName() throws DSRException {
        // The key is DATA_SOURCE, so this reads the "STR" setting.
        return DSRConfiguration.getSetting(DATA_SOURCE);
    }

    /**
     * @return a text that tells this repository from others: its login, server and database
     * @throws InconsistentException if the configuration file cannot be read
     */
    public static String getIDString() {
        try {
            // The database name follows the url with nothing between them. For example, user u,
            // url h/ and database d give u@h/d.
            return DSRConfiguration.getSetting("user") + "@" + DSRConfiguration.getSetting("url")
                    + getDataSourceName();
        } catch (DSRException e) {
            // The method declares no checked exception, so the cause is wrapped in
            // InconsistentException and kept with its message.
            throw new InconsistentException(e.getMessage(), e);
        }
    }

    /** Sets the debug level of the general debug section (0). */
    public static void setDebugLevel(int level) {
        // Only section 0 is set; atSectionDebugLevel with another section still goes by that
        // section's own level.
        Debugger.setSectionDebugLevel(0, level);
    }

    public static boolean atDebugLevel(int level) {
        return Debugger.atDebugLevel(level);
    }

    public static boolean atSectionDebugLevel(int section, int level) {
        return Debugger.atSectionDebugLevel(section, level);
    }

    // ---------------------------------------------------------------- schemas

    /**
     * @param type the schema type (3 marks a data source schema)
     * @param info an integer kept with the schema, -1 if there is none
     * @return the sid of the new schema
     */
    public static int createSchema(String name, int type, int info) throws NotFoundException, IntegrityException {
        // The insert returns the new serial sid, which DSR.write passes back.
        return DSR.write(DATA_SOURCE, "Schema", -1, -1,
                "insert into schema (name, type, info) values (?, ?, ?) returning sid", name, type, info);
    }

    /**
     * Records a schema made by a transformation of schema <code>derivedFrom</code>; it is removed
     * with that schema.
     *
     * @return the sid of the new schema
     */
    public static int createSchema(String name, int type, int info, int derivedFrom)
            throws NotFoundException, IntegrityException {
        // derived_from cascades on delete, so removing schema derivedFrom also removes this
        // schema, its objects and its transformations.
        return DSR.write(DATA_SOURCE, "Schema", derivedFrom, -1,
                "insert into schema (name, type, info, derived_from) values (?, ?, ?, ?) returning sid",
                name, type, info, derivedFrom);
    }

    /** @return the schema that schema <code>sid</code> was derived from, -1 if none */
    public static int getSchemaDerivedFrom(int sid) throws NotFoundException {
        Object from = DSR.readValue(DATA_SOURCE, "No schema " + sid, "select derived_from from schema where sid = ?",
                sid);
        // A schema with no parent has derived_from NULL, which becomes -1.
        return from == null ? -1 : (Integer) from;
    }

    /** @return the schemas derived from schema <code>sid</code>, in order */
    public static int[] getDerivedSchemas(int sid) throws NotFoundException {
        return DSR.readInts(DATA_SOURCE, "select sid from schema where derived_from = ? order by sid", sid);
    }

    /** @return the position x, y at which the editor draws a schema, or null if it has none */
    public static int[] getSchemaPosition(int sid) throws NotFoundException {
        // Only x is tested. setSchemaPosition always sets x and y together, so y is set whenever x
        // is.
        List rows = DSR.read(DATA_SOURCE, "select x, y from schema where sid = ? and x is not null", sid);
        if (rows.isEmpty()) {
            // An empty result means either no position or no schema. This lookup tells them apart
            // by throwing NotFoundException for a missing sid; its value is not used.
            getSchemaName(sid);
            return null;
        }
        Object[] row = (Object[]) rows.get(0);
        return new int[] {(Integer) row[0], (Integer) row[1]};
    }

    public static void setSchemaPosition(int sid, int x, int y) throws NotFoundException, IntegrityException {
        DSR.write(DATA_SOURCE, "Schema", sid, -1, "update schema set x = ?, y = ? where sid = ?", x, y, sid);
    }

    /**
     * @param part "background", "foreground" or "text"
     * @return the colour, as 0xRRGGBB, that the editor draws that part of a schema in, -1 if not set
     */
    public static int getSchemaColor(int sid, String part) throws NotFoundException {
        // Colours are 0xRRGGBB, at most 0xFFFFFF, so -1 never stands for a real colour. NULL maps
        // to -1.
        Object rgb = DSR.readValue(DATA_SOURCE, "No schema " + sid,
                "select " + part + "_color from schema where sid = ?", sid);
        return rgb == null ? -1 : (Integer) rgb;
    }

    /**
     * @param part "background", "foreground" or "text"
     * @param rgb the colour as 0xRRGGBB
     */
    public static void setSchemaColor(int sid, String part, int rgb) throws NotFoundException, IntegrityException {
        DSR.write(DATA_SOURCE, "Schema", sid, -1, "update schema set " + part + "_color = ? where sid = ?", rgb, sid);
    }

    public static int getSchemaByName(String name) throws NotFoundException {
        // name is unique, so at most one sid matches.
        return (Integer) DSR.readValue(DATA_SOURCE, "No schema named " + name,
                "select sid from schema where name = ?", name);
    }

    public static String getSchemaName(int sid) throws NotFoundException {
        return (String) DSR.readValue(DATA_SOURCE, "No schema " + sid, "select name from schema where sid = ?", sid);
    }

    public static int getSchemaType(int sid) throws NotFoundException {
        return (Integer) DSR.readValue(DATA_SOURCE, "No schema " + sid, "select type from schema where sid = ?", sid);
    }

    public static void setSchemaName(int sid, String name) throws NotFoundException, IntegrityException {
        // The name is unique, so renaming to a name another schema has throws IntegrityException.
        DSR.write(DATA_SOURCE, "Schema", sid, -1, "update schema set name = ? where sid = ?", name, sid);
    }

    public static void setSchemaType(int sid, int type) throws NotFoundException, IntegrityException {
        DSR.write(DATA_SOURCE, "Schema", sid, -1, "update schema set type = ? where sid = ?", type, sid);
    }

    /** @return the names of all schemas, in sid order */
    public static String[] getSchemaNames() throws NotFoundException {
        // This uses the same order as getSchemaSIDs, so index i of both arrays is the same schema.
        return DSR.readStrings(DATA_SOURCE, "select name from schema order by sid");
    }

    /** @return the sids of all schemas, in order */
    public static int[] getSchemaSIDs() throws NotFoundException {
        return DSR.readInts(DATA_SOURCE, "select sid from schema order by sid");
    }

    public static void removeSchema(int sid) throws NotFoundException, IntegrityException {
        // The cascades remove the schema's objects and their schemes, the transformations on
        // either side, its access methods and its SSD format. They also remove, in turn, every
        // schema derived from it.
        DSR.write(DATA_SOURCE, "Schema", sid, -1, "delete from schema where sid = ?", sid);
    }

    // --------------------------------------------------------- schema objects

    /**
     * @param cid the MDR id of the object's construct
     * @param value the object's value (its name)
     * @return the obid of the new schema object
     */
    public static int createSchemaObject(int sid, int cid, String value) throws NotFoundException, IntegrityException {
        // type starts at 0 (no type) and replaces starts as NULL.
        return DSR.write(DATA_SOURCE, "Schema", sid, -1,
                "insert into schema_object (sid, cid, value) values (?, ?, ?) returning obid", sid, cid, value);
    }

    public static int getSchemaObjectSID(int obid) throws NotFoundException {
        return (Integer) DSR.readValue(DATA_SOURCE, "No schema object " + obid,
                "select sid from schema_object where obid = ?", obid);
    }

    public static int getSchemaObjectCID(int obid) throws NotFoundException {
        return (Integer) DSR.readValue(DATA_SOURCE, "No schema object " + obid,
                "select cid from schema_object where obid = ?", obid);
    }

    public static String getSchemaObjectValue(int obid) throws NotFoundException {
        return (String) DSR.readValue(DATA_SOURCE, "No schema object " + obid,
                "select value from schema_object where obid = ?", obid);
    }

    /** @return the tid of the object's type, 0 if it has none */
    public static int getSchemaObjectType(int obid) throws NotFoundException {
        return (Integer) DSR.readValue(DATA_SOURCE, "No schema object " + obid,
                "select type from schema_object where obid = ?", obid);
    }

    public static void setSchemaObjectType(int obid, int type) throws NotFoundException, IntegrityException {
        DSR.write(DATA_SOURCE, "SchemaObject", obid, -1, "update schema_object set type = ? where obid = ?", type,
                obid);
    }

    /** Records that object <code>obid</code> replaces object <code>replaced</code> in its schema. */
    public static void setSchemaObjectReplaces(int obid, int replaced) throws NotFoundException, IntegrityException {
        // replaces cascades on delete. Removing object replaced therefore also removes object
        // obid.
        DSR.write(DATA_SOURCE, "SchemaObject", obid, replaced, "update schema_object set replaces = ? where obid = ?",
                replaced, obid);
    }

    /**
     * @return the objects of schema <code>sid</code> that replace others, each as the pair obid,
     *         obid replaced, in order
     */
    public static int[][] getReplacingSchemaObjects(int sid) throws NotFoundException {
        List rows = DSR.read(DATA_SOURCE,
                "select obid, replaces from schema_object where sid = ? and replaces is not null order by obid", sid);
        int[][] pairs = new int[rows.size()][];
        for (int i = 0; i < pairs.length; i++) {
            Object[] row = (Object[]) rows.get(i);
            // The filter on replaces keeps NULL out, so both casts unbox.
            pairs[i] = new int[] {(Integer) row[0], (Integer) row[1]};
        }
        return pairs;
    }

    /** @return the obids of a schema's objects, in order */
    public static int[] getSchemaObjects(int sid) throws NotFoundException {
        return DSR.readInts(DATA_SOURCE, "select obid from schema_object where sid = ? order by obid", sid);
    }

    public static void setSchemaObjectSID(int obid, int sid) throws NotFoundException, IntegrityException {
        // Moves the object to another schema; a sid that is not there fails the schema reference.
        DSR.write(DATA_SOURCE, "SchemaObject", obid, sid, "update schema_object set sid = ? where obid = ?", sid, obid);
    }

    public static void setSchemaObjectCID(int obid, int cid) throws NotFoundException, IntegrityException {
        DSR.write(DATA_SOURCE, "SchemaObject", obid, -1, "update schema_object set cid = ? where obid = ?", cid, obid);
    }

    public static void setSchemaObjectValue(int obid, String value) throws NotFoundException, IntegrityException {
        DSR.write(DATA_SOURCE, "SchemaObject", obid, -1,
                "update schema_object set value = ? where obid = ?", value, obid);
    }

    /**
     * @throws IntegrityException if the scheme of another object refers to it
     */
    public static void removeSchemaObject(int obid) throws NotFoundException, IntegrityException {
        // The delete cascades to the object's own scheme rows, to the objects that replace it and
        // to its SSD patterns. Scheme rows of other objects that point at it through sobid do not
        // cascade.
        DSR.write(DATA_SOURCE, "SchemaObject", obid, -1, "delete from schema_object where obid = ?", obid);
    }

    // ---------------------------------------------------------------- schemes

    /**
     * Adds to the scheme of object <code>obid</code>, at position <code>pos</code>, a reference
     * to schema object <code>sobid</code>.
     */
    public static void createScheme(int obid, int pos, int sobid) throws NotFoundException, IntegrityException {
        // (obid, pos) is the primary key, so a second element at the same position throws
        // IntegrityException.
        DSR.write(DATA_SOURCE, "Scheme", obid, pos, "insert into scheme (obid, pos, sobid) values (?, ?, ?)",
                obid, pos, sobid);
    }

    /**
     * Adds to the scheme of object <code>obid</code>, at position <code>pos</code>, the string
     * <code>value</code>.
     */
    public static void createSchemeValue(int obid, int pos, String value) throws NotFoundException, IntegrityException {
        // Only value is set; sobid stays NULL, which getScheme reads as a string element.
        DSR.write(DATA_SOURCE, "Scheme", obid, pos, "insert into scheme (obid, pos, value) values (?, ?, ?)",
                obid, pos, value);
    }

    /**
     * @return the elements of an object's scheme in position order: the Integer obid of a schema
     *         object it refers to, or a String
     */
    public static Object[] getScheme(int obid) throws NotFoundException {
        List rows = DSR.read(DATA_SOURCE, "select sobid, value from scheme where obid = ? order by pos", obid);
        Object[] scheme = new Object[rows.size()];
        for (int i = 0; i < scheme.length; i++) {
            Object[] row = (Object[]) rows.get(i);
            // sobid wins when set. The writers here set exactly one of sobid and value. For
            // example, rows (7, NULL) and (NULL, "k") give [7, "k"].
            scheme[i] = row[0] != null ? row[0] : row[1];
        }
        return scheme;
    }

    /** @return the positions of an object's scheme, in order */
    public static int[] getSchemePosList(int obid) throws NotFoundException {
        // Positions need not be consecutive; removeScheme can leave gaps, such as 0, 2.
        return DSR.readInts(DATA_SOURCE, "select pos from scheme where obid = ? order by pos", obid);
    }

    /** @return the schema objects an object's scheme refers to, in position order */
    public static int[] getSchemeSOBIDList(int obid) throws NotFoundException {
        // String elements are skipped. This array can therefore be shorter than getScheme's, and
        // index i need not be position i.
        return DSR.readInts(DATA_SOURCE, "select sobid from scheme where obid = ? and sobid is not null order by pos",
                obid);
    }

    /** @return the objects whose scheme refers to schema object <code>sobid</code>, in order */
    public static int[] getSchemeOBIDList(int sobid) throws NotFoundException {
        // distinct: an object that refers to sobid at several positions is listed once.
        return DSR.readInts(DATA_SOURCE, "select distinct obid from scheme where sobid = ? order by obid", sobid);
    }

    public static void setSchemeSOBID(int obid, int pos, int sobid) throws NotFoundException, IntegrityException {
        // Clearing value keeps the row a pure reference, as createScheme writes it.
        DSR.write(DATA_SOURCE, "Scheme", obid, pos, "update scheme set sobid = ?, value = null where obid = ? and pos = ?",
                sobid, obid, pos);
    }

    public static void removeScheme(int obid, int pos) throws NotFoundException, IntegrityException {
        DSR.write(DATA_SOURCE, "Scheme", obid, pos, "delete from scheme where obid = ? and pos = ?", obid, pos);
    }

    // -------------------------------------------------------- transformations

    /**
     * Records the transformation from schema <code>fromSid</code> to schema <code>toSid</code>;
     * there is at most one between two schemas.
     *
     * @param action "add", "del", "ren", "ext", "con" or "ident"
     * @param fromObid the object of the from schema it concerns, -1 if none (as for an add)
     * @param toObid the object of the to schema it concerns, -1 if none (as for a delete)
     * @param function the IQL query that defines the extent
     * @param constraint the IQL constraint, or null
     */
    public static void createTransformation(String action, int fromObid, int toObid, int fromSid, int toSid,
            String function, String constraint) throws NotFoundException, IntegrityException {
        // The values bind in the column order of the insert, not the parameter order. (from_sid,
        // to_sid) is the primary key, so a second transformation between the same two schemas
        // throws IntegrityException.
        DSR.write(DATA_SOURCE, "Transformation", fromSid, toSid,
                "insert into transformation (action, from_obid, to_obid, from_sid, to_sid, iql_function,"
                        + " iql_constraint) values (?, ?, ?, ?, ?, ?, ?)",
                action, fromObid, toObid, fromSid, toSid, function, constraint);
    }

    /** @return the schemas that have a transformation to schema <code>toSid</code>, in order */
    public static int[] getTranFromSchema(int toSid) throws NotFoundException {
        // Because of the primary key, each from schema appears at most once.
        return DSR.readInts(DATA_SOURCE, "select from_sid from transformation where to_sid = ? order by from_sid",
                toSid);
    }

    /** @return the schemas that schema <code>fromSid</code> has a transformation to, in order */
    public static int[] getTranToSchema(int fromSid) throws NotFoundException {
        return DSR.readInts(DATA_SOURCE, "select to_sid from transformation where from_sid = ? order by to_sid",
                fromSid);
    }

    public static String getTranAction(int fromSid, int toSid) throws NotFoundException {
        return (String) tran("action", fromSid, toSid);
    }

    public static String getTranFunction(int fromSid, int toSid) throws NotFoundException {
        return (String) tran("iql_function", fromSid, toSid);
    }

    public static String getTranConstraint(int fromSid, int toSid) throws NotFoundException {
        return (String) tran("iql_constraint", fromSid, toSid);
    }

    /** @return the obid of the from schema's object, -1 if none */
    public static int getTranFromObject(int fromSid, int toSid) throws NotFoundException {
        // from_obid is NOT NULL, so the cast unboxes; -1 is the stored value for none.
        return (Integer) tran("from_obid", fromSid, toSid);
    }

    /** @return the obid of the to schema's object, -1 if none */
    public static int getTranToObject(int fromSid, int toSid) throws NotFoundException {
        // to_obid is NOT NULL as well; -1 is the stored value for none.
        return (Integer) tran("to_obid", fromSid, toSid);
    }

    /**
     * The primary key on (from_sid, to_sid) means at most one row matches.
     */
    private static Object tran(String column, int fromSid, int toSid) throws NotFoundException {
        return DSR.readValue(DATA_SOURCE, "No transformation from schema " + fromSid + " to " + toSid,
                "select " + column + " from transformation where from_sid = ? and to_sid = ?", fromSid, toSid);
    }

    public static void setTranAction(int fromSid, int toSid, String action) throws NotFoundException, IntegrityException {
        setTran("action", fromSid, toSid, action);
    }

    public static void setTranFromObject(int fromSid, int toSid, int obid) throws NotFoundException, IntegrityException {
        setTran("from_obid", fromSid, toSid, obid);
    }

    public static void setTranToObject(int fromSid, int toSid, int obid) throws NotFoundException, IntegrityException {
        setTran("to_obid", fromSid, toSid, obid);
    }

    public static void setTranFunction(int fromSid, int toSid, String function)
            throws NotFoundException, IntegrityException {
        setTran("iql_function", fromSid, toSid, function);
    }

    public static void setTranConstraint(int fromSid, int toSid, String constraint)
            throws NotFoundException, IntegrityException {
        setTran("iql_constraint", fromSid, toSid, constraint);
    }

    private static void setTran(String column, int fromSid, int toSid, Object value)
            throws NotFoundException, IntegrityException {
        DSR.write(DATA_SOURCE, "Transformation", fromSid, toSid,
                "update transformation set " + column + " = ? where from_sid = ? and to_sid = ?", value, fromSid, toSid);
    }

    /**
     * @return every transformation, each as the array action, from obid, to obid, from sid (an
     *         Integer), to sid (an Integer), function, constraint, in order of their schemas
     */
    public static Object[][] getTransformations() throws NotFoundException {
        // Each row read is an Object[] of seven columns, so the list converts to Object[][]. An
        // empty repository gives a zero-length array.
        return (Object[][]) DSR.read(DATA_SOURCE, "select action, from_obid, to_obid, from_sid, to_sid, iql_function,"
                + " iql_constraint from transformation order by from_sid, to_sid").toArray(new Object[0][]);
    }

    /**
     * @return the from and to sids of the transformations whose to object is <code>obid</code>,
     *         in order
     */
    public static int[][] getTranByToObject(int obid) throws NotFoundException {
        List rows = DSR.read(DATA_SOURCE,
                "select from_sid, to_sid from transformation where to_obid = ? order by from_sid, to_sid", obid);
        int[][] sids = new int[rows.size()][];
        for (int i = 0; i < sids.length; i++) {
            Object[] row = (Object[]) rows.get(i);
            // Both columns are part of the primary key, so neither is NULL.
            sids[i] = new int[] {(Integer) row[0], (Integer) row[1]};
        }
        return sids;
    }

    /** Sets a named property of a transformation, replacing any value it had. */
    public static void setTranProperty(int fromSid, int toSid, String name, String value)
            throws NotFoundException, IntegrityException {
        // An upsert: setting the same name twice leaves one row holding the last value. The
        // foreign key to transformation means a property cannot outlive its transformation;
        // removing the transformation removes its properties.
        DSR.write(DATA_SOURCE, "Transformation", fromSid, toSid,
                "insert into transformation_property (from_sid, to_sid, name, value) values (?, ?, ?, ?)"
                        + " on conflict (from_sid, to_sid, name) do update set value = excluded.value",
                fromSid, toSid, name, value);
    }

    /**
     * @throws NotFoundException if the transformation has no property of that name
     */
    public static String getTranProperty(int fromSid, int toSid, String name) throws NotFoundException {
        // A property set with a null value is found and returns null. It does not throw.
        return (String) DSR.readValue(DATA_SOURCE,
                "No property " + name + " of the transformation from schema " + fromSid + " to " + toSid,
                "select value from transformation_property where from_sid = ? and to_sid = ? and name = ?",
                fromSid, toSid, name);
    }

    public static void removeTransformation(int fromSid, int toSid) throws NotFoundException, IntegrityException {
        DSR.write(DATA_SOURCE, "Transformation", fromSid, toSid,
                "delete from transformation where from_sid = ? and to_sid = ?", fromSid, toSid);
    }

    // --------------------------------------------------------- access methods

    /**
     * Records how the data behind schema <code>sid</code> is reached.
     *
     * @param pid the protocol
     * @param wrapper the class name of the wrapper that reads the data
     * @param features the feature bits of the wrapper factory
     * @return the amid of the new access method
     */
    public static int createAccessMethod(int sid, String url, int pid, String dbDriver, String username,
            String password, String wrapper, int features) throws NotFoundException, IntegrityException {
        // features is NOT NULL, so getAccessMethodFeatures always unboxes.
        return DSR.write(DATA_SOURCE, "Schema", sid, -1,
                "insert into access_method (sid, url, pid, db_driver, username, password, wrapper, features)"
                        + " values (?, ?, ?, ?, ?, ?, ?, ?) returning amid",
                sid, url, pid, dbDriver, username, password, wrapper, features);
    }

    /** @return the access methods of a schema, in order */
    public static int[] getAccessMethodBySID(int sid) throws NotFoundException {
        return DSR.readInts(DATA_SOURCE, "select amid from access_method where sid = ? order by amid", sid);
    }

    public static int getAccessMethodSID(int amid) throws NotFoundException {
        // sid is NOT NULL in access_method, so the cast unboxes.
        return (Integer) accessMethod("sid", amid);
    }

    public static String getAccessMethodURL(int amid) throws NotFoundException {
        return (String) accessMethod("url", amid);
    }

    public static int getAccessMethodPID(int amid) throws NotFoundException {
        // pid is NOT NULL, so the cast unboxes.
        return (Integer) accessMethod("pid", amid);
    }

    public static String getAccessMethodDBDriver(int amid) throws NotFoundException {
        return (String) accessMethod("db_driver", amid);
    }

    public static String getAccessMethodUsername(int amid) throws NotFoundException {
        return (String) accessMethod("username", amid);
    }

    public static String getAccessMethodPassword(int amid) throws NotFoundException {
        return (String) accessMethod("password", amid);
    }

    /** @return the feature bits of the wrapper factory */
    public static int getAccessMethodFeatures(int amid) throws NotFoundException {
        return (Integer) accessMethod("features", amid);
    }

    private static Object accessMethod(String column, int amid) throws NotFoundException {
        return DSR.readValue(DATA_SOURCE, "No access method " + amid,
                "select " + column + " from access_method where amid = ?", amid);
    }

    public static void setAccessMethodSID(int amid, int sid) throws NotFoundException, IntegrityException {
        // The new sid must name an existing schema; the column references schema.
        setAccessMethod("sid", amid, sid);
    }

    public static void setAccessMethodURL(int amid, String url) throws NotFoundException, IntegrityException {
        setAccessMethod("url", amid, url);
    }

    public static void setAccessMethodPID(int amid, int pid) throws NotFoundException, IntegrityException {
        setAccessMethod("pid", amid, pid);
    }

    public static void setAccessMethodDBDriver(int amid, String dbDriver) throws NotFoundException, IntegrityException {
        setAccessMethod("db_driver", amid, dbDriver);
    }

    public static void setAccessMethodUsername(int amid, String username) throws NotFoundException, IntegrityException {
        setAccessMethod("username", amid, username);
    }

    private static void setAccessMethod(String column, int amid, Object value)
            throws NotFoundException, IntegrityException {
        DSR.write(DATA_SOURCE, "AccessMethod", amid, -1,
                "update access_method set " + column + " = ? where amid = ?", value, amid);
    }

    public static void removeAccessMethod(int amid) throws NotFoundException, IntegrityException {
        DSR.write(DATA_SOURCE, "AccessMethod", amid, -1, "delete from access_method where amid = ?", amid);
    }

    /** Removes every access method of a schema; a schema without any is left as it is. */
    public static void removeAccessMethodBySID(int sid) throws NotFoundException, IntegrityException {
        // A schema with no access methods gets no delete at all, so this never issues a write for
        // it.
        if (getAccessMethodBySID(sid).length > 0) {
            DSR.write(DATA_SOURCE, "Schema", sid, -1, "delete from access_method where sid = ?", sid);
        }
    }

    // -------------------------------------------------------------- protocols

    /** @return the pid of the new protocol */
    public static int createProtocol(String name) throws NotFoundException, IntegrityException {
        // name is unique, so a second protocol of the same name throws IntegrityException.
        return DSR.write(DATA_SOURCE, "Protocol", -1, -1, "insert into protocol (name) values (?) returning pid", name);
    }

    public static int getProtocolByName(String name) throws NotFoundException {
        return (Integer) DSR.readValue(DATA_SOURCE, "No protocol named " + name,
                "select pid from protocol where name = ?", name);
    }

    public static String getProtocolName(int pid) throws NotFoundException {
        return (String) DSR.readValue(DATA_SOURCE, "No protocol " + pid, "select name from protocol where pid = ?", pid);
    }

    /** @return the names of all protocols, in pid order */
    public static String[] getAllProtocols() throws NotFoundException {
        // The order follows pid, so the order of creation.
        return DSR.readStrings(DATA_SOURCE, "select name from protocol order by pid");
    }

    public static void setProtocolName(int pid, String name) throws NotFoundException, IntegrityException {
        DSR.write(DATA_SOURCE, "Protocol", pid, -1, "update protocol set name = ? where pid = ?", name, pid);
    }

    public static void removeProtocol(int pid) throws NotFoundException, IntegrityException {
        DSR.write(DATA_SOURCE, "Protocol", pid, -1, "delete from protocol where pid = ?", pid);
    }

    // ------------------------------------------------------------ SSD formats

    /** @return the sfid of the new semi-structured data format of schema <code>sid</code> */
    public static int createSSDFormat(int sid) throws NotFoundException, IntegrityException {
        // sid is unique in ssd_format. A second format for the same schema throws
        // IntegrityException.
        return DSR.write(DATA_SOURCE, "Schema", sid, -1, "insert into ssd_format (sid) values (?) returning sfid", sid);
    }

    /** @return the sfid of the format of schema <code>sid</code>, -1 if it has none */
    public static int getSSDFormatBySID(int sid) throws NotFoundException {
        int[] sfids = DSR.readInts(DATA_SOURCE, "select sfid from ssd_format where sid = ?", sid);
        // The unique sid means at most one sfid; no row gives -1.
        return sfids.length == 0 ? -1 : sfids[0];
    }

    /**
     * Gives schema object <code>obid</code> a pattern, in group <code>groupNo</code>, in format
     * <code>sfid</code>.
     *
     * @return the spid of the new pattern
     */
    public static int createSSDPattern(int sfid, int obid, String groupNo, String patternValue)
            throws NotFoundException, IntegrityException {
        // (sfid, obid) is unique: one pattern per object per format. A second one throws
        // IntegrityException.
        return DSR.write(DATA_SOURCE, "SSDFormat", sfid, obid,
                "insert into ssd_pattern (sfid, obid, group_no, pattern_value) values (?, ?, ?, ?) returning spid",
                sfid, obid, groupNo, patternValue);
    }

    /** @return the patterns of a format in spid order, each as the array spid, obid, group no, pattern value */
    public static Object[][] getSSDPatterns(int sfid) throws NotFoundException {
        // Each row becomes an Object[] of four, with spid and obid as Integers. A format without
        // patterns gives a zero-length array.
        return (Object[][]) DSR.read(DATA_SOURCE, "select spid, obid, group_no, pattern_value from ssd_pattern"
                + " where sfid = ? order by spid", sfid).toArray(new Object[0][]);
    }
}
