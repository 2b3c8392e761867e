package uk.ac.ic.doc.automed.util.queue;

import java.util.LinkedList;

/**
 * A first-in first-out queue of jobs, each with the handler that is to carry it out. Taking
 * waits until a job is there.
 */
public class Queue {

    private final LinkedList jobs = new LinkedList();

    public synchronized void addJob(Job job, JobHandler handler) {
        // The job and its handler go in as one pair, so a taker always gets both together; the
        // handler may be null.
        jobs.addLast(new Object[] { job, handler });
        // Wakes every waiting taker; those that find the queue empty again go back to waiting.
        notifyAll();
    }

    /**
     * Waits for the oldest job and removes it.
     *
     * @return the job and its handler
     */
    synchronized Object[] takeJob() throws InterruptedException {
        // A loop, not an if: another taker may have taken the job first, or the wait may have
        // woken spuriously.
        while (jobs.isEmpty()) {
            wait();
        }
        return (Object[]) jobs.removeFirst();
    }

    public synchronized int size() {
        return jobs.size();
    }
}
