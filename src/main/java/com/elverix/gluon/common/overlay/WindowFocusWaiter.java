/*
 * Runnable that re-posts itself through MainThreadUtil every 500 ms until the activity has window
 * focus or the popup is showing, then hands over to ViewReadyHelper.waitForAttach. It stops
 * without calling back once the activity is finishing or destroyed.
 */
package com.elverix.gluon.common.overlay;

import android.app.Activity;
import android.widget.PopupWindow;

import com.elverix.gluon.common.i.MainThreadUtil;

final class WindowFocusWaiter implements Runnable
{
    final Activity activity;
    final PopupWindow window;
    final ViewReadyHelper.Callback callback;

    WindowFocusWaiter(Activity activity, PopupWindow window, ViewReadyHelper.Callback callback)
    {
        this.activity = activity;
        this.window = window;
        this.callback = callback;
    }

    @Override public final void run()
    {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        if (!activity.hasWindowFocus() && !window.isShowing()) {
            MainThreadUtil.postToMainThreadDelayed(this, 500L);
            return;
        }

        ViewReadyHelper.waitForAttach(activity, callback);
    }
}
