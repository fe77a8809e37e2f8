package com.elverix.gluon.common.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard goes away, from the visible height of the view's window: the
 * keyboard counts as shown while it covers more than a quarter of the root view.
 */
public final class SoftKeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnKeyboardHiddenListener {
        void onKeyboardHidden();
    }

    private final View view;
    private boolean shown;
    private OnKeyboardHiddenListener listener;

    public SoftKeyboardWatcher(View view) {
        this.view = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setOnKeyboardHiddenListener(OnKeyboardHiddenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        view.getWindowVisibleDisplayFrame(visible);
        int height = view.getRootView().getHeight();
        boolean nowShown = height - visible.height() > height / 4;
        if (shown && !nowShown && listener != null) {
            listener.onKeyboardHidden();
        }
        shown = nowShown;
    }
}
