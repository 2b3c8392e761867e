package uk.ac.ic.doc.automed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Chooses and reads the configuration file of the data source repository: by default
 * <code>$HOME/.automed/data_source_repository.cfg</code>, or the file given with
 * <code>-c</code> on the command line. The file is a Java properties file:
 * <ul>
 * <li><code>driver</code>: the JDBC driver class (e.g. <code>org.postgresql.Driver</code>)</li>
 * <li><code>url</code>: the JDBC URL of the server, ending where a database name follows (e.g.
 * <code>jdbc:postgresql://localhost/</code>)</li>
 * <li><code>user</code>, <code>password</code>: the login, which must be allowed to create
 * databases</li>
 * <li>one line per data source, naming its database: <code>MDR</code> (the metadata
 * repository), <code>STR</code> (the schema and transformation repository) and any other data
 * source the programs open by name, such as <code>HDM</code></li>
 * </ul>
 */
public class DSRConfiguration {

    private static String defaultConfigFileName = Util.AUTOMED_HOME + File.separator
            + "data_source_repository.cfg";

    /** The settings last read, and the file they came from. */
    private static Properties settings;

    private static String settingsFileName;

    private DSRConfiguration() {
    }

    /**
     * Takes the configuration file from <code>-c fileName</code> among the command-line
     * arguments; other arguments are left alone, and without <code>-c</code> the default stays.
     */
    public static void setDefaultConfigFileName(String[] args) {
        // Stops one before the end so a -c always has a value after it; a trailing -c is ignored,
        // and with several -c the last one wins.
        for (int i = 0; i < args.length - 1; i++) {
            if (args[i].equals("-c")) {
                setDefaultConfigFileName(args[i + 1]);
            }
        }
    }

    public static synchronized void setDefaultConfigFileName(String fileName) {
        defaultConfigFileName = fileName;
    }

    public static synchronized String getDefaultConfigFileName() {
        return defaultConfigFileName;
    }

    /**
     * @return the value of a key of the configuration file
     * @throws DSRException if the file cannot be read or does not have the key
     */
    static synchronized String getSetting(String key) throws DSRException {
        // The file is read again only when the chosen file name differs from the one last read;
        // edits to the same file are not picked up.
        if (!defaultConfigFileName.equals(settingsFileName)) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(defaultConfigFileName)) {
                p.load(in);
            } catch (IOException e) {
                throw new DSRException("Cannot read the data source repository configuration "
                        + defaultConfigFileName + ": " + e.getMessage(), e);
            }
            // Both fields are set only after a successful load, so a failed read leaves the names
            // unequal and the next call tries again.
            settings = p;
            settingsFileName = defaultConfigFileName;
        }
        String value = settings.getProperty(key);
        if (value == null) {
            throw new DSRException("The configuration " + settingsFileName + " does not name " + key);
        }
        // Trimmed, so trailing spaces in the file do not end up in a URL, user or password.
        return value.trim();
    }
}
