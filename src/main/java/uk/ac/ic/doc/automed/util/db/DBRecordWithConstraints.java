/*
 * Extends a database record so that it carries a pair of query graphs, the query over a table and
 * one tuple from it, instead of a column list and row; the getters return them and toString prints
 * both.
 */
package uk.ac.ic.doc.automed.util.db;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;

public class DBRecordWithConstraints extends DBRecord implements Serializable {
    private ASG tableQuery;

    private ASG tuple;

    private transient String[] indexAttrs;

    private transient int[][] rgs;

    public DBRecordWithConstraints(List fields, Vector row) {
        super(fields, row);
    }

    public DBRecordWithConstraints(ASG query, ASG tuple) {
        // Passes null fields and row, so the inherited column getters would fail on the null field
        // list for records built this way.
        super(null, null);
        this.tableQuery = query;
        this.tuple = tuple;
    }

    public ASG getQuery() {
        return this.tableQuery;
    }

    public ASG getTuple() {
        return this.tuple;
    }

    /**
     * Shows both ASGs; for records built with the fields-and-row constructor they print as null.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\nview: ").append(this.tableQuery).append("\n-->tuple: ").append(this.tuple);
        return sb.toString();
    }

}
