/*
 * Shows a hand icon that bobs up and down in the centre of this frame, and removes it on demand.
 * showHandHint adds the icon and starts an endless animation; hideHandHint stops that animation
 * and clears every child view.
 */
package com.elverix.gluon.common.widgets;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.uc.gluon.R;
import com.elverix.gluon.common.util.DensityUtil;

public class RipeTipView extends FrameLayout {

    private Context context;

    private int hintOffset;

    private ObjectAnimator animator;

    public RipeTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        hintOffset = (int) DensityUtil.dpToPx(10);
        // Turned off so the icon, which the animation moves above its centred slot, is not cut off
        // at this view's bounds.
        setClipChildren(false);
    }

    public final void showHandHint() {
        // Any existing child means a hint is already showing, so repeat calls add nothing.
        if (getChildCount() > 0) {
            return;
        }
        ImageView handHint = new ImageView(context);
        handHint.setImageResource(R.drawable.hand);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) DensityUtil.dpToPx(30), (int) DensityUtil.dpToPx(30));
        layoutParams.gravity = Gravity.CENTER;
        addView(handHint, layoutParams);
        // Moves the icon between 10 dp and 20 dp above centre, 1000 ms each way, reversing
        // forever.
        animator = ObjectAnimator.ofFloat(handHint, "translationY", -hintOffset, -hintOffset * 2);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setDuration(1000);
        animator.start();
    }


    public final void hideHandHint() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (getChildCount() > 0) {
            removeAllViews();
        }
    }
}
