package com.elverix.gluon.common.i;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadUtil {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * run runnable on main thread
     * if current thread is main thread, run it directly.
     * if current thread is not main thread, post runnable to main
     */
    public static void runOnMainThread(Runnable runnable){
        // A null runnable is ignored.
        if (runnable != null) {
            if (isMainThread()) {
                runnable.run();
            } else {
                mainHandler.post(runnable);
            }
        }
    }

    /**
     * post runnable to main thread
     *
     * @return true is success, false is fail
     */
    public static boolean postToMainThread(final Runnable runnable) {
        if (runnable != null) {
            return mainHandler.post(runnable);
        }
        return false;
    }

    /**
     * delay post runnable to main thread
     *
     * @return true is success, false is fail
     */
    public static boolean postToMainThreadDelayed(final Runnable runnable, long delayTime) {
        if (runnable != null) {
            return mainHandler.postDelayed(runnable, delayTime);
        }
        return false;
    }

    /**
     * remove runnable already post to main thread
     */
    public static void removeFromMainThread(Runnable runnable) {
        // Removes only pending posts of this exact instance. A runnable already run or running is
        // unaffected.
        mainHandler.removeCallbacks(runnable);
    }

    private static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * When called on the main thread, queue the runnable as a background task;
     * otherwise run it directly on the current thread.
     */
    public static void runOrPost(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (isMainThread()) {
            final BackgroundTask task = BackgroundTask.fromRunnable(runnable);
            final TaskDispatcher dispatcher = TaskDispatcher.InstanceHolder.INSTANCE;
            // Both the offer and the start run on the main handler, so the backlog is touched only
            // there. The task never starts inside this call.
            dispatcher.handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatcher.queue.offer(task);
                    // Starts at once only while the pool queue holds fewer than 127 tasks.
                    // Otherwise the task waits in the backlog until a queue change triggers a
                    // drain.
                    if (TaskExecutor.queueSize() < 127) {
                        dispatcher.runNext();
                    }
                }
            });
        } else {
            // Off the main thread, the runnable runs synchronously on the caller's thread.
            runnable.run();
        }
    }

}
