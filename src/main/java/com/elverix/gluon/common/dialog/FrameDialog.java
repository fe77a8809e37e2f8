/*
 * A centered, full-width dialog with a strong dim that hosts one content view in a frame and has
 * no animation. setContent swaps the view, and setDimAmount changes the dim once the window
 * exists.
 */
package com.elverix.gluon.common.dialog;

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

public class FrameDialog extends ActivityBoundDialog {
    protected FrameLayout contentFrame;

    public FrameDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_bottom_in);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.contentFrame = (FrameLayout) findViewById(R.id.fl_content);
        // Centers the frame inside its parent, although it uses the same layout that
        // BottomSheetDialog uses.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
        layoutParams.gravity = Gravity.CENTER;
        this.contentFrame.setLayoutParams(layoutParams);
    }

    @Override // com.elverix.gluon.base.ActivityBoundDialog
    public void onInitWindow(Context context, Window window) {
        super.onInitWindow(context, window);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = -1;
        attributes.height = -2;
        attributes.gravity = Gravity.CENTER;
        // 0.7 dims more than the bottom sheet's 0.4, and setDimAmount can override it.
        attributes.dimAmount = 0.7f;
        window.setAttributes(attributes);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.contentFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // Removes itself on the first layout pass and does nothing else.
                contentFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public final void setContent(View view) {
        this.contentFrame.removeAllViews();
        this.contentFrame.addView(view, new FrameLayout.LayoutParams(-1, -2));
    }

    public final void setDimAmount(float dimAmount) {
        // Dialog creates its window during construction, so this works both before and after show.
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.dimAmount = dimAmount;
        window.setAttributes(attributes);
    }
}
