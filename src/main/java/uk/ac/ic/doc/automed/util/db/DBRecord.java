/*
 * Wraps one database row together with the column names that label it, so callers can read a cell
 * by name rather than by position. Each typed getter looks the name up in the field list, takes
 * the value at the same position in the row, and casts it to the requested type. An unknown name
 * or a null cell becomes a NotFoundException.
 */
package uk.ac.ic.doc.automed.util.db;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import uk.ac.ic.doc.automed.NotFoundException;

/**
 * Represents a tuple of relational values, as extracted from a RDBMS, via JDBC
 * 
 */
public class DBRecord implements Serializable {
    /**
     * Column names; position i here labels position i in row.
     */
    protected List fields;

    protected Vector row;

    public DBRecord(List fields, Vector row) {
        this.fields = fields;
        this.row = row;
    }

    public String getStringValue(String column) throws NotFoundException {
        return (String) getColumnValue(column);
    }

    public double getDoubleValue(String column) throws NotFoundException {
        return ((Double) getColumnValue(column)).doubleValue();
    }

    public int getIntegerValue(String column) throws NotFoundException {
        return ((Integer) getColumnValue(column)).intValue();
    }

    /**
     * Uses List.indexOf, so with duplicate column names the first match wins; for fields [id,
     * name] and row [7, null], asking for name finds index 1 and then throws because the cell is
     * null.
     */
    private Object getColumnValue(String columnName) throws NotFoundException {
        int columnIdx = this.fields.indexOf(columnName);
        if (columnIdx == -1)
        {
            throw new NotFoundException("column " + columnName + " was not found");
        }
        Object value = this.row.get(columnIdx);
        if (value == null) {
            throw new NotFoundException("value is NULL for column " + columnName);
        }
        return value;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("Tuple[");
        try {
            Iterator itr = this.fields.iterator();
            while (itr.hasNext()) {
                String field = (String) itr.next();
                sb.append(field + "=" + this.getColumnValue(field));
                sb.append(";");
            }
        } catch (NotFoundException e) {
            e.printStackTrace();
        }
        sb.append("]");
        return sb.toString();
    }
}
