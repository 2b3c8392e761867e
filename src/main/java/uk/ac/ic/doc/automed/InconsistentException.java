package uk.ac.ic.doc.automed;

/**
 * Unchecked: the internal state of an object, or of the repository behind it, is inconsistent.
 */
public class InconsistentException extends RuntimeException {

    /**
     * Unchecked, so methods that throw it need not declare it.
     */
    public InconsistentException(String msg) {
        super(msg);
    }

    public InconsistentException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
