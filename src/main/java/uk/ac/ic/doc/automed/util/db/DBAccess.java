package uk.ac.ic.doc.automed.util.db;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Runs SQL over one JDBC connection. Made by {@link DBAccessFactory}.
 */
public class DBAccess extends DBEmbedded {

    protected DBAccess(String url, String username, String password, Properties driverProperties)
            throws DBInstanceException {
        super(url, username, password, driverProperties);
    }

    /**
     * @return the rows of the query; the statement stays open with them
     */
    public ResultSet executeQuery(String sql) throws SQLException {
        // The statement is not closed here, because closing it would close the returned ResultSet;
        // the caller owns both.
        Statement st = connection.createStatement();
        return st.executeQuery(sql);
    }

    /**
     * @return the current row of <code>rs</code>, by column name (in lower case)
     */
    public Map getCurrentRow(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        Map row = new HashMap();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            // JDBC columns are numbered from 1. Names are lower-cased, so two columns whose names
            // differ only in case share one key and the later column wins.
            row.put(md.getColumnName(i).toLowerCase(), rs.getObject(i));
        }
        return row;
    }

    /**
     * @return true if the database has a table of that name, in any case
     */
    public boolean isTableExist(String tableName) throws SQLException {
        DatabaseMetaData md = connection.getMetaData();
        // Null catalog, schema and name pattern list every table the connection can see, so the
        // name match is done here, ignoring case.
        ResultSet rs = md.getTables(null, null, null, new String[] { "TABLE" });
        try {
            while (rs.next()) {
                if (tableName.equalsIgnoreCase(rs.getString("TABLE_NAME"))) {
                    return true;
                }
            }
            return false;
        } finally {
            rs.close();
        }
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        connection.setAutoCommit(autoCommit);
    }
}
