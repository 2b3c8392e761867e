/*
 * Opens the JDBC connection in the constructor, so subclasses can use the connection field as soon
 * as their super call returns; a failed connect surfaces as DBInstanceException.
 */
package uk.ac.ic.doc.automed.util.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import uk.ac.ic.doc.automed.util.Logger;

/**
 * Owns one JDBC connection, opened when the object is made.
 */
public abstract class DBEmbedded {

    protected Connection connection;

    /**
     * @param driverProperties further connection properties, or null
     */
    protected DBEmbedded(String url, String username, String password, Properties driverProperties)
            throws DBInstanceException {
        Properties p = new Properties();
        if (driverProperties != null) {
            // Copying into a new Properties leaves the caller's object unchanged by the user and
            // password added below.
            p.putAll(driverProperties);
        }
        if (username != null) {
            // These are set after putAll, so username and password replace any user or password
            // keys in driverProperties.
            p.setProperty("user", username);
        }
        if (password != null) {
            p.setProperty("password", password);
        }
        try {
            connection = DriverManager.getConnection(url, p);
        } catch (SQLException e) {
            throw new DBInstanceException("Cannot connect to " + url, e);
        }
    }

    /** Runs a statement that returns no rows. */
    public void executeStatement(String sql) throws SQLException {
        Statement st = connection.createStatement();
        try {
            st.execute(sql);
        } finally {
            st.close();
        }
    }

    public void closeConnection() {
        try {
            connection.close();
        } catch (SQLException e) {
            // The failure is only logged, so callers can close during cleanup without handling
            // SQLException.
            Logger.error("Failed to close the connection", e);
        }
    }
}
