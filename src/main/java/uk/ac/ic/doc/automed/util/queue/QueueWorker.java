package uk.ac.ic.doc.automed.util.queue;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.util.thread.Threadable;

/**
 * Takes jobs from a {@link Queue}, one a round, and has their handlers carry them out. Run it in
 * a {@link uk.ac.ic.doc.automed.util.thread.TimedThread}.
 */
public class QueueWorker implements Threadable {

    private final Queue queue;
    private final JobHandler defaultHandler;

    /**
     * @param defaultHandler the handler of jobs queued without one
     */
    public QueueWorker(Queue queue, JobHandler defaultHandler) {
        this.queue = queue;
        this.defaultHandler = defaultHandler;
    }

    /**
     * @return the type tag of a handler, to be stored in the jobs meant for it
     */
    public static Object getHandlerType(JobHandler handler) {
        // The class name, so all handlers of one class share one tag.
        return handler.getClass().getName();
    }

    /**
     * Waits for the next job and carries it out. Several threads may run the same worker: each
     * round keeps its job to itself.
     */
    public void runAction() throws AutoMedException {
        Object[] next;
        try {
            // Blocks until a job is queued, so TimedThread's pause comes only after a job has been
            // carried out.
            next = queue.takeJob();
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so the caller sees it; TimedThread's sleep then throws
            // at once and its loop ends.
            Thread.currentThread().interrupt();
            return;
        }
        Job job = (Job) next[0];
        // A job queued with a null handler goes to the default handler.
        JobHandler handler = next[1] != null ? (JobHandler) next[1] : defaultHandler;
        handler.handleJob(job);
    }

    /** Nothing to do: each job is carried out in the round that took it. */
    public void handleAction() {
    }
}
