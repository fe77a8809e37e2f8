/*
 * Temporarily stands in for a dialog's show and dismiss listeners while holding the originals. On
 * each event it puts the original listener back on the dialog, forwards the event to it with the
 * stored dialog, and then reports to the ViewReadyHelper callback, so each event is intercepted
 * only once.
 */
package com.elverix.gluon.common.overlay;

import android.app.Dialog;
import android.content.DialogInterface;

final class DialogWatcher extends ViewReadyHelper.DialogListenerHolder
{
    final Dialog dialog;
    final ViewReadyHelper.Callback callback;

    DialogWatcher(DialogInterface.OnShowListener showListener, DialogInterface.OnDismissListener dismissListener, Dialog dialog, ViewReadyHelper.Callback callback)
    {
        super(showListener, dismissListener);
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override public final void onDismiss(DialogInterface dialog)
    {
        this.dialog.setOnDismissListener(dismissListener);
        if (dismissListener != null) {
            dismissListener.onDismiss(this.dialog);
        }

        callback.onDetached();
    }

    @Override public final void onShow(DialogInterface dialog)
    {
        this.dialog.setOnShowListener(showListener);
        if (showListener != null) {
            showListener.onShow(this.dialog);
        }

        callback.onReady(this.dialog);
    }
}
