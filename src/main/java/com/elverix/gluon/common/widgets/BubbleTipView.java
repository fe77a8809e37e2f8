/*
 * A tip bubble that pops in by scaling and fading from 0 to 1 about a pivot, stays up for about
 * three seconds, then shrinks and fades out to GONE. show and hide share the animating flag, so
 * neither starts while either 500 ms animation runs, and show also does nothing while the bubble
 * is visible. setScaleStartPoint picks the pivot corner and which of the two pointer icons shows;
 * call it before show so the pop-in uses it.
 */
package com.elverix.gluon.common.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.gluon.R;
import com.elverix.gluon.common.util.AnimInterpolator;
import com.elverix.gluon.common.util.DensityUtil;

public class BubbleTipView extends FrameLayout {
    private ImageView leftTopIcon;
    private ImageView rightBottomIcon;
    private TextView messageView;
    private AnimatorSet animatorSet;
    /**
     * True while a show or hide animation runs; each animator's end listener clears it.
     */
    boolean animating = false;


    public BubbleTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_bubble, this);
        messageView = findViewById(R.id.tvMessage);
        leftTopIcon = findViewById(R.id.ivLeftTop);
        rightBottomIcon = findViewById(R.id.ivRightBottom);
        // Starts hidden, with the pivot at the top-left as setScaleStartPoint(1) sets it.
        setVisibility(View.GONE);
        setPivotX(0);
        setPivotY(0);
    }

    public void setMessageText(String text) {
        messageView.setText(text);
    }

    /**
     * 显示Tip View
     */
    public final void show() {
        if (animating || getVisibility() == View.VISIBLE) {
            return;
        }
        animating = true;
        setVisibility(View.VISIBLE);
        ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(this, "scaleX", 0f, 1f);
        ObjectAnimator scaleAnim2 = ObjectAnimator.ofFloat(this, "scaleY", 0f, 1f);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleAnim, scaleAnim2, alphaAnim);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new AnimInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
            }
        });
        animatorSet.start();
        // The hide is posted 3000 ms after the 500 ms pop-in starts, so the bubble stays fully
        // shown for about 2500 ms.
        postDelayed(hideTask, 3000);
    }

    /**
     * 1 anchors scaling at the top-left corner; 2 anchors it at (200dp, 120dp), which is the
     * bottom-right corner only for a bubble of that size; any other value changes nothing.
     */
    public void setScaleStartPoint(int where) {
        if (where == 1) {
            setPivotX(0);
            setPivotY(0);
            leftTopIcon.setVisibility(View.VISIBLE);
            rightBottomIcon.setVisibility(View.GONE);
        } else if (where == 2) {
            setPivotX((int) DensityUtil.dpToPx(200));
            setPivotY((int) DensityUtil.dpToPx(120));
            leftTopIcon.setVisibility(View.GONE);
            rightBottomIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Kept in a field so the same Runnable instance can be removed in onDetachedFromWindow.
     */
    private Runnable hideTask = this::hide;

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending hide so it doesn't run after the view is detached.
        removeCallbacks(hideTask);
    }

    private void hide() {
        // A hide that arrives during an animation is dropped, not deferred.
        if (animating) {
            return;
        }
        animating = true;
        ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0f);
        ObjectAnimator scaleAnim2 = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0f);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleAnim, scaleAnim2, alphaAnim);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new AnimInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // GONE is set only after the fade ends, and show checks for it before it can run
                // again.
                setVisibility(View.GONE);
                animating = false;
            }
        });
        animatorSet.start();
    }
}
