/*
 * Bridges a popup window to a ViewReadyHelper callback. The first attach of the watched view
 * reports the window as ready, and when the popup is dismissed, its dismiss listener is cleared
 * and detachment is reported.
 */
package com.elverix.gluon.common.overlay;

import android.view.View;
import android.widget.PopupWindow;

final class PopupAttachListener extends ViewReadyHelper.DismissAttachListener
{
    final ViewReadyHelper.Callback callback;
    final PopupWindow window;

    PopupAttachListener(PopupWindow.OnDismissListener dismissListener, ViewReadyHelper.Callback callback, PopupWindow window)
    {
        super(dismissListener);
        this.callback = callback;
        this.window = window;
    }

    @Override public final void onViewAttachedToWindow(View v)
    {
        v.removeOnAttachStateChangeListener(this);
        callback.onReady(window);
    }

    @Override public final void onDismiss()
    {
        window.setOnDismissListener(null);
        callback.onDetached();
    }
}
