/*
 * Shows a loading indicator whose image spins while the dialog is visible. The animator starts on
 * show and is cancelled on dismiss, so it does not keep running after the dialog closes.
 */
package com.elverix.gluon.common.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.uc.gluon.R;
import com.elverix.gluon.base.ActivityBoundDialog;

public final class LoadingDialog extends ActivityBoundDialog {

    private ImageView progressView;

    private ValueAnimator rotateAnimator;

    public LoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_loading);
        progressView = findViewById(R.id.iv_progress);
        // One full turn (0 to 360 degrees) per 1000 ms, with a linear interpolator and endless
        // restarts from 0, gives a constant rotation speed.
        rotateAnimator = ValueAnimator.ofFloat(0, 360F);
        rotateAnimator.setDuration(1000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofFloat animators yield Float values, so the cast holds; the value becomes the
                // image's rotation in degrees.
                float progress = (float) animation.getAnimatedValue();
                progressView.setRotation(progress);
            }
        });
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                rotateAnimator.start();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (rotateAnimator.isRunning()) {
                    rotateAnimator.cancel();
                }
            }
        });
    }

    @Override
    public final void onInitWindow(Context context, Window window) {
        super.onInitWindow(context, window);
        // Removing the window background leaves only the layout's own drawing, while the area
        // behind the dialog is dimmed to 50 percent.
        window.setBackgroundDrawable(null);
        window.setDimAmount(0.5F);
    }

}
