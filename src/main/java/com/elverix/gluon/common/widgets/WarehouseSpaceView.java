/*
 * A white rounded panel with a centred line of text that scales in and out around the middle of
 * its right edge. Callers start the public showAnimator, which grows the panel from 0 to full
 * size, or hideAnimator, which shrinks it back to 0. Both set X and Y scale together over 300 ms.
 * This class only clears the public animating flag, when the hide animation ends.
 */
package com.elverix.gluon.common.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.uc.gluon.R;

public class WarehouseSpaceView extends FrameLayout {

    public ValueAnimator hideAnimator;
    public ValueAnimator showAnimator;
    public boolean animating = false;

    private TextView textView;
    private android.content.Context context;

    public WarehouseSpaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setBackgroundResource(R.drawable.bg_radius_12dp_white);
        textView = new TextView(context);
        textView.setTextColor(getResources().getColor(R.color.black));
        // 14 in scaled pixels, which is the unit setTextSize uses when no unit is given.
        textView.setTextSize(14f);
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(textView, lp);
        showAnimator = ValueAnimator.ofFloat(0f, 1f);
        showAnimator.setInterpolator(new DecelerateInterpolator());
        // Each frame sets both scales to the animated value, which runs from 0 to 1 here.
        showAnimator.addUpdateListener((ValueAnimator animation) -> {
            float v = (float) animation.getAnimatedValue();
            applyHideScale(v);
        });
        showAnimator.setDuration(300);
        hideAnimator = ValueAnimator.ofFloat(1f, 0f);
        hideAnimator.setInterpolator(new DecelerateInterpolator());
        hideAnimator.addUpdateListener((ValueAnimator animation) -> {
            float v = (float) animation.getAnimatedValue();
            // Here the value runs from 1 down to 0, shrinking the panel into its pivot.
            applyShowScale(v);
        });
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
            }
        });
        hideAnimator.setDuration(300);
    }

    private void applyHideScale(float s) {
        this.setScaleX(s);
        this.setScaleY(s);
    }

    private void applyShowScale(float s) {
        this.setScaleX(s);
        this.setScaleY(s);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The pivot sits at the vertical middle of the right edge, so scaling grows out of and
        // shrinks into that point; integer division means a height of 41 gives a pivotY of 20.
        this.setPivotY(this.getMeasuredHeight() / 2);
        this.setPivotX(this.getMeasuredWidth());
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
