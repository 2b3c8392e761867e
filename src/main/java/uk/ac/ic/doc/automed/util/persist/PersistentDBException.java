/*
 * Checked failure for the persistence layer, carrying a message and optionally the exception that
 * caused it.
 */
package uk.ac.ic.doc.automed.util.persist;

import uk.ac.ic.doc.automed.AutoMedException;

public class PersistentDBException extends AutoMedException {

    public PersistentDBException(String msg, Throwable e) {
        super(msg, e);
    }

    public PersistentDBException(String msg) {
        super(msg);
    }

}
