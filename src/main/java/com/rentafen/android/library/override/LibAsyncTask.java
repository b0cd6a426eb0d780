/*
 * Runs a task's doInBackground on an Executor chosen by the caller. SERIAL_EXECUTOR queues
 * submissions and hands them one at a time to a shared cached thread pool. Each queued runnable
 * calls scheduleNext in a finally block when it ends, so the next task starts even if the previous
 * one threw.
 */
package com.rentafen.android.library.override;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small backport of AsyncTask's executor part: doInBackground runs on the given executor.
 * SERIAL_EXECUTOR runs its tasks one at a time, in the order they were given.
 */
public abstract class LibAsyncTask<Params, Progress, Result> {

    /**
     * A cached pool that creates threads on demand; the serial executor runs its tasks on it.
     */
    private static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool();

    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    protected abstract Result doInBackground(Params... params);

    public final LibAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, final Params... params) {
        exec.execute(new Runnable() {
            @Override
            public void run() {
                doInBackground(params);
            }
        });
        return this;
    }

    private static class SerialExecutor implements Executor {
        private final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
        /**
         * The task now running, or null once the queue has drained; execute starts a new task only
         * while this is null.
         */
        private Runnable mActive;

        public synchronized void execute(final Runnable r) {
            mTasks.offer(new Runnable() {
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // If a task is already running, the new one waits in the queue until the running
            // task's finally block polls it.
            if (mActive == null) {
                scheduleNext();
            }
        }

        /**
         * Synchronized together with execute, so polling and the mActive check cannot interleave
         * and no two queued tasks run at once.
         */
        private synchronized void scheduleNext() {
            if ((mActive = mTasks.poll()) != null) {
                THREAD_POOL.execute(mActive);
            }
        }
    }
}
