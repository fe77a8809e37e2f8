/*
 * Attach-state listener that reports the first detach of the view it is registered on to a
 * ViewReadyHelper callback. It then unregisters itself, so onDetached fires once per registration.
 */
package com.elverix.gluon.common.overlay;

import android.app.Activity;
import android.view.View;

final class DetachWatcher implements View.OnAttachStateChangeListener
{
    final ViewReadyHelper.Callback callback;
    final Activity activity;

    DetachWatcher(ViewReadyHelper.Callback callback, Activity activity)
    {
        this.callback = callback;
        this.activity = activity;
    }

    @Override public final void onViewDetachedFromWindow(View v)
    {
        callback.onDetached();
        v.removeOnAttachStateChangeListener(this);
    }

    @Override public final void onViewAttachedToWindow(View v) {}
}
