/*
 * Builds an AutoMed schema from the JDBC metadata of an MSAccessWrapper's connection.
 * populateSchema reads each table of type TABLE, collects its columns into one table scheme whose
 * layout depends on the inherited feature flags, and creates a primary key scheme when key columns
 * are found. It relies on inherited members (isFeatureInUse, safeIQL, tableSchemeLength, table,
 * primary_key, source_background_colour). newAutoMedWrapper supplies the MSAccessWrapper type that
 * populateSchema casts to in order to reach the package-private getConnection.
 */
package uk.ac.evmerel.dcs.automed.wrappers;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import uk.ac.ic.doc.automed.InconsistentException;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapper;
import uk.ac.ic.doc.automed.wrappers.DataSourceException;
import uk.ac.ic.doc.automed.wrappers.SQLWrapperFactory;

/**
 * <p/>
 * Title: MSAccessWrapperFactory
 * </p>
 */
public class MSAccessWrapperFactory extends SQLWrapperFactory {

    /**
     * The wrapper argument is ignored; every wrapper gets "public".
     */
    public String getDefaultSchemaName(AutoMedWrapper w) {
        return "public";
    }

    protected AutoMedWrapper newAutoMedWrapper() {
        return new MSAccessWrapper();
    }

    /**
     * Any InconsistentException passes through unchanged, and every other exception is wrapped in
     * one with the message "Failed to read metadata".
     */
    protected void populateSchema(AutoMedWrapper wrapper) throws DataSourceException {
        try {
            SchemaObject schobj;
            ArrayList cons;
            String schema, name, nullable;
            String columnName, nullability;
            HashMap tableNameToTableSchemeMap;
            String primaryKeyName;
            getModel();
            factoryInUse = true;

            // The wrapper must be an MSAccessWrapper; any other type fails this cast and ends up
            // wrapped as an InconsistentException.
            DatabaseMetaData meta = ((MSAccessWrapper) wrapper).getConnection().getMetaData();

            // Map from qualified table name to its table scheme
            tableNameToTableSchemeMap = new HashMap();

            if (wrapper.getOption("SQL Schema") == null) {
                getDefaultSchemaName(wrapper);
            }

            // Null catalog and schema with the "%" pattern match every table, and the type filter
            // leaves out views and system tables.
            ResultSet rs = meta.getTables(null, null, "%", new String[]{"TABLE"});

            while (rs.next()) {
                // Columns 2 and 3 of the JDBC getTables result are TABLE_SCHEM and TABLE_NAME.
                schema = safeIQL(rs.getString(2));
                name = safeIQL(rs.getString(3));

                if (AutoMedWrapper.atDebugLevel(1)) {
                    System.out.println("Reading metadata for " + name + " in schema " + schema + ",catalogue " + rs.getString(1));
                }
                // The scheme is laid out as [schema when feature 128 is on], table name, an
                // "arity" placeholder, and then one group of entries for each column.
                cons = new ArrayList();
                // If the key syntax has been extended, we must include the schema name component
                if (isFeatureInUse(128)) {
                    cons.add(schema);
                }
                cons.add(name);
                cons.add("arity");
                // The count starts at 1, so after the loop it is one more than the number of
                // columns; for three columns it reaches 4, and the arity is later written as "3".
                int noOfColumns = 1;

                if (AutoMedWrapper.atDebugLevel(3)) {
                    System.out.println("Reading data for " + name);
                }

                ResultSet colrs = meta.getColumns(null, schema, name, "%");
                while (colrs.next()) {
                    // - 1:TABLE_CAT 2.TABLE_SCHEM 3.TABLE_NAME 4. COLUMN_NAME 5.DATA_TYPE
                    // - 6.TYPE_NAME 7.COLUMN_SIZE 8.BUFFER_LENGTH 9.DECIMAL_DIGITS 10.NUM_PREC_RADIX 11.NULLABLE
                    // - 12.REMARKS 13.COLUMN_DEF 14.SQL_DATA_TYPE 15.SQL_DATETIME_SUB 16.CHAR_OCTET_LENGTH
                    // - 17.ORDINAL_POSITION 18.IS_NULLABLE
                    nullability = null;
                    columnName = safeIQL(colrs.getString(4));
                    // NULLABLE (column 11) values 0 and 1 map directly to "notnull" and "null".
                    // Value 2, or any other value, leaves nullability null and falls through to
                    // the IS_NULLABLE check.
                    all:
                    {
                        switch (colrs.getInt(11)) {
                            case 0:
                                nullability = "notnull";
                                break all;
                            case 1:
                                nullability = "null";
                                break all;
                            case 2:
                                break all;
                        }
                    }
                    // IS_NULLABLE (column 18) is only consulted when NULLABLE gave no answer; any
                    // text other than "NO" or "YES" yields "unknown".
                    if (nullability == null) {
                        nullable = safeIQL(colrs.getString(18));
                        if ("NO".equals(nullable)) {
                            nullability = "notnull";
                        } else if ("YES".equals(nullable)) {
                            nullability = "null";
                        } else {
                            nullability = "unknown";
                        }
                    }

                    // Column 7 is COLUMN_SIZE, and a null value is recorded as "-1".
                    String datatype = safeIQL(colrs.getString(7));
                    if (datatype == null) {
                        datatype = "-1";
                    }

                    // At debug level 9, all 18 standard getColumns fields are dumped for each
                    // column.
                    if (AutoMedWrapper.atDebugLevel(9)) {
                        for (int i = 1; i < 19; i++)
                            System.out.println("MD[" + i + "]=" + colrs.getObject(i));
                    }
                    if (AutoMedWrapper.atDebugLevel(5)) {
                        System.out.println("Column: " + name + "." + columnName + "=" + nullability + "," + colrs.getString(6) + "," + datatype + "," + colrs.getString(17));
                    }

                    // Each column adds its name plus one entry for each of the features 8, 16, 32
                    // and 64 that is on, in that order, so every column takes the same number of
                    // slots. With only 8 and 16 on, a column adds name, nullability and TYPE_NAME.
                    cons.add(columnName);
                    // constraints
                    if (isFeatureInUse(8)) {
                        cons.add(nullability);
                    }
                    // data type
                    if (isFeatureInUse(16)) {
                        cons.add(safeIQL(colrs.getString(6)));
                    }
                    // maximum size
                    if (isFeatureInUse(32)) {
                        cons.add(datatype);
                    }
                    // ordinal position
                    if (isFeatureInUse(64)) {
                        cons.add(safeIQL(colrs.getString(17)));
                    }
                    noOfColumns++;
                }
                colrs.close();

                // Above we recorded just table and column names, go back and set arity in it.
                cons.set(tableSchemeLength - 1, String.valueOf(noOfColumns - 1));
                if (AutoMedWrapper.atDebugLevel(5)) {
                    System.out.print("Creating scheme <<");
                    for (int k = 0; k < cons.size(); k++) {
                        if (k > 0) {
                            System.out.print(',');
                        }
                        System.out.print(cons.get(k));
                    }
                    System.out.println(">>");
                }

                // The table scheme object is created here, before the key scheme, because the key
                // scheme below embeds it.
                schobj = wrapper.getSchema().createSchemaObject(table, cons.toArray());
                tableNameToTableSchemeMap.put(schema + "." + name, schobj);

                // keys
                if (isFeatureInUse(2)) {

                    // The key scheme is laid out as [name_pk, the table scheme object, key column
                    // names...].
                    cons = new ArrayList();

                    // Generate the scheme for the PK that is wrapped in, if it exists.
                    primaryKeyName = name + "_pk";
                    cons.add(primaryKeyName); // this is the primary key scheme name
                    cons.add(schobj);

                    // The index rows are read with unique=true and approximate=true; column 6 is
                    // INDEX_NAME and column 9 is COLUMN_NAME. Only rows whose index name equals
                    // "PrimaryKey", ignoring case, add a key column.
                    ResultSet pkrs = meta.getIndexInfo(null, null, name, true, true);
                    while (pkrs.next()) {
                        // INDEX_NAME (6) is "PrimaryKey" for the primary key index, COLUMN_NAME is 9
                        String ptype = pkrs.getString(6);
                        if (ptype != null && ptype.equalsIgnoreCase("PrimaryKey")) {
                            cons.add(pkrs.getString(9));
                        }
                    }
                    pkrs.close();

                    if (primaryKeyName != null) {
                        cons.set(0, primaryKeyName);
                    }
                    // More than two entries means at least one key column was found; a table with
                    // none gets no key scheme.
                    if (cons.size() > 2) // have added a key component
                    {
                        wrapper.getSchema().createSchemaObject(primary_key, cons.toArray());
                    }

                    // indexes
                    if (isFeatureInUse(1)) {
                        // This check is reached only when feature 2 is also on, and it aborts
                        // population at the first table.
                        throw new DataSourceException("Indexes not supported by this wrapper.");
                    }
                }
            } // table loop
            rs.close();

            // foreign keys
            if (isFeatureInUse(4)) {
                // This runs only after every table has been processed, so the table schemes are
                // already created when it fails.
                throw new DataSourceException("Foreign keys not supported by this wrapper.");
            }

            // same colour for all tables
            wrapper.getSchema().setBackgroundColor(source_background_colour);

        } catch (InconsistentException e) {
            throw e;
        } catch (Exception e) {
            throw new InconsistentException("Failed to read metadata", e);
        }
    }

}
