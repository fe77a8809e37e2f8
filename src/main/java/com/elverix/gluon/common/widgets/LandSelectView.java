/*
 * A view that blinks by animating its own alpha while visible, and stops blinking when it is
 * hidden or detached from its window.
 */
package com.elverix.gluon.common.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class LandSelectView extends View {

    private ValueAnimator blinkAnimator;

    public LandSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The animator is built once, on the first visibility change, and reused after that.
        if (blinkAnimator == null) {
            blinkAnimator = ValueAnimator.ofFloat(0.5f, 1f);
            blinkAnimator.setInterpolator(new LinearInterpolator());
            blinkAnimator.setDuration(500);
            // With REVERSE and infinite repeats, alpha goes from 0.5 to 1 and back, so one full
            // blink takes 1000 ms.
            blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
            blinkAnimator.addUpdateListener(animation -> {
                final float alpha = (float) animation.getAnimatedValue();
                setAlpha(alpha);
            });
            blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        if (visibility == View.VISIBLE) {
            blinkAnimator.start();
        } else {
            // Cancelling leaves alpha at whatever value it had reached.
            blinkAnimator.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts a blink that onDetachedFromWindow cancelled, when the view comes back while
        // still visible.
        if (blinkAnimator != null && getVisibility() == View.VISIBLE && !blinkAnimator.isStarted()) {
            blinkAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (blinkAnimator != null) {
            blinkAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
