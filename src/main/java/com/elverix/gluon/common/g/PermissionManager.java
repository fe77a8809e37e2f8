package com.elverix.gluon.common.g;

import android.Manifest;
import android.app.Activity;

import com.elverix.gluon.base.ActivityTracker;

/**
 * Asks for permissions from the current activity through one PermissionRequester; BaseActivity
 * hands the results back to {@link #requester}.
 */
public final class PermissionManager {

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    private static final PermissionManager INSTANCE = new PermissionManager();

    public final PermissionRequester requester = new PermissionRequester();

    /** Each request gets its own code, so a later request does not replace a pending one. */
    private int nextRequestCode = 1;

    private PermissionManager() {}

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public void requestPermissions(String[] permissions, final PermissionCallback callback) {
        Activity activity = ActivityTracker.instance.getCurrentActivity();
        if (activity == null) {
            callback.onDenied();
            return;
        }
        requester.requestPermissions(activity, permissions, nextRequestCode++, new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted() {
                callback.onGranted();
            }

            @Override
            public void onDenied(String[] illegalPermissions) {
                callback.onDenied();
            }
        });
    }

    /** Asks for the contacts. */
    public void request(PermissionCallback callback) {
        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, callback);
    }
}
