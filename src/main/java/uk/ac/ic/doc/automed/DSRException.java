package uk.ac.ic.doc.automed;

/**
 * The data source repository cannot do what was asked: its configuration file is missing or
 * does not name the data source, or a repository database cannot be reached, created or dropped.
 */
public class DSRException extends AutoMedException {

    /**
     * Thrown for an unreadable configuration file, a missing key, a missing driver or a failed
     * connection.
     */
    public DSRException(String msg) {
        super(msg);
    }

    public DSRException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
