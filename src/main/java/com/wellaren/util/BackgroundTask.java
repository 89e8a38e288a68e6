/*
 * Runs work on one process-wide worker thread and hands each result back through the main looper,
 * tracking progress in status.
 */
package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Work off the main thread: tasks run one after another in the order started, and each result
 * reaches onPostExecute on the main thread.
 */
public abstract class BackgroundTask {
    public enum Status { PENDING, RUNNING, FINISHED }

    /**
     * Static and single-threaded, so tasks from every instance queue in the order they start; the
     * tests depend on this to hold work and to wait for it.
     */
    private static final Executor SERIAL = Executors.newSingleThreadExecutor();

    public volatile Status status = Status.PENDING;

    /** Calls onPreExecute here, then doInBackground on the task thread. */
    public final void execute() {
        status = Status.RUNNING;
        onPreExecute();
        final Handler main = new Handler(Looper.getMainLooper());
        SERIAL.execute(() -> {
            // If doInBackground throws, nothing is posted and status stays RUNNING.
            final Object result = doInBackground();
            main.post(() -> {
                onPostExecute(result);
                status = Status.FINISHED;
            });
        });
    }

    protected abstract Object doInBackground();

    protected void onPreExecute() {
    }

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }
}
