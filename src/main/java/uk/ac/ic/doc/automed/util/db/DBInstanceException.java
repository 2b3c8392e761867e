package uk.ac.ic.doc.automed.util.db;

import uk.ac.ic.doc.automed.AutoMedException;

/**
 * A database access instance could not be made: the driver is missing or the connection failed.
 */
public class DBInstanceException extends AutoMedException {

    /**
     * This is the only constructor, so each instance is made with a cause argument.
     */
    public DBInstanceException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
