package uk.ac.ic.doc.automed;

/**
 * Unchecked: the feature asked for is not supported yet.
 */
public class NotImplementedException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it in throws clauses.
     */
    public NotImplementedException(String msg) {
        super(msg);
    }
}
