package uk.ac.ic.doc.automed.reps;

import uk.ac.ic.doc.automed.AutoMedException;

/**
 * A scheme value is not of the type its construct asks for.
 */
public class TypeMismatchException extends AutoMedException {

    /**
     * The message is passed unchanged to AutoMedException.
     */
    public TypeMismatchException(String msg) {
        super(msg);
    }
}
