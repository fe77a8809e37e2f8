/*
 * Dialog that slides its decor view up by 64dp while fading it in on show, and reverses the motion
 * before really dismissing. One ValueAnimator, built in onCreate, runs from 0 to 1 for both
 * directions; the showing flag decides whether each value is used as is or flipped. Show and
 * dismiss listeners set by callers are stored here and fired when the animation ends, not when the
 * dialog appears or is removed.
 */
package com.elverix.gluon.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.elverix.gluon.common.util.AnimInterpolator;
import com.elverix.gluon.common.util.DensityUtil;

public class SlideUpDialog extends ActivityBoundDialog {
    View contentView;
    DialogInterface.OnShowListener showListener;
    DialogInterface.OnDismissListener dismissListener;
    Runnable endAction;
    private ValueAnimator animator;
    /**
     * Converted from dp to pixels once, when the class is initialized.
     */
    protected static final int slideDistance = (int) DensityUtil.dpToPx(64.0F);

    boolean showing = true;

    public SlideUpDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = getWindow().getDecorView();
        // Goes to super because this class overrides setOnShowListener to store the caller's
        // listener instead.
        super.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                cancelAnimation();
                showing = true;
                animator.start();
            }
        });

        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(300);
        animator.setInterpolator(new AnimInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                if (!showing) {
                    value = 1 - value;
                }
                // Example: at value 0.5 the view sits half of slideDistance below its place at
                // alpha 0.5. When dismissing, value 0.2 becomes 0.8, so the view moves back down
                // as it fades.
                contentView.setTranslationY((1 - value) * slideDistance);
                contentView.setAlpha(value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (showing) {
                    if (showListener != null) {
                        showListener.onShow(SlideUpDialog.this);
                    }
                } else {
                    if (SlideUpDialog.this.isShowing()) {
                        // Uses SlideUpDialog.super to reach ActivityBoundDialog.dismiss, skipping
                        // this class's animated dismiss.
                        SlideUpDialog.super.dismiss();
                    }
                    if (dismissListener != null) {
                        dismissListener.onDismiss(SlideUpDialog.this);
                    }
                    if(endAction!=null){
                        endAction.run();
                    }
                }
            }
        });
    }

    private void cancelAnimation() {
        if (animator.isRunning()) {
            // Cancelling also ends the run, so onAnimationEnd still sees showing at its old value;
            // callers change showing only after this.
            animator.cancel();
        }
    }

    @Override
    public void dismiss() {
        dismissAnimated(null);
    }

    @Override
    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        this.showListener = listener;
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }


    /**
     * Dismiss with animation.
     *
     * @param endAction action will execute at the end OF animation
     */
    public final void dismissAnimated(Runnable endAction) {
        // Before onCreate has built the animator, both dismiss and dismissAnimated return without
        // dismissing.
        if (animator == null) {
            return;
        }
        // Replaces any end action from an earlier call.
        this.endAction = endAction;
        cancelAnimation();

        showing = false;
        animator.start();
    }

    @Override
    public void show() {
        super.show();
    }
}
