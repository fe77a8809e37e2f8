/*
 * Shows short or long toasts from a string or a string resource. Every path goes through
 * showWithDuration, which hands the display to MainThreadUtil.runOnMainThread. Each display builds
 * a new Toast with the application instance and keeps it in the static field.
 */
package com.elverix.gluon.common.widgets;

import android.widget.Toast;

import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.i.MainThreadUtil;

public final class ToastUtils {
    private static Toast toast;

    public static void show(String message) {
        showWithDuration(message, Toast.LENGTH_SHORT);
    }

    public static void showLong(String message) {
        showWithDuration(message, Toast.LENGTH_LONG);
    }

    private static void showWithDuration(String message, int duration) {
        MainThreadUtil.runOnMainThread(() -> displayToast(duration, message));
    }

    private static void displayToast(int duration, String message) {
        // The application instance is the context, so callers need no activity of their own.
        toast = Toast.makeText(GluonApplication.instance, message, duration);
        toast.setText(message);
        toast.show();
    }

    public static void showResource(int resId) {
        showWithDuration(GluonApplication.instance.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showOverNineError() {
        showWithDuration(GluonApplication.instance.getString(R.string.error_over_9_count), Toast.LENGTH_LONG);
    }
}
