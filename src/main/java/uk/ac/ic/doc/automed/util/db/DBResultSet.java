/*
 * Holds rows that share one list of column names and hands each out as a record, either in order
 * through a cursor or by position. hasNext and next move the cursor; getRecord leaves it where it
 * is.
 */
package uk.ac.ic.doc.automed.util.db;

import java.util.List;
import java.util.Vector;

import uk.ac.ic.doc.automed.NotFoundException;

/**
 * Provides an abstraction over a list of records from a RDBMS
 * 
 */
public class DBResultSet {
    private List _fields;

    private Vector _rawResults;

    private int _rowPointer;

    public static final int DB_STRING = 1;

    public static final int DB_FLOAT = 2;

    public static final int DB_INT = 3;

    /**
     * 
     * @param fields
     *            The list of columns
     * @param rawResults
     *            List of rows, each row has a value per column
     */
    public DBResultSet(List fields, Vector rawResults) {
        super();
        this._rawResults = rawResults;
        this._fields = fields;
        // A null row list becomes empty, so size reports 0 and hasNext is false instead of
        // failing.
        if(this._rawResults == null)
        {
            this._rawResults = new Vector();
        }
        // -1 means nothing read yet; next pre-increments it, so the first call returns row 0.
        this._rowPointer = -1;
    }

    public int size() {
        return this._rawResults.size();
    }

    public boolean hasNext() {
        boolean hasNext = false;
        if ((this._rowPointer) < this.size() - 1) {
            hasNext = true;
        }
        return hasNext;
    }

    public DBRecord next() throws NotFoundException {
        if (this.hasNext()) {
            return new DBRecord(this._fields, (Vector) this._rawResults.get(++this._rowPointer));
        }
        throw new NotFoundException("No more records in result set");
    }

    public DBRecord getRecord(int recordNo) throws NotFoundException {
        // Only the upper bound is checked; a negative index reaches Vector.get and raises its
        // out-of-bounds exception rather than NotFoundException.
        if (recordNo > this.size() - 1) {
            throw new NotFoundException("Record not found at index " + recordNo);
        }
        return new DBRecord(this._fields, (Vector) this._rawResults.get(recordNo));
    }
}
