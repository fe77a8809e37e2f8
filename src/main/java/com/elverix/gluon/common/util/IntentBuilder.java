package com.elverix.gluon.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.elverix.gluon.base.ActivityTracker;
import com.elverix.gluon.base.GluonApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens a screen of the app with extras, from the current activity (for a result when a request
 * code is set) or, with no activity, from the application in a new task.
 */
public final class IntentBuilder {

    private IntentBuilder() {}

    public static final class Builder {

        private final Intent intent = new Intent();

        private Class<? extends Activity> target;

        /** Below 0: started without waiting for a result. */
        private int requestCode = -1;

        public Builder setTarget(Class<? extends Activity> target) {
            this.target = target;
            return this;
        }

        public Builder putExtra(String key, String value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder putExtra(String key, boolean value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder putExtra(String key, int value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder putExtra(String key, long value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder putExtra(String key, Serializable value) {
            intent.putExtra(key, value);
            return this;
        }

        /** Read back with getParcelableArrayListExtra. */
        public Builder putList(String key, List<Uri> uris) {
            intent.putParcelableArrayListExtra(key, new ArrayList<>(uris));
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public void start() {
            ActivityTracker tracker = ActivityTracker.instance;
            Activity activity = tracker.getCurrentActivity();
            intent.setClass(activity != null ? activity : GluonApplication.getAppContext(), target);
            if (requestCode >= 0 && activity != null && !activity.isFinishing()) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                tracker.startActivity(intent);
            }
        }
    }
}
