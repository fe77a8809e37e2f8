/*
 * A dialog base class bound to the Activity it was built with. The constructor rejects any other
 * context, and show and dismiss reach the platform Dialog only while that Activity is not
 * finishing. A dismissRequested flag is set by dismiss and cleared by show, which lets
 * onDetachedFromWindow tell an explicit dismiss from any other detach.
 */
package com.elverix.gluon.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.uc.gluon.R;

/**
 * 与activity的生命周期绑定的Dialog
 */
public abstract class ActivityBoundDialog extends Dialog {
    protected Activity activity;
    private boolean dismissRequested = false;

    public ActivityBoundDialog(Context context) {
        super(context, R.style.DialogTransparentTheme);
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("context has be instance of activity,check it，please");
        }
        this.activity = (Activity) context;
        // Runs inside the constructor, so a subclass override runs before that subclass's own
        // field initializers.
        onInitWindow(context, getWindow());
    }

    protected void onInitWindow(Context context, Window window) {

    }

    @Override
    public void onDetachedFromWindow() {
        // A detach that follows no dismiss call is turned into a dismiss instead of the normal
        // detach handling.
        if (dismissRequested)
            super.onDetachedFromWindow();
        else
            dismissIfActive();
    }

    private void dismissIfActive() {
        if (isActivityAlive())
            super.dismiss();

    }

    @Override
    public void show() {
        dismissRequested = false;
        if (isActivityAlive()) {
            super.show();
        }
    }

    private boolean isActivityAlive() {
        return !activity.isFinishing();
    }

    @Override
    public void dismiss() {
        dismissRequested = true;
        dismissIfActive();
    }


}
