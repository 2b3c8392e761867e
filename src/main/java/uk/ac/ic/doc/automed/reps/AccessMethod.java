package uk.ac.ic.doc.automed.reps;

import java.util.HashMap;
import java.util.Map;

import uk.ac.ic.doc.automed.InconsistentException;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.STR;

/**
 * How the data behind a schema is reached: the URL of the source, the protocol, the JDBC driver
 * (or other driver) and login, the class of the wrapper that reads it and the feature bits of
 * the wrapper factory. There is one AccessMethod per stored access method.
 */
public class AccessMethod {

    /** The access methods read or made so far, by amid. */
    private static final Map accessMethods = new HashMap();

    /**
     * Only the schema and protocol ids are kept. getSchema and getProtocol look them up on each
     * call.
     */
    private final int sid;

    private final String url;

    private final int pid;

    private final String dbDriver;

    private final String username;

    private final String password;

    private final int features;

    private AccessMethod(int sid, String url, int pid, String dbDriver, String username, String password,
            int features) {
        this.sid = sid;
        this.url = url;
        this.pid = pid;
        this.dbDriver = dbDriver;
        this.username = username;
        this.password = password;
        this.features = features;
    }

    /** @return the stored access method <code>amid</code> */
    static synchronized AccessMethod getAccessMethod(int amid) throws NotFoundException {
        // Once an amid is in the map it is served from memory, so later changes in the STR are not
        // seen by this process.
        AccessMethod am = (AccessMethod) accessMethods.get(new Integer(amid));
        if (am == null) {
            am = new AccessMethod(STR.getAccessMethodSID(amid), STR.getAccessMethodURL(amid),
                    STR.getAccessMethodPID(amid), STR.getAccessMethodDBDriver(amid), STR.getAccessMethodUsername(amid),
                    STR.getAccessMethodPassword(amid), STR.getAccessMethodFeatures(amid));
            accessMethods.put(new Integer(amid), am);
        }
        return am;
    }

    /** Stores an access method with no password, no wrapper class and no features. */
    public static AccessMethod createAccessMethod(Schema s, String url, Protocol p, String dbDriver, String username) {
        return createAccessMethod(s, url, p, dbDriver, username, null, null, 0);
    }

    /**
     * Stores a new access method of schema <code>s</code>.
     *
     * @param wrapper the class name of the wrapper that reads the data
     * @param features the feature bits of the wrapper factory
     * @throws InconsistentException if the STR cannot be written
     */
    public static synchronized AccessMethod createAccessMethod(Schema s, String url, Protocol p, String dbDriver,
            String username, String password, String wrapper, int features) {
        int amid;
        try {
            // The STR write comes first. If it fails, nothing is cached, and the checked
            // exceptions are rethrown as InconsistentException, which callers need not declare.
            amid = STR.createAccessMethod(s.getSID(), url, p.getPID(), dbDriver, username, password, wrapper, features);
        } catch (NotFoundException | IntegrityException e) {
            throw new InconsistentException("Cannot store an access method of schema " + s + ": " + e.getMessage(), e);
        }
        // The wrapper class name goes to the STR but is not kept on the returned object.
        AccessMethod am = new AccessMethod(s.getSID(), url, p.getPID(), dbDriver, username, password, features);
        accessMethods.put(new Integer(amid), am);
        return am;
    }

    /** @return the schema whose data this reaches */
    public Schema getSchema() {
        return Schema.getKnownSchema(sid);
    }

    public String getURL() {
        return url;
    }

    public Protocol getProtocol() {
        try {
            return Protocol.getProtocol(pid);
        } catch (NotFoundException e) {
            // A stored protocol id that cannot be found is treated as an inconsistent repository
            // and thrown unchecked.
            throw new InconsistentException(e.getMessage(), e);
        }
    }

    public String getDBDriver() {
        return dbDriver;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public int getAutoMedWrapperFactoryFeatures() {
        return features;
    }

    /**
     * Only the URL is returned, so printing an access method never shows the login.
     */
    public String toString() {
        return url;
    }
}
