package uk.ac.ic.doc.automed.util.thread;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.util.Logger;

/**
 * A thread that calls its target's {@link Threadable#runAction()} over and over, pausing for the
 * given time between two rounds, until it is stopped. It keeps the program running meanwhile, as
 * the servers' mains need.
 */
public class TimedThread extends Thread {

    private final Threadable target;
    private final int timeout;
    /**
     * Volatile, so that the loop sees stopThread's change made from another thread.
     */
    private volatile boolean running = true;

    /**
     * @param timeout  milliseconds to pause between two rounds (none if 0 or less)
     * @param startNow start the thread at once
     */
    public TimedThread(String name, int timeout, Threadable target, boolean startNow) {
        super(name);
        this.target = target;
        this.timeout = timeout;
        if (startNow) {
            // All fields are set before start, so run never sees them unset.
            start();
        }
    }

    public void run() {
        while (running) {
            try {
                target.runAction();
            } catch (AutoMedException e) {
                // A failed round is logged and the loop goes on; only stopThread or an interrupt
                // during the pause ends it.
                Logger.error(getName() + " failed", e);
            }
            // Checking running again skips the pause once the thread has been stopped.
            if (timeout > 0 && running) {
                try {
                    sleep(timeout);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    /** Ends the loop after the current round. */
    public void stopThread() {
        running = false;
        // Wakes a sleep, or a wait in Queue.takeJob, so the stop does not have to wait out the
        // pause.
        interrupt();
    }
}
