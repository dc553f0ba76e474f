/*
 * Runs work on a shared fixed-size thread pool and delivers the result or the thrown error back to
 * the main thread. A Task's run does the background step, then posts onSuccess or onFail through
 * one main-thread Handler. The cancel flag is checked both before the work starts and again before
 * each callback.
 */
package com.quadania.mobileappsdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务：doInBackground 在 CPU 线程池执行，onSuccess / onFail 回到主线程。
 */
public class ThreadUtils {
    /**
     * The pool size is one more than the number of cores. For example, 8 cores give 9 threads, and
     * further tasks wait in the pool's queue.
     */
    private static final ExecutorService CPU_POOL =
            Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static <T> void executeByCpu(Task<T> task) {
        CPU_POOL.execute(task);
    }

    public abstract static class Task<T> implements Runnable {
        private volatile boolean cancelled;

        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public void onFail(Throwable t) {
            Log.e("ThreadUtils", "task failed", t);
        }

        /** Drops the results still to come. */
        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            // A task cancelled before it reaches a thread skips its work entirely.
            if (cancelled) {
                return;
            }
            try {
                final T result = doInBackground();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecked on the main thread, so a cancel made after the work finished
                        // but before the post ran still suppresses the callback.
                        if (!cancelled) {
                            onSuccess(result);
                        }
                    }
                });
            } catch (final Throwable t) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            onFail(t);
                        }
                    }
                });
            }
        }
    }

    public abstract static class SimpleTask<T> extends Task<T> {
    }
}
