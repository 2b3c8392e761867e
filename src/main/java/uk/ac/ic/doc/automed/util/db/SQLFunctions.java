/*
 * Hands out numbers from named counters kept in the sequences table: nextVal reads a counter's
 * current value, writes back that value plus one, and returns the value it read.
 */
package uk.ac.ic.doc.automed.util.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SQLFunctions {

    public static final String SEQUENCE_TABLE = "sequences";

    /**
     * Synchronized on the class, so calls within one JVM do not interleave their read and update;
     * a stored 41 returns 41 and leaves 42.
     */
    public static synchronized long nextVal(Connection conn, String seqName) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement("SELECT VALUE FROM " + SEQUENCE_TABLE + " WHERE NAME = ?");
        stmt.setString(1, seqName);
        long nextVal = 0l;

        ResultSet res = stmt.executeQuery();
        // With no row for seqName, nextVal stays 0, the UPDATE matches nothing, and 0 is returned
        // on every call.
        if (res.next()) {
            // get the next value
            nextVal = res.getLong(1);
        }
        // release the resultset
        res.close();
        stmt.close();

        // increment the value in the sequence table
        PreparedStatement update = conn.prepareStatement("UPDATE " + SEQUENCE_TABLE + " SET VALUE=? WHERE NAME = ?");
        update.setLong(1, nextVal + 1l);
        update.setString(2, seqName);
        update.execute();
        update.close();
        return nextVal;
    }
}
