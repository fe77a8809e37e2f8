/*
 * A bottom sheet that hosts one content view, slides it up from below on show, and slides it back
 * down on dismiss. The content height is measured at the first global layout after onCreate and is
 * used as the distance for both animations. The first slide-in runs from that layout callback, and
 * later shows run it directly. dismiss waits for the slide-out animation to end before the dialog
 * is actually dismissed.
 */
package com.elverix.gluon.common.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.uc.gluon.R;
import com.elverix.gluon.base.ActivityBoundDialog;
import com.elverix.gluon.common.util.AnimInterpolator;

public class BottomSheetDialog extends ActivityBoundDialog {
    private FrameLayout contentFrame;
    private float contentHeight;
    /**
     * Stays true until the first measured slide-in, which keeps show from animating before
     * contentHeight is known.
     */
    private boolean pendingSlideIn = true;
    private boolean animated = true;

    public BottomSheetDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_bottom_in);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.contentFrame = (FrameLayout) findViewById(R.id.fl_content);
    }

    @Override // com.elverix.gluon.base.ActivityBoundDialog
    public final void onInitWindow(Context context, Window window) {
        super.onInitWindow(context, window);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = -1;
        attributes.height = -2;
        attributes.gravity = Gravity.BOTTOM;
        // Dims the activity behind the sheet by 0.4.
        attributes.dimAmount = 0.4f;
        window.setAttributes(attributes);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Measure the content once laid out, then slide it in from below.
        this.contentFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                if (pendingSlideIn) {
                    contentHeight = (float) contentFrame.getHeight();
                    slideIn();
                    pendingSlideIn = false;
                }
                // Removed on the first callback, so contentHeight is measured once, and later
                // changes to the content's height are not picked up.
                contentFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void slideIn() {
        // Animates from one content height below the resting place up to 0; for example, a 600 px
        // frame starts 600 px down and rises over 300 ms.
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this.contentFrame, "translationY", new float[]{this.contentHeight, 0.0f});
        ofFloat.setDuration(300);
        ofFloat.setInterpolator(new AnimInterpolator());
        ofFloat.start();
    }

    @Override
    public void show() {
        super.show();
        // On the first show, onCreate has just registered the layout listener and pendingSlideIn
        // is still true, so the listener runs the animation. Later shows animate here.
        if (this.animated && !this.pendingSlideIn) {
            slideIn();
        }
    }

    @Override
    public void dismiss() {
        if (this.animated) {
            ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this.contentFrame, "translationY", new float[]{0.0f, this.contentHeight});
            ofFloat.setDuration(300);
            ofFloat.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    // Calls the Dialog dismissal directly, because calling dismiss() would start
                    // this animation again.
                    BottomSheetDialog.super.dismiss();
                }
            });
            ofFloat.setInterpolator(new AnimInterpolator());
            ofFloat.start();
            return;
        }
        super.dismiss();
    }

    public final void setContent(View view) {
        this.contentFrame.removeAllViews();
        // Replaces any earlier content; the frame stays full width and takes the height of the
        // view.
        this.contentFrame.addView(view, new FrameLayout.LayoutParams(-1, -2));
    }
}
