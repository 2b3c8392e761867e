package uk.ac.ic.doc.automed;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data source repository: the data sources named in the configuration file that
 * {@link DSRConfiguration} chooses, each a database on the configured server. It creates and
 * drops repository databases, the way the PostgreSQL <code>createdb</code> and
 * <code>dropdb</code> tools do, and opens connections to data sources by name.
 * <p>
 * The package-private methods run the statements of {@link MDR} and {@link STR} over one
 * connection per database. Failures are reported in the toolkit's terms: a repository that
 * cannot be reached or read gives {@link NotFoundException}, a write that would break a unique
 * name or a reference gives {@link IntegrityException}.
 */
public class DSR {

    /** The server's own database, which createdb and dropdb connect to as well. */
    private static final String MAINTENANCE_DATABASE = "postgres";

    /** The open connections of MDR and STR, by JDBC URL. */
    private static final Map connections = new HashMap();

    private DSR() {
    }

    /**
     * Creates a database, as <code>createdb [options] dbname</code> does: the last argument names
     * it, the options before it are ignored. The database of the MDR or of the STR data source
     * gets the tables of that repository.
     */
    public static void doCreatedbCommand(String[] args) throws DSRException, SQLException, IOException {
        // The last argument names the database; an empty array throws
        // ArrayIndexOutOfBoundsException before any connection is opened.
        String database = args[args.length - 1];
        // The new database does not exist yet, so the statement runs over a connection to the
        // maintenance database.
        try (Connection c = open(MAINTENANCE_DATABASE); Statement s = c.createStatement()) {
            s.executeUpdate("create database " + quote(database));
        }
        List tables = new ArrayList();
        // A database named for both MDR and STR gets both sets of tables; one named for neither
        // stays empty.
        if (database.equals(DSRConfiguration.getSetting(MDR.DATA_SOURCE))) {
            tables.addAll(List.of(MDR.createTableSQL));
        }
        if (database.equals(DSRConfiguration.getSetting(STR.DATA_SOURCE))) {
            tables.addAll(List.of(STR.createTableSQL));
        }
        // Statements run in array order, so a table that references another must come after it in
        // createTableSQL.
        try (Connection c = open(database); Statement s = c.createStatement()) {
            for (int i = 0; i < tables.size(); i++) {
                s.executeUpdate((String) tables.get(i));
            }
        }
    }

    /**
     * Drops a database if it exists, as <code>dropdb --force [options] dbname</code> does: the
     * last argument names it. Sessions still connected to it, of this or other programs, are
     * ended; the repository methods open a new connection when theirs has been ended.
     */
    public static void doDropdbCommand(String[] args) throws DSRException, SQLException, IOException {
        String database = args[args.length - 1];
        try (Connection c = open(MAINTENANCE_DATABASE); Statement s = c.createStatement()) {
            // With if exists, dropping a database that is not there succeeds instead of failing.
            s.executeUpdate("drop database if exists " + quote(database) + " with (force)");
        }
    }

    /**
     * Opens a new connection to the database of a data source named in the configuration file,
     * e.g. "HDM"; the caller closes it.
     *
     * @throws DSRException if the data source is not named there or cannot be reached
     */
    public static Connection getDataSourceConnection(String dataSourceName) throws DSRException {
        try {
            // A data source missing from the configuration gives DSRException from getSetting, not
            // from the catch below.
            return open(DSRConfiguration.getSetting(dataSourceName));
        } catch (SQLException e) {
            throw new DSRException("Cannot connect to data source " + dataSourceName + ": " + e.getMessage(), e);
        }
    }

    private static Connection open(String database) throws DSRException, SQLException {
        try {
            // Loading the driver class by name registers it with DriverManager before the
            // connection is asked for.
            Class.forName(DSRConfiguration.getSetting("driver"));
        } catch (ClassNotFoundException e) {
            throw new DSRException("No JDBC driver " + e.getMessage(), e);
        }
        return DriverManager.getConnection(DSRConfiguration.getSetting("url") + database,
                DSRConfiguration.getSetting("user"), DSRConfiguration.getSetting("password"));
    }

    private static String quote(String identifier) {
        // Double quotes inside the name are doubled, so a"b becomes "a""b"; the result is one
        // identifier, with its case kept.
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /**
     * Prepares a statement on the data source's database, over the connection kept for it (a new
     * one if that has been closed or ended), with the values bound to its parameters in order.
     */
    private static PreparedStatement prepare(String dataSource, String sql, Object[] values)
            throws DSRException, SQLException {
        // Connections are keyed by full URL, so two data sources naming the same database share
        // one connection.
        String url = DSRConfiguration.getSetting("url") + DSRConfiguration.getSetting(dataSource);
        Connection c = (Connection) connections.get(url);
        // A timeout of 0 means the validity check has no time limit.
        if (c == null || !c.isValid(0)) {
            c = open(DSRConfiguration.getSetting(dataSource));
            connections.put(url, c);
        }
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            // JDBC parameters count from 1.
            ps.setObject(i + 1, values[i]);
        }
        return ps;
    }

    /**
     * @return the rows of a query, each an array of its column values
     * @throws NotFoundException if the repository cannot be reached or read
     */
    static synchronized List read(String dataSource, String sql, Object... values) throws NotFoundException {
        try (PreparedStatement ps = prepare(dataSource, sql, values); ResultSet rs = ps.executeQuery()) {
            List rows = new ArrayList();
            // Each row keeps the column order of the query; an empty result gives an empty list,
            // not an exception.
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Object[] row = new Object[n];
                for (int i = 0; i < n; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException | DSRException e) {
            throw new NotFoundException("Cannot read the " + dataSource + " repository: " + e.getMessage(), e);
        }
    }

    /**
     * @return the first column of the first row of a query
     * @throws NotFoundException with the message <code>missing</code> if there is no row
     */
    static Object readValue(String dataSource, String missing, String sql, Object... values)
            throws NotFoundException {
        List rows = read(dataSource, sql, values);
        if (rows.isEmpty()) {
            throw new NotFoundException(missing);
        }
        // Further rows are ignored, and a NULL in the first column is returned as null.
        return ((Object[]) rows.get(0))[0];
    }

    /** @return the first column of every row of a query, as ints */
    static int[] readInts(String dataSource, String sql, Object... values) throws NotFoundException {
        List rows = read(dataSource, sql, values);
        int[] ints = new int[rows.size()];
        for (int i = 0; i < ints.length; i++) {
            // The column must be numeric; a NULL value throws NullPointerException.
            ints[i] = ((Number) ((Object[]) rows.get(i))[0]).intValue();
        }
        return ints;
    }

    /** @return the first column of every row of a query, as Strings */
    static String[] readStrings(String dataSource, String sql, Object... values) throws NotFoundException {
        List rows = read(dataSource, sql, values);
        String[] strings = new String[rows.size()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = (String) ((Object[]) rows.get(i))[0];
        }
        return strings;
    }

    /**
     * Runs an insert, update or delete about the object <code>kind id1[, id2]</code> (id2 is -1
     * if there is none).
     *
     * @return the first column of the first row if the statement returns rows (an insert's
     *         <code>returning</code> id), else the number of rows changed
     * @throws NotFoundException if no row was changed, or the repository cannot be reached
     * @throws IntegrityException if a unique name or a reference would be broken
     */
    static synchronized int write(String dataSource, String kind, int id1, int id2, String sql, Object... values)
            throws NotFoundException, IntegrityException {
        int result;
        try (PreparedStatement ps = prepare(dataSource, sql, values)) {
            // execute() is true when the statement returns rows, as an insert with returning does.
            if (ps.execute()) {
                try (ResultSet rs = ps.getResultSet()) {
                    rs.next();
                    result = rs.getInt(1);
                }
            } else {
                result = ps.getUpdateCount();
            }
        } catch (SQLException e) {
            // SQL state class 23: integrity constraint violation
            if (e.getSQLState() != null && e.getSQLState().startsWith("23")) {
                // The kind and ids go into the message, e.g. (Model 3) or (ConstructScheme 7, 2).
                IntegrityException ie = new IntegrityException(e.getMessage(), kind, id1, id2);
                ie.initCause(e);
                throw ie;
            }
            throw new NotFoundException("Cannot write to the " + dataSource + " repository: " + e.getMessage(), e);
        } catch (DSRException e) {
            throw new NotFoundException(e.getMessage(), e);
        }
        // An update or delete that matches no row counts as not found, so write never returns 0,
        // e.g. "No Model 5 in the MDR repository".
        if (result == 0) {
            throw new NotFoundException("No " + kind + " " + id1 + (id2 < 0 ? "" : ", " + id2)
                    + " in the " + dataSource + " repository");
        }
        return result;
    }
}
