/*
 * A card that shrinks to a configurable scale while pressed and springs back on release, and fires
 * its click listener only after the release animation ends. onTouchEvent drives the press state
 * and animateScale runs the scale animation. The pressed flag links the two so that a click is
 * sent at most once per press.
 */
package com.elverix.gluon.common.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.cardview.widget.CardView;

import com.uc.gluon.R;

public class PressScaleCardView extends CardView {

    /**
     * Kept here instead of being passed to the superclass, so the normal View click path never
     * fires; clicks come only from the end of the release animation.
     */
    private OnClickListener clickListener;
    private boolean pressed = false;
    /**
     * Stays 1 without the attribute, so a press leaves the card at full size.
     */
    private float pressScale = 1f;

    public PressScaleCardView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        if (attrs != null) {
            final TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PressScaleCardView);
            // For example, an attribute value of 0.9 makes the card shrink to 90% of its size on
            // press.
            pressScale = ta.getFloat(0, 1f);
            ta.recycle();
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        float x = event.getX();
        float y = event.getY();
        // A touch that strays outside the card's bounds ends the press without a click and returns
        // false.
        if (x < 0 || x > width || y < 0 || y > height) {
            setPressed(false);
            if (pressed) {
                animateScale(false, null);
                pressed = false;
            }
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                animateScale(true, null);
                pressed = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (pressed) {
                    animateScale(false, null);
                    pressed = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                if (pressed) {
                    // The click waits for the 200 ms scale-back to finish and is sent only if
                    // pressed is still true at that point.
                    animateScale(false, () -> {
                        if (clickListener != null && pressed) {
                            clickListener.onClick(getView());
                            pressed = false;
                        }
                    });
                }
                break;
        }
        return true;
    }


    private void animateScale(boolean isDown, Runnable endAction) {
        // Cancelling first stops any running scale animation so two never run at once.
        animate().cancel();
        if (isDown) {
            animate().scaleX(pressScale).scaleY(pressScale).setDuration(200)
                    .setListener(null).setInterpolator(new LinearInterpolator()).start();
        } else {
            animate().scaleX(1f).scaleY(1f).setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (endAction != null) {
                                endAction.run();
                            }
                        }
                    })
                    .setInterpolator(new LinearInterpolator()).start();
        }
    }

    private View getView() {
        return this;
    }
}
