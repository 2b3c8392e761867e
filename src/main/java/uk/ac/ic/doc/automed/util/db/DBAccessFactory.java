package uk.ac.ic.doc.automed.util.db;

import java.util.Properties;

/**
 * Makes {@link DBAccess} instances.
 */
public class DBAccessFactory {

    private DBAccessFactory() {
    }

    /**
     * Loads the JDBC driver class and connects.
     *
     * @param driverProperties further connection properties, or null
     */
    public static DBAccess getDBAccessInstance(String driver, String url, String username, String password,
            Properties driverProperties) throws DBInstanceException {
        try {
            // Loading the class lets a driver that registers itself in its static initialiser
            // reach DriverManager before the connection is asked for.
            Class.forName(driver);
        } catch (ClassNotFoundException e) {
            throw new DBInstanceException("JDBC driver " + driver + " is not on the class path", e);
        }
        return new DBAccess(url, username, password, driverProperties);
    }
}
