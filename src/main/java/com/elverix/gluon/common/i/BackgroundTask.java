/*
 * Base class for work that runs off the main thread and reports back on it. A subclass supplies
 * doInBackground. TaskDispatcher moves a task from PENDING to RUNNING, calls createFuture, and
 * hands the future to an executor or to the main handler. The future's callable stores the result
 * and always messages the main-looper handler, which runs postTask unless the work threw, and then
 * marks the task FINISHED. The dispatcher rejects any task that is not PENDING, so a task executes
 * at most once.
 */
package com.elverix.gluon.common.i;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask<Result> implements Runnable {
    private final AtomicBoolean cancelled = new AtomicBoolean();
    final AtomicBoolean started = new AtomicBoolean();
    /**
     * Holds one of the Status constants: PENDING from construction, RUNNING set by
     * TaskDispatcher.runNext, and FINISHED set by MainHandler.
     */
    int status;
    MainHandler handler = null;
    FutureTask<Result> future = null;
    Result result = null;
    private int priority = android.os.Process.THREAD_PRIORITY_DEFAULT;
    /**
     * When true, the future is posted to the main handler instead of an executor, so
     * doInBackground then runs on the main thread.
     */
    boolean postToMain = false;
    Executor executor; // if null, use default executor
    Runnable preTask = null;
    private Runnable postTask = null;
    private TaskCallback<Result> callback = null;

    public BackgroundTask() {
        this.status = Status.PENDING;
        handler = new MainHandler();
    }

    @Override
    public final void run() {
        result = doInBackground();
    }

    protected abstract Result doInBackground();

    /**
     * Creates the future that runs this task and posts its result to the main thread.
     */
    void createFuture() {
        final Callable<Result> callable =
                new Callable<Result>() {
                    @Override
                    public Result call() {
                        started.set(true);
                        try {
                            android.os.Process.setThreadPriority(priority);
                            BackgroundTask.this.run();
                            Binder.flushPendingCommands();
                        } catch (Throwable tr) {
                            // A thrown error marks the task cancelled, so MainHandler skips
                            // postTask but still marks the task FINISHED.
                            cancelled.set(true);
                            throw tr;
                        } finally {
                            // The message is sent from finally, so the main thread hears about
                            // both normal and failed runs. If doInBackground threw, result is
                            // still null.
                            handler.obtainMessage(1, new TaskResult<>(BackgroundTask.this, result)).sendToTarget();
                        }
                        return result;
                    }
                };

        future = new FutureTask<Result>(callable) {
            @Override
            protected void done() {
                super.done();
                // done sends the message only when the callable never started, e.g. when the
                // future was cancelled before an executor ran it. Otherwise the callable's finally
                // block has already sent it, so the main handler gets one message either way.
                if (!started.get())
                {
                    handler.obtainMessage(1, new TaskResult<>(BackgroundTask.this, result)).sendToTarget();
                }
            }
        };
    }

    static final class MainHandler extends Handler {
        public MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        @SuppressWarnings({"unchecked"})
        public final void handleMessage(Message msg) {
            TaskResult tr = (TaskResult) msg.obj;
            switch (msg.what) {
                case 1:
                    BackgroundTask task = tr.task;
                    if (!task.cancelled.get())
                    {
                        Runnable postTask = task.postTask;
                        if (postTask != null)
                        {
                            postTask.run();
                        }
                    }
                    task.status = Status.FINISHED;
                    break;

                case 2:
                    // progress values are read but not used
                    ((Integer) tr.data).intValue();
                    break;
            }
        }
    }

    static final class TaskResult<Data> {
        final BackgroundTask task;
        final Data data;

        TaskResult(BackgroundTask task, Data d) {
            this.task = task;
            this.data = d;
        }
    }

    /**
     * Wraps a Runnable as a task whose result is always null.
     */
    public static BackgroundTask fromRunnable(final Runnable runnable) {
        return new BackgroundTask() {
            @Override
            protected Object doInBackground() {
                runnable.run();
                return null;
            }
        };
    }

    public static final class Status {
        public static final int PENDING = 1;
        public static final int RUNNING = 2;
        public static final int FINISHED = 3;
        private static final int[] VALUES = {PENDING, RUNNING, FINISHED};

        public static int[] values() {
            // Returns a copy, so callers cannot change the shared array.
            return VALUES.clone();
        }

        protected Status() {}
    }
}
