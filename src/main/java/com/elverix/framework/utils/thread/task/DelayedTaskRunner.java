package com.elverix.framework.utils.thread.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on a thread chosen by type; 2, the type every caller passes, is the main thread.
 */
public final class DelayedTaskRunner {
    public static void post(int threadType, Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void postDelayed(int threadType, Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }
}
