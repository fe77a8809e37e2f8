/*
 * Checks PermissionManager, a singleton that checks or asks for permissions through the activity
 * ActivityTracker holds. Before each test the tracker's list is cleared and its lifecycle
 * callbacks are registered on the application. A BaseActivity is then built, so that activity is
 * the one being tracked. Permission results are fed to the activity by hand, and the shared
 * callback records each outcome into results.
 */
package com.elverix.gluon.common.g;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import com.elverix.gluon.base.ActivityTracker;
import com.elverix.gluon.base.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    /**
     * Each test compares the whole list, so a duplicate or extra report would fail it.
     */
    private final List<String> results = new ArrayList<>();
    private final PermissionManager.PermissionCallback callback = new PermissionManager.PermissionCallback() {
        @Override
        public void onGranted() {
            results.add("granted");
        }

        @Override
        public void onDenied() {
            results.add("denied");
        }
    };
    private BaseActivity activity;

    @Before
    public void openScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The tracker's instance is static and shared, so activities left from an earlier test are
        // dropped before this one registers.
        ActivityTracker.instance.activities.clear();
        // Registered before buildActivity so the new screen's creation reaches the tracker.
        app.registerActivityLifecycleCallbacks(new ActivityTracker.LifecycleCallbacks(ActivityTracker.instance));
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /** Job: permissions already held report granted at once, without asking. */
    @Test
    public void grantedPermissionsReportGranted() {
        // CAMERA is already held, so granted is reported at once, before any idling. Idling
        // afterwards shows that no system request was made.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        PermissionManager.getInstance().requestPermissions(new String[]{Manifest.permission.CAMERA}, callback);

        assertEquals(List.of("granted"), results);
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
    }

    /** Job: the screen asks for what is missing; a refusal reaches the caller as denied, once. */
    @Test
    public void refusedPermissionsReportDenied() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        PermissionManager.getInstance().requestPermissions(asked, callback);
        ShadowLooper.idleMainLooper();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // CAMERA is held, so only the missing WRITE_EXTERNAL_STORAGE is asked for.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // The same denial is delivered twice, yet results holds one "denied", so the second
        // delivery reaches no callback.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals(List.of("denied"), results);
    }

    /** A request granted by the user in the system dialog reports granted. */
    @Test
    public void permissionsGrantedInDialogReportGranted() {
        // request(callback) takes no permission list; the request the screen makes asks for
        // READ_CONTACTS.
        PermissionManager.getInstance().request(callback);
        ShadowLooper.idleMainLooper();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("granted"), results);
    }
}
