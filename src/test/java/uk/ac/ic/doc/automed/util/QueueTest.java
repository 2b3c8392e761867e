/*
 * Checks that a Queue drained by three TimedThreads sharing one QueueWorker passes each of 20 jobs
 * to the handler exactly once. The handler records each job's detail in a synchronized set and
 * counts down a latch, and the test waits up to ten seconds for the latch before stopping the
 * threads.
 */
package uk.ac.ic.doc.automed.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import uk.ac.ic.doc.automed.util.queue.Job;
import uk.ac.ic.doc.automed.util.queue.JobHandler;
import uk.ac.ic.doc.automed.util.queue.Queue;
import uk.ac.ic.doc.automed.util.queue.QueueWorker;
import uk.ac.ic.doc.automed.util.thread.TimedThread;

/** Jobs queued as UDPServer queues them reach their handler once each, with several workers. */
class QueueTest {

    @Test
    void everyJobIsHandledOnceBySharedWorkers() throws Exception {
        Set<Object> seen = Collections.synchronizedSet(new HashSet<>());
        // Reaches zero only when every one of the 20 jobs has reached the handler.
        CountDownLatch done = new CountDownLatch(20);
        JobHandler handler = job -> {
            // Set.add is false for a repeated detail; the assertion fails in a worker thread, not
            // the test's thread, so it shows up as the latch never reaching zero.
            assertTrue(seen.add(job.getDetails()));
            done.countDown();
        };
        Queue queue = new Queue();
        QueueWorker worker = new QueueWorker(queue, handler);
        TimedThread[] threads = new TimedThread[3];
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new TimedThread("worker " + i, 0, worker, true);
        }
        for (int i = 0; i < 20; i++) {
            // Details 0 to 19 all differ, so a repeat means one job was handled twice.
            queue.addJob(new Job("packet", Integer.valueOf(i), QueueWorker.getHandlerType(handler)), handler);
        }
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(20, seen.size());
        for (TimedThread t : threads) {
            t.stopThread();
        }
    }
}
