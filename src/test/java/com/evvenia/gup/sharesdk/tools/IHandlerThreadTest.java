/*
 * Checks that an anonymous IHandlerThread subclass gets its start and stop messages on one
 * background thread, in the order they were posted, carrying the fields passed to each call. Each
 * callback records a label and its thread under a shared lock and counts down a latch, and the
 * test thread waits on that latch before it reads the records.
 */
package com.evvenia.gup.sharesdk.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IHandlerThreadTest {

    @Test
    public void startAndStopReachSubclassOnItsThreadInOrder() throws Exception {
        final List<String> seen = new ArrayList<String>();
        final List<Thread> threads = new ArrayList<Thread>();
        // Three callbacks are expected (two starts and one stop); if await times out after five
        // seconds it returns false and the test fails instead of hanging.
        final CountDownLatch done = new CountDownLatch(3);
        IHandlerThread worker = new IHandlerThread() {
            @Override
            protected void onStart(Message msg) {
                record("start" + msg.arg1 + msg.obj);
            }

            @Override
            protected void onMessage(Message msg) {
                record("message" + msg.what);
            }

            @Override
            protected void onStop(Message msg) {
                record("stop" + msg.what + msg.arg2);
            }

            private void record(String s) {
                // The callbacks run on the worker thread, so both lists are guarded by the monitor
                // of seen, and the checks below read them under the same lock.
                synchronized (seen) {
                    seen.add(s);
                    threads.add(Thread.currentThread());
                }
                done.countDown();
            }
        };
        worker.startThread();
        worker.startThread(7, 0, "x");
        worker.stopThread(0, 9, null);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        synchronized (seen) {
            // The no-argument start arrives with arg1 0 and obj null, giving start0null; the stop
            // message has what 2 and carries the 9 passed as arg2, giving stop29.
            assertEquals("[start0null, start7x, stop29]", seen.toString());
            assertEquals("MarsHandler", threads.get(0).getName());
            assertNotSame(Thread.currentThread(), threads.get(0));
            // All three records point at one thread object, so start and stop run on a single
            // worker thread, separate from the test thread.
            assertTrue(threads.get(1) == threads.get(0) && threads.get(2) == threads.get(0));
        }
    }
}
