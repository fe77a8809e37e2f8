package com.elverix.gluon.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the live activities in the order they last came to the front. The current activity is the
 * last of them.
 */
public final class ActivityTracker {

    public static final ActivityTracker instance = new ActivityTracker();

    /** Live (created, not yet destroyed) activities; the current one is last. */
    public final List<Activity> activities = new CopyOnWriteArrayList<>();

    private ActivityTracker() {}

    /** The activity last created or resumed that is still alive, or null. */
    public Activity getCurrentActivity() {
        int size = activities.size();
        return size > 0 ? activities.get(size - 1) : null;
    }

    /**
     * Starts from the current activity, or from the application in a new task when there is none.
     */
    public void startActivity(Intent intent) {
        Activity activity = getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.startActivity(intent);
            return;
        }
        Context app = GluonApplication.getAppContext();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    private void moveToFront(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    /** Feeds the tracker from the application's activity callbacks. */
    public static final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        private final ActivityTracker tracker;

        public LifecycleCallbacks(ActivityTracker tracker) {
            this.tracker = tracker;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            tracker.moveToFront(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {
            tracker.moveToFront(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {
            tracker.activities.remove(activity);
        }
    }
}
