package uk.ac.ic.doc.automed.util.db;

import uk.ac.ic.doc.automed.AutoMedException;

/**
 * Represents an error that occured at JDBC driver level
 * 
 */
public class JDBCDriverException extends AutoMedException {

    public JDBCDriverException(String message) {
        super(message);
    }

    /**
     * Keeps the driver's original exception as the cause so its stack trace is not lost.
     */
    public JDBCDriverException(String message, Throwable t) {
        super(message, t);
    }
}
