/*
 * Main-thread queue that feeds BackgroundTasks into TaskExecutor's pool without overfilling it.
 * The single instance is created lazily through InstanceHolder and registers itself as the
 * executor's queue listener. Each time a runnable is taken from or removed from the work queue,
 * onQueueChanged schedules drainTask. drainTask then starts queued tasks through runNext while the
 * pool's backlog is small.
 */
package com.elverix.gluon.common.i;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;

public final class TaskDispatcher implements TaskExecutor.QueueListener{
    final ArrayDeque<BackgroundTask<?>> queue = new ArrayDeque<BackgroundTask<?>>();
    Handler handler;

    private TaskDispatcher() {
        handler = new Handler(Looper.getMainLooper());
        TaskExecutor.setQueueListener(this);
    }

    boolean runNext() {
        final BackgroundTask<?> task = queue.poll();
        if (task == null)
            return false;
        // A task passes through here only once; if the same task is queued again, it throws when
        // it reaches this point.
        if (task.status != BackgroundTask.Status.PENDING) {
            switch (task.status) {
                case BackgroundTask.Status.RUNNING:
                    throw new IllegalStateException("Cannot execute task:" + " the task is already running.");
                case BackgroundTask.Status.FINISHED:
                    throw new IllegalStateException("Cannot execute task:" + " the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

        task.status = BackgroundTask.Status.RUNNING;

        // preTask runs synchronously on the dispatching thread, before the future is created.
        if (task.preTask != null)
        {
            task.preTask.run();
        }

        task.createFuture();

        if (task.postToMain) // run on the main thread
        {
            task.handler.post(task.future);
        }
        else
        {
            if (task.executor == null) // use default executor
            {
                task.executor = TaskExecutor.executor;
            }

            task.executor.execute(task.future);
        }

        return true;
    }

    static final class InstanceHolder {
        static final TaskDispatcher INSTANCE = new TaskDispatcher();
    }

    private Runnable drainTask = new Runnable() {
        @Override
        public void run() {
            if (TaskDispatcher.this.queue.size() <= 0) {
                return;
            }
            // Draining starts only when fewer than 64 runnables are waiting, and one pass adds at
            // most 64. From this path the backlog therefore stays at or below 63 + 64 = 127,
            // within the work queue's capacity of 128.
            if (TaskExecutor.queueSize() >= 64) {
                return;
            }
            for (int i = 0; i < 64; i++) {
                if (!TaskDispatcher.this.runNext()) {
                    break;
                }
            }
        }
    };

    @Override
    public void onQueueChanged() {
        // Removing before posting collapses a burst of notifications into a single pending drain.
        handler.removeCallbacks(drainTask);
        handler.post(drainTask);
    }
}
