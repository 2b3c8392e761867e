package uk.ac.ic.doc.automed;

/**
 * A named or numbered repository object (schema, model, construct, record...) does not exist.
 */
public class NotFoundException extends AutoMedException {

    /**
     * The message should name the kind of object and the id or name that was looked up.
     */
    public NotFoundException(String msg) {
        super(msg);
    }

    /**
     * Keeps the failure that led to the lookup failing as the cause.
     */
    public NotFoundException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
