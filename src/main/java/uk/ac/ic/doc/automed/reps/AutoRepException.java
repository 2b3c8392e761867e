package uk.ac.ic.doc.automed.reps;

import uk.ac.ic.doc.automed.AutoMedException;

/**
 * A schema object is not of the form its construct requires (a missing scheme, a construct of
 * the wrong kind).
 */
public class AutoRepException extends AutoMedException {

    /**
     * Carries only a message. There is no form that takes a cause.
     */
    public AutoRepException(String msg) {
        super(msg);
    }
}
