/*
 * Checks where IntentBuilder starts a screen from. When an activity is alive, it starts from the
 * ActivityTracker's current activity, with or without a request code. When none is, it starts from
 * the application with FLAG_ACTIVITY_NEW_TASK. Each test builds its activities after
 * trackActivities has cleared the tracker and registered its lifecycle callbacks, then reads the
 * started intent from the shadow of the activity or of the application.
 */
package com.elverix.gluon.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.elverix.gluon.base.ActivityTracker;
import com.elverix.gluon.feature.h5.H5Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IntentBuilderTest {

    private Application app;

    @Before
    public void trackActivities() {
        app = RuntimeEnvironment.getApplication();
        // Cleared first so activities left over from earlier use cannot be taken as current.
        ActivityTracker.instance.activities.clear();
        // Registered before any activity is built, so the tracker sees each create and destroy.
        app.registerActivityLifecycleCallbacks(new ActivityTracker.LifecycleCallbacks(ActivityTracker.instance));
    }

    /** Job: a screen opened from the current activity gets the extras it was given. */
    @Test
    public void opensFromCurrentActivityWithExtras() {
        // setup() takes the activity through create and resume, making it the tracker's current
        // one.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new IntentBuilder.Builder().setTarget(H5Activity.class)
                .putExtra("title", "LOG").putExtra("relation", 3).putExtra("from_login", Boolean.FALSE)
                .start();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("LOG", next.getStringExtra("title"));
        assertEquals(3, next.getIntExtra("relation", 0));
        assertFalse(next.getBooleanExtra("from_login", true));
        // Started from an activity, the intent carries no FLAG_ACTIVITY_NEW_TASK.
        assertEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** With a request code the current activity waits for the result under that code. */
    @Test
    public void startsForResultWithRequestCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The request code makes the start go through startActivityForResult on the current
        // activity, under code 100.
        new IntentBuilder.Builder().setRequestCode(100).putExtra("mIdentify", "u1")
                .setTarget(H5Activity.class).start();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        assertEquals("u1", started.intent.getStringExtra("mIdentify"));
    }

    /** Job: once the last activity is destroyed, the screen opens from the application in a new task. */
    @Test
    public void opensFromApplicationInNewTask() {
        // Destroying the only activity leaves the tracker with none.
        Robolectric.buildActivity(Activity.class).setup().destroy();

        new IntentBuilder.Builder().setTarget(H5Activity.class).putExtra("url", "file:///log.html").start();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("file:///log.html", next.getStringExtra("url"));
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity, such as the application.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
