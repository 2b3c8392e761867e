package uk.ac.ic.doc.automed.util.thread;

import uk.ac.ic.doc.automed.AutoMedException;

/**
 * Work that a {@link TimedThread} runs over and over.
 */
public interface Threadable {

    /** Does one round of the work. */
    void runAction() throws AutoMedException;

    /** Handles what the last round brought. */
    void handleAction();
}
