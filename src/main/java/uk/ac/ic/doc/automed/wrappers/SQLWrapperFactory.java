package uk.ac.ic.doc.automed.wrappers;

import java.awt.Color;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.InconsistentException;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.Construct;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.reps.TypeHierarchy;
import uk.ac.ic.doc.automed.reps.TypeMismatchException;

/**
 * Describes relational sources read through JDBC. Feature bits: 2 primary keys, 4 foreign keys,
 * 8 nullability, 16 data type, 32 maximum size, 64 ordinal position of each column, 128 tables
 * named with their SQL schema; 1 (indexes) is not supported.
 * <p>
 * The source schema, in model <code>sqlsrc_</code><i>features</i>, has one object per table
 * carrying its columns, as {@link SQLWrapper} queries it: a table
 * <code>&lt;&lt;[schema,]name,arity,column,[null],[type],[size],[position],column,...&gt;&gt;</code>
 * (named by the elements before the columns, e.g. <code>&lt;&lt;person,3&gt;&gt;</code>, with the
 * rows as tuples of arity values); a primary key <code>&lt;&lt;name,table,column,...&gt;&gt;</code>;
 * a foreign key <code>&lt;&lt;name,table,referenced table,column,referenced column,...&gt;&gt;</code>.
 * <p>
 * {@link #createAutoMedSchema} derives from it, by a pathway that adds the objects of model
 * <code>sql_</code><i>features</i> with queries over the source objects and then deletes the
 * source objects, the schema in that model: a table <code>&lt;&lt;t&gt;&gt;</code> (its extent:
 * the primary key values, as tuples if the key has several columns), a column
 * <code>&lt;&lt;t,c,[notnull|null],[type],[size],[position]&gt;&gt;</code> (named
 * <code>&lt;&lt;t,c&gt;&gt;</code>, of its SQL type with feature 16; its extent: pairs of key and
 * value), a primary key
 * <code>&lt;&lt;name,t,column,...&gt;&gt;</code> and a foreign key
 * <code>&lt;&lt;name,t,column,...,t2,column,...&gt;&gt;</code>. A table without a primary key is
 * keyed by all its columns. The SQL types are types of that model, each with its HDM type
 * (integer, float, string, boolean, else any); the model's type anyRelType stands for the HDM's
 * any type, so an HDM schema turned relational gets it where no SQL type fits.
 */
public class SQLWrapperFactory extends AutoMedWrapperFactory {

    /** The constructs of the source model, set by {@link #getModel()}. */
    protected Construct table, primary_key, foreign_key;

    /** The number of elements of a source table's scheme before its columns. */
    protected int tableSchemeLength;

    /** The type of the AutoMed model that stands for the HDM's any type. */
    public static final String ANY_TYPE = "anyRelType";

    /** The background colour of source schemas. */
    protected Color source_background_colour = new Color(255, 255, 204);

    public SQLWrapperFactory() {
        setModelBaseName("sql");
    }

    /** @return the SQL schema the tables are read from when the "SQL Schema" option is not set; null for all */
    public String getDefaultSchemaName(AutoMedWrapper w) {
        return null;
    }

    /** @return the number of elements of a source table's scheme before its columns: name and arity, and the SQL schema with feature 128 */
    public int getTableDetailsSchemeLength() {
        return isFeatureInUse(128) ? 3 : 2;
    }

    /** @return the number of elements of each column in a source table's scheme: its name and one per feature 8, 16, 32, 64 */
    public int getColumnDetailsSchemeLength() {
        // For example, with features 8 and 16 in use a column has 3 elements.
        int n = 1;
        for (int bit = 8; bit <= 64; bit *= 2) {
            n += isFeatureInUse(bit) ? 1 : 0;
        }
        return n;
    }

    /**
     * @return the name with the characters that would end or split a scheme element (comma,
     *         angle brackets, colon, white space) replaced by underscores; null for null
     */
    public String safeIQL(String name) {
        // For example, "order items" becomes order_items.
        return name == null ? null : name.replaceAll("[,<>:\\s]", "_");
    }

    /**
     * @return the source model for the features set, defined in the MDR if need be; sets the
     *         construct fields
     */
    public Model getModel() {
        tableSchemeLength = getTableDetailsSchemeLength();
        try {
            String name = getModelBaseName() + "src_" + features;
            // For an existing model only the constructs are looked up; the key constructs stay
            // null unless their features are in use.
            if (Model.exists(name)) {
                Model m = Model.getModel(name);
                table = m.getConstruct("table");
                primary_key = isFeatureInUse(2) ? m.getConstruct("primary_key") : null;
                foreign_key = isFeatureInUse(4) ? m.getConstruct("foreign_key") : null;
                return m;
            }
            Model m = Model.createModel(name);
            table = m.createConstruct("table", 1, true);
            // These are the name elements before the columns; the repeating column part follows.
            for (int i = 0; i < tableSchemeLength; i++) {
                table.addNodeNameScheme(true);
            }
            table.createConstructScheme(1, null, false, 0, 0, -1);
            if (isFeatureInUse(2)) {
                primary_key = constraint(m, "primary_key", table, null);
            }
            if (isFeatureInUse(4)) {
                foreign_key = constraint(m, "foreign_key", table, table);
            }
            return m;
        } catch (AutoMedException e) {
            throw new InconsistentException("Cannot define the source model: " + e.getMessage(), e);
        }
    }

    /**
     * Defines a constraint construct: a name, a table and one or more elements, all of them
     * naming it; the elements refer to objects of <code>element</code>, or are strings if it
     * is null.
     */
    private static Construct constraint(Model m, String name, Construct table, Construct element)
            throws NotFoundException, IntegrityException {
        Construct c = m.createConstruct(name, 4, false);
        c.addConstraintScheme(true);
        c.addReferenceScheme(table, true);
        // Passing the table as element marks the foreign key of the source model.
        if (element == table) {
            // a foreign key of the source model: the referenced table, then column names
            c.addReferenceScheme(table, true);
            element = null;
        }
        c.createConstructScheme(element == null ? 1 : 2, element, true, 0, 1, 0);
        return c;
    }

    /**
     * @return the model <code>sql_</code><i>features</i> of the schemas derived from source
     *         schemas, defined in the MDR if need be
     */
    public Model getAutoMedModel() {
        try {
            String name = getModelBaseName() + "_" + features;
            if (Model.exists(name)) {
                return Model.getModel(name);
            }
            Model m = Model.createModel(name);
            // the type of columns whose HDM type has no SQL type of its own (RelationalOutputter writes it as varchar)
            m.getTypeHierarchy().addTypeToHierarchy(ANY_TYPE, null, TypeHierarchy.HDM_TYPE_ANY);
            Construct t = m.createConstruct("table", 1, true);
            t.addNodeNameScheme(true);
            Construct c = m.createConstruct("column", 2, false);
            c.addReferenceScheme(t, true);
            c.addNodeNameScheme(true);
            // One more name element is added per feature 8 to 64 in use, after the column's name.
            for (int i = 1; i < getColumnDetailsSchemeLength(); i++) {
                c.addNodeNameScheme(false);
            }
            if (isFeatureInUse(2)) {
                constraint(m, "primary_key", t, c);
            }
            if (isFeatureInUse(4)) {
                constraint(m, "foreign_key", t, c);
            }
            return m;
        } catch (AutoMedException e) {
            throw new InconsistentException("Cannot define the AutoMed model: " + e.getMessage(), e);
        }
    }

    /**
     * Reads the tables of the SQL schema that the "SQL Schema" option names (or the default
     * one), their columns and keys from the JDBC metadata of the wrapper's connection into its
     * source schema.
     */
    protected void populateSchema(AutoMedWrapper wrapper) throws DataSourceException {
        // This is rejected before anything is read.
        if (isFeatureInUse(1)) {
            throw new DataSourceException("Indexes not supported by this wrapper.");
        }
        // This sets the construct fields and tableSchemeLength used below.
        getModel();
        factoryInUse = true;
        try {
            Schema s = wrapper.getSchema();
            DatabaseMetaData meta = ((SQLWrapper) wrapper).con.getMetaData();
            String sqlSchema = wrapper.getOption(SQLWrapper.OPTION_SCHEMA_NAME);
            // The default here is null, so tables of all SQL schemas are read.
            if (sqlSchema == null) {
                sqlSchema = getDefaultSchemaName(wrapper);
            }
            Map tables = new LinkedHashMap(); // "schema.table" -> its object
            // Only base tables are read, not views.
            ResultSet rs = meta.getTables(null, sqlSchema, "%", new String[] {"TABLE"});
            while (rs.next()) {
                // Tables are keyed as schema.table, with an empty schema when the driver reports
                // none; the map keeps the order in which the tables were listed.
                tables.put(Objects.toString(rs.getString(2), "") + "." + rs.getString(3), null);
            }
            rs.close();
            for (Object key : new ArrayList(tables.keySet())) {
                // The schema ends at the first dot, so a table name containing dots stays whole.
                String schema = ((String) key).substring(0, ((String) key).indexOf('.'));
                String name = ((String) key).substring(schema.length() + 1);
                // An empty schema is passed as null, which JDBC takes as not narrowing the search
                // by schema.
                String schemaPattern = schema.isEmpty() ? null : schema;
                List cons = new ArrayList();
                if (isFeatureInUse(128)) {
                    cons.add(safeIQL(schema));
                }
                cons.add(safeIQL(name));
                cons.add("arity");
                ResultSet cols = meta.getColumns(null, schemaPattern, name, "%");
                int arity = 0;
                while (cols.next()) {
                    cons.add(safeIQL(cols.getString("COLUMN_NAME")));
                    if (isFeatureInUse(8)) {
                        // Only columnNoNulls gives notnull; an unknown nullability counts as null.
                        cons.add(cols.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls ? "notnull" : "null");
                    }
                    if (isFeatureInUse(16)) {
                        cons.add(safeIQL(cols.getString("TYPE_NAME")));
                    }
                    if (isFeatureInUse(32)) {
                        cons.add(String.valueOf(cols.getInt("COLUMN_SIZE")));
                    }
                    if (isFeatureInUse(64)) {
                        cons.add(String.valueOf(cols.getInt("ORDINAL_POSITION")));
                    }
                    arity++;
                }
                cols.close();
                // The arity placeholder is filled in once the column count is known. It sits just
                // before the columns, at index 1, or at index 2 with feature 128.
                cons.set(tableSchemeLength - 1, String.valueOf(arity));
                SchemaObject so = s.createSchemaObject(table, cons.toArray());
                tables.put(key, so);
                if (isFeatureInUse(2)) {
                    // getPrimaryKeys lists rows by column name; the TreeMap puts the columns back
                    // in key order.
                    Map pk = new TreeMap(); // KEY_SEQ -> column
                    String pkName = null;
                    ResultSet keys = meta.getPrimaryKeys(null, schemaPattern, name);
                    while (keys.next()) {
                        pk.put(Integer.valueOf(keys.getInt("KEY_SEQ")), safeIQL(keys.getString("COLUMN_NAME")));
                        pkName = keys.getString("PK_NAME");
                    }
                    keys.close();
                    if (!pk.isEmpty()) {
                        cons = new ArrayList(pk.values());
                        cons.add(0, so);
                        // The scheme is the key name, then the table object, then the columns.
                        // Without PK_NAME the key is named as the table name plus _pk.
                        cons.add(0, pkName == null ? name + "_pk" : safeIQL(pkName));
                        s.createSchemaObject(primary_key, cons.toArray());
                    }
                }
            }
            // Foreign keys are read only once every table object exists, so a key may refer to a
            // table listed after its own.
            if (isFeatureInUse(4)) {
                for (Object key : tables.keySet()) {
                    String schema = ((String) key).substring(0, ((String) key).indexOf('.'));
                    String name = ((String) key).substring(schema.length() + 1);
                    Map fks = new LinkedHashMap(); // name -> scheme
                    ResultSet keys = meta.getImportedKeys(null, schema.isEmpty() ? null : schema, name);
                    while (keys.next()) {
                        Object to = tables.get(Objects.toString(keys.getString("PKTABLE_SCHEM"), "") + "." + keys.getString("PKTABLE_NAME"));
                        // Without FK_NAME the key is named after both tables, e.g.
                        // orders_person_fk.
                        String fkName = keys.getString("FK_NAME") == null
                                ? safeIQL(name + "_" + keys.getString("PKTABLE_NAME") + "_fk")
                                : safeIQL(keys.getString("FK_NAME"));
                        // Rows whose referenced table was not read, for example one in another SQL
                        // schema, are left out.
                        if (to != null) {
                            // A key over several columns comes as one row per column pair; rows
                            // sharing a name build one scheme of pairs.
                            if (!fks.containsKey(fkName)) {
                                fks.put(fkName, new ArrayList(List.of(fkName, tables.get(key), to)));
                            }
                            ((List) fks.get(fkName)).add(safeIQL(keys.getString("FKCOLUMN_NAME")));
                            ((List) fks.get(fkName)).add(safeIQL(keys.getString("PKCOLUMN_NAME")));
                        }
                    }
                    keys.close();
                    for (Object fk : fks.values()) {
                        s.createSchemaObject(foreign_key, ((List) fk).toArray());
                    }
                }
            }
            s.setBackgroundColor(source_background_colour);
        } catch (SQLException | AutoMedException e) {
            throw new DataSourceException("Failed to read the metadata of " + wrapper.url + ": " + e.getMessage(), e);
        }
    }

    /**
     * Derives the schema of model <code>sql_</code><i>features</i> from the wrapper's source
     * schema (see the class comment); the last schema of the pathway takes the name.
     */
    public Schema createAutoMedSchema(AutoMedWrapper wrapper, String name) throws IntegrityException, NotFoundException {
        Model sql = getAutoMedModel();
        // This call is needed for the construct fields and tableSchemeLength that the source
        // objects are matched against.
        getModel();
        Construct t = sql.getConstruct("table"), c = sql.getConstruct("column");
        int length = getColumnDetailsSchemeLength();
        Schema src = wrapper.getSchema(), s = src;
        SchemaObject[] objs = src.getSchemaObjects();
        Map keyOf = new HashMap(); // source table -> its key columns
        for (int i = 0; i < objs.length; i++) {
            if (objs[i].getConstruct() == primary_key) {
                Object[] pk = objs[i].getSchemeDefinition();
                // pk[1] is the source table object; the key's columns start at index 2.
                keyOf.put(pk[1], List.of(pk).subList(2, pk.length));
            }
        }
        Map newTables = new HashMap(); // source table -> table
        Map newColumns = new HashMap(); // source table -> (column name -> column)
        Map deletions = new LinkedHashMap(); // source object -> the query of its deletion
        try {
            for (int i = 0; i < objs.length; i++) {
                if (objs[i].getConstruct() != table) {
                    // Keys are only deleted, with no query, and only after the new objects exist.
                    deletions.put(objs[i], null);
                    continue;
                }
                Object[] def = objs[i].getSchemeDefinition();
                // This is the number of columns in the table. With 2 leading elements and 3 per
                // column, a scheme of 11 elements has 3 columns.
                int n = (def.length - tableSchemeLength) / length;
                List key = (List) keyOf.get(objs[i]);
                String row = "", keyVars = "";
                for (int j = 0; j < n; j++) {
                    row += (j > 0 ? "," : "") + "c" + j;
                    // With no primary key every column is part of the key. Otherwise a column is a
                    // key column when its name is among the primary key's columns.
                    if (key == null || key.contains(def[tableSchemeLength + j * length])) {
                        keyVars += (keyVars.length() > 0 ? "," : "") + "c" + j;
                    }
                }
                // tableKey is a single variable such as c0 for a one-column key, or a tuple such
                // as {c0,c2}.
                String tableKey = keyVars.indexOf(',') < 0 ? keyVars : "{" + keyVars + "}";
                String generator = " | {" + row + "} <- " + objs[i].getSchemeNamesString() + "]";
                // a key of one column is its value, not a tuple of one; the wrapper answers tuples
                String keys = "[{" + keyVars + "}" + generator;
                // def[tableSchemeLength - 2] is the table name, which sits just before the arity;
                // with feature 128 the SQL schema comes before it.
                s = s.applyAddTransformation(t, new Object[] {def[tableSchemeLength - 2]},
                        keyVars.equals(tableKey) ? "[k | {k} <- " + keys + "]" : keys, null);
                SchemaObject newTable = added(s);
                newTables.put(objs[i], newTable);
                Map columns = new HashMap();
                newColumns.put(objs[i], columns);
                // Key variables are renamed from c to k so that they do not clash with the column
                // variables of the rebuilt rows; {c0,c2} becomes {k0,k2}.
                String rebuilt = " | " + tableKey.replace('c', 'k') + " <- " + newTable.getSchemeNamesString();
                for (int j = 0; j < n; j++) {
                    Object[] column = new Object[1 + length];
                    column[0] = newTable;
                    System.arraycopy(def, tableSchemeLength + j * length, column, 1, length);
                    // The column's extent pairs the row's key with its value, e.g. [{c0,c1} |
                    // {c0,c1,c2} <- <<person,3>>] for column 1 keyed by column 0.
                    String query = "[{" + tableKey + ",c" + j + "}" + generator;
                    if (isFeatureInUse(16)) {
                        // the column's object is of its SQL type, made a type of the model if need be
                        String type = (String) column[isFeatureInUse(8) ? 3 : 2];
                        try {
                            sql.getTypeHierarchy().getType(type);
                        } catch (NotFoundException e) {
                            // Types not yet in the model are placed under ANY_TYPE, with the HDM
                            // type that hdmType gives.
                            sql.getTypeHierarchy().addTypeToHierarchy(type, ANY_TYPE, hdmType(type));
                        }
                        s = s.applyAddTransformation(c, new AutoMedString(type), column, query, null);
                    } else {
                        s = s.applyAddTransformation(c, column, query, null);
                    }
                    columns.put(column[1], added(s));
                    rebuilt += "; {" + tableKey.replace('c', 'k') + ",c" + j + "} <- " + added(s).getSchemeNamesString();
                }
                // The source table is deleted with a query that rebuilds its rows from the new
                // objects: the k variables run over the new table, and each column's pairs join on
                // them. For example, with key c0 it is [{c0,c1} | k0 <- <<person>>; {k0,c0} <-
                // <<person,id>>; {k0,c1} <- <<person,name>>].
                deletions.put(objs[i], "[{" + row + "}" + rebuilt + "]");
            }
            for (int i = 0; i < objs.length; i++) {
                Object[] def = objs[i].getSchemeDefinition();
                // For keys def[1] is the source table; for tables the lookup yields a value that
                // is not used.
                Map columns = (Map) newColumns.get(def.length > 1 ? def[1] : null);
                if (objs[i].getConstruct() == primary_key) {
                    Object[] pk = new Object[def.length];
                    pk[0] = def[0];
                    pk[1] = newTables.get(def[1]);
                    for (int j = 2; j < def.length; j++) {
                        pk[j] = columns.get(def[j]);
                    }
                    s = s.applyAddTransformation(sql.getConstruct("primary_key"), pk, null, null);
                } else if (objs[i].getConstruct() == foreign_key) {
                    // <<name,t,t2,c,c2,...>> to <<name,t,c...,t2,c2...>>
                    int n = (def.length - 3) / 2;
                    // With n column pairs, <<fk,t,t2,a,x,b,y>> (7 elements, n = 2) becomes
                    // <<fk,t,a,b,t2,x,y>>.
                    Object[] fk = new Object[def.length];
                    fk[0] = def[0];
                    fk[1] = newTables.get(def[1]);
                    fk[2 + n] = newTables.get(def[2]);
                    for (int j = 0; j < n; j++) {
                        fk[2 + j] = columns.get(def[3 + 2 * j]);
                        // Referenced columns are looked up among the new columns of the referenced
                        // table.
                        fk[3 + n + j] = ((Map) newColumns.get(def[2])).get(def[4 + 2 * j]);
                    }
                    s = s.applyAddTransformation(sql.getConstruct("foreign_key"), fk, null, null);
                }
            }
            // An empty source schema gives no transformations, so a new empty schema takes the
            // name.
            if (deletions.isEmpty()) {
                return Schema.createSchema(name);
            }
            // the keys first, as they refer to the tables
            List order = new ArrayList(deletions.keySet());
            // Tables sort last. The sort is stable, so the keys keep their order among themselves.
            order.sort((a, b) -> (((SchemaObject) a).getConstruct() == table ? 1 : 0)
                    - (((SchemaObject) b).getConstruct() == table ? 1 : 0));
            for (int i = 0; i < order.size(); i++) {
                // Only the last deletion names the resulting schema.
                s = s.applyDeleteTransformation((SchemaObject) order.get(i), (String) deletions.get(order.get(i)), null,
                        i == order.size() - 1 ? name : null);
            }
            return s;
        } catch (TypeMismatchException e) {
            throw new InconsistentException("The source schema does not fit model " + sql.getName(), e);
        }
    }

    /** @return the HDM type of an SQL type: integer, float, string or boolean, else any */
    private static String hdmType(String sqlType) {
        // Matching is done in lower case, so INT4 and int4 agree. For example, "double precision"
        // gives float and "character varying" gives string.
        String t = sqlType.toLowerCase();
        return t.matches("int[248]?|integer|smallint|bigint|serial[248]?") ? TypeHierarchy.HDM_TYPE_INTEGER
                : t.matches("float[48]?|real|double.*|numeric|decimal") ? TypeHierarchy.HDM_TYPE_FLOAT
                : t.matches("varchar|text|bpchar|char.*") ? TypeHierarchy.HDM_TYPE_STRING
                : t.matches("bool(ean)?") ? TypeHierarchy.HDM_TYPE_BOOL : TypeHierarchy.HDM_TYPE_ANY;
    }

    /** @return the object the transformation to <code>s</code> added */
    private static SchemaObject added(Schema s) throws NotFoundException {
        return s.getTransformations()[0].getSchemaObject(s);
    }

    protected AutoMedWrapper newAutoMedWrapper() {
        return new SQLWrapper();
    }
}
