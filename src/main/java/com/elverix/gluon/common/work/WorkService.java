/*
 * Runs a background service that drives the app-wide tick loop. onCreate starts a dedicated
 * HandlerThread, registers a RefreshTask with the TickManager singleton and posts tickRunnable.
 * tickRunnable calls each registered listener with the current count, increments the count and
 * reposts itself one second later. onDestroy undoes this in reverse: it drops the pending
 * callback, quits the thread and unregisters the task. Listener work therefore runs on the handler
 * thread, not the main thread, and START_STICKY asks the system to recreate the service if it is
 * killed.
 */
package com.elverix.gluon.common.work;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.elverix.gluon.common.util.FileLogger;

public class WorkService extends Service {
    private Handler handler;
    private HandlerThread handlerThread;
    /**
     * Starts at 0, so the first tick immediately satisfies RefreshTask's message-sync condition (0
     * % 10 == 0).
     */
    private long tickCount = 0;
    private RefreshTask refreshTask;
    private Runnable tickRunnable = new Runnable() {
        @Override
        public final void run() {
            TickManager tickManager = TickManager.getInstance();
            for (TickListener tick : tickManager.listeners) {
                tick.tick(tickCount);
            }
            tickCount++;
            // The repost happens after all listeners return, so the real period is one second plus
            // listener run time rather than a fixed rate.
            handler.postDelayed(tickRunnable, 1000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FileLogger.debug("WorkService", "onCreate");

        handlerThread = new HandlerThread("WorkServiceThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        TickManager tickManager = TickManager.getInstance();
        refreshTask = new RefreshTask();
        // Guards against registering the task twice in the shared TickManager list.
        if(!tickManager.listeners.contains(refreshTask)) {
            tickManager.listeners.add(refreshTask);
        }

        // Kicks off the loop; each run schedules the next one, so this single post keeps ticks
        // going until onDestroy.
        handler.post(tickRunnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FileLogger.debug("WorkService", "onStartCommand");
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FileLogger.debug("WorkService", "onDestroy");

        // Removing the pending runnable first stops the self-reposting loop before the looper is
        // shut down.
        handler.removeCallbacks(tickRunnable);
        handlerThread.quit();
        // Unregistering keeps later TickManager users from holding this service's task after it is
        // gone.
        TickManager.getInstance().listeners.remove(refreshTask);
    }

    public static void start(Context context) {
        try {
            FileLogger.debug("WorkService", "WorkService start");
            context.startService(new Intent(context, WorkService.class));
        } catch (IllegalStateException e) {
            FileLogger.debug("WorkService", "WorkService start IllegalStateException ");
        }
    }

    public static void stop(Context context) {
        try {
            FileLogger.debug("WorkService", "WorkService stop");
            context.stopService(new Intent(context, WorkService.class));
        } catch (Exception ignored) {
        }
    }
}
