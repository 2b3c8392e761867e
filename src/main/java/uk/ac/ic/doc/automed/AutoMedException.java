/*
 * Checked exception base; each constructor hands its message and cause unchanged to Exception.
 */
package uk.ac.ic.doc.automed;

/**
 * Root of the toolkit's checked exceptions.
 */
public class AutoMedException extends Exception {

    public AutoMedException() {
        super();
    }

    public AutoMedException(String msg) {
        super(msg);
    }

    /**
     * The message becomes the cause's toString, or null if the cause is null.
     */
    public AutoMedException(Throwable cause) {
        super(cause);
    }

    public AutoMedException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
