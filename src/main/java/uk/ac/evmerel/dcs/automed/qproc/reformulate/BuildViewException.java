package uk.ac.evmerel.dcs.automed.qproc.reformulate;

import uk.ac.ic.doc.automed.AutoMedException;

/**
 * Checked exception for any failure while building atomic or composite view maps. The two-argument
 * form keeps the underlying exception as the cause, sometimes with a null message.
 */
public class BuildViewException extends AutoMedException {

    /**
     * Constructs a BuildViewException with the given msg.
     *
     * @param msg the given msg
     */
    public BuildViewException(String msg) {
        super(msg);
    }

    /**
     * Constructs a BuildViewException with the given msg and <code>cause</code>.
     *
     * @param msg the given msg
     * @param cause the given Exception 
     */
    public BuildViewException(String msg, Exception cause) {
        super(msg, cause);
    }
}
