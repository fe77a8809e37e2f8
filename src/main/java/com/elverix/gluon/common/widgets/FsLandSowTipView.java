/*
 * Shows a short-lived arrow hint. show adds a 30dp centered arrow that bobs between 10dp and 20dp
 * above its place and removes it after three seconds or when the view is detached. The child count
 * serves as the showing state, so show does nothing while the arrow is present. clearChildViews
 * cancels the endless animator before removing the arrow.
 */
package com.elverix.gluon.common.widgets;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.uc.gluon.R;
import com.elverix.gluon.common.util.DensityUtil;

public class FsLandSowTipView extends FrameLayout {

    private Context context;
    /**
     * 10dp converted to pixels; the arrow bobs between one and two times this above its place.
     */
    private int offsetDp;

    public FsLandSowTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        offsetDp = (int) DensityUtil.dpToPx(10);
        // Child clipping is off so the arrow, shifted up by translationY, isn't cut off at its
        // layout slot.
        setClipChildren(false);
    }

    /**
     * 显示Tip View
     */
    public final void show() {
        // An arrow already present means the hint is showing.
        if (getChildCount() > 0) {
            return;
        }

        setVisibility(View.VISIBLE);
        ImageView arrowImage = new ImageView(context);
        arrowImage.setImageResource(R.drawable.fs_land_arrow);
        LayoutParams layoutParams = new LayoutParams((int) DensityUtil.dpToPx(30), (int) DensityUtil
                .dpToPx(30));
        layoutParams.gravity = Gravity.CENTER;
        addView(arrowImage, layoutParams);
        // Moves from -10dp to -20dp and back without end, one second each way.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(arrowImage, "translationY", -offsetDp, -offsetDp * 2);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimator.setDuration(1000);
        objectAnimator.start();
        arrowAnimator = objectAnimator;
        postDelayed(hideTask, 3000);
    }

    private ObjectAnimator arrowAnimator;

    private Runnable hideTask = this::clearChildViews;

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(hideTask);
        clearChildViews();
    }

    /**
     * Cancels the animator and clears its field before removing the arrow, so a later call, from
     * the timer or from detach, finds nothing left to do.
     */
    private void clearChildViews() {
        if (arrowAnimator != null) {
            arrowAnimator.cancel();
            arrowAnimator = null;
        }
        if (getChildCount() <= 0) {
            return;
        }
        removeAllViews();
    }
}
