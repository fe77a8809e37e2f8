/*
 * Modal spinner dialog over a dimmed window. A linear ValueAnimator turns an ImageView from 0 to
 * 360 degrees once per second and repeats without end. The animator starts when the dialog is
 * shown and is cancelled when it is dismissed. dismiss does nothing while the dialog is hidden or
 * its activity is finishing.
 */
package com.elverix.framework.login.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.elverix.framework.R;

public final class LoadingDialog extends Dialog {

    private Activity activity;
    private ImageView spinner;
    private ValueAnimator spinnerAnimator;

    public LoadingDialog(Activity activity) {
        super(activity, R.style.DialogTransparentTheme);

        this.activity = activity;

        Window win = getWindow();
        win.setBackgroundDrawable(null);
        win.setDimAmount(0.5f);

        setContentView(R.layout.dialog_login_loading);

        spinner = (ImageView) findViewById(R.id.iv_progress);
        spinner.animate();

        // The animated value is used directly as the rotation in degrees: with a linear
        // interpolator over 1000 ms, 500 ms into a cycle gives 180.
        spinnerAnimator = ValueAnimator.ofFloat(0, 360);
        spinnerAnimator.setDuration(1000);
        spinnerAnimator.setInterpolator(new LinearInterpolator());
        spinnerAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinnerAnimator.setRepeatMode(ValueAnimator.RESTART);

        spinnerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percentage = (float) animation.getAnimatedValue();
                spinner.setRotation(percentage);
            }

        });

        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                spinnerAnimator.start();
            }
        });

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (spinnerAnimator.isRunning()) {
                    spinnerAnimator.cancel();
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // Returns early when not showing or when the owning activity is finishing, so calling
        // dismiss then is a no-op and the dismiss listener does not run.
        if (!isShowing() || activity.isFinishing())
            return;

        super.dismiss();
    }

}
