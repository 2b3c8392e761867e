package uk.ac.ic.doc.automed.util.queue;

import uk.ac.ic.doc.automed.AutoMedException;

/**
 * Carries out the jobs of a {@link Queue}.
 */
public interface JobHandler {

    /**
     * A thrown exception reports a failed job; under TimedThread it is logged and the next round
     * goes on.
     */
    void handleJob(Job job) throws AutoMedException;
}
