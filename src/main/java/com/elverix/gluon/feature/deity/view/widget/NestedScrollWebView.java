/*
 * A WebView that acts as a nested-scrolling child and delegates the protocol to
 * NestedScrollingChildHelper. onTouchEvent starts a vertical nested scroll on down. On each move
 * it first offers the finger delta to the parent, then applies what is left to its own scroll and
 * reports the consumed and unconsumed parts. Any shift the parent applies by moving this view is
 * added to the event passed to the WebView and subtracted from the stored last touch. Up, cancel
 * and a second pointer end the nested scroll.
 */
package com.elverix.gluon.feature.deity.view.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

/**
 * 支持嵌套滚动的WebView
 */
public final class NestedScrollWebView extends WebView implements NestedScrollingChild {

    /**
     * Passed in the offset-in-window slot of both dispatch calls; index 1 receives how far the
     * view moved vertically in its window.
     */
    private final int[] scrollConsumed = new int[2];
    /**
     * Passed in the consumed slot of dispatchNestedPreScroll; index 1 receives how much of the
     * delta the parent took.
     */
    private final int[] scrollOffsetBuffer = new int[2];
    private NestedScrollingChildHelper nestedHelper;
    private int lastTouchY;
    /**
     * Total window shift during the current gesture; it is reset on down and added to each
     * incoming event.
     */
    private int nestedOffsetY;

    public NestedScrollWebView(Context context) {
        super(context);
        nestedHelper = new NestedScrollingChildHelper(this);
        // Called after the helper is assigned, because the override delegates to it.
        setNestedScrollingEnabled(true);
    }

    public final boolean onTouchEvent(MotionEvent event) {
        // Move events are shifted separately on this copy before being handed on; the copy is
        // recycled before returning.
        MotionEvent copyEv = MotionEvent.obtain(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }

        // Read before the shift below, so touch tracking uses the raw position.
        int y = (int) event.getY();
        event.offsetLocation(0.0f, (float) this.nestedOffsetY);
        boolean res;
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                // 2 is the vertical axis flag.
                startNestedScroll(2);
                res = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = lastTouchY - y;
                // The parent sees the delta first. For example, a finger moving from 500 to 470
                // gives deltaY 30; if the parent takes 20, 10 remains for the page.
                if (dispatchNestedPreScroll(0, deltaY, scrollOffsetBuffer, scrollConsumed)) {
                    deltaY -= scrollOffsetBuffer[1];
                    copyEv.offsetLocation(0.0f, (float) scrollConsumed[1]);
                    nestedOffsetY += scrollConsumed[1];
                }

                // Subtracting the window shift keeps the next delta from counting the view's own
                // movement.
                lastTouchY = (y - scrollConsumed[1]);
                int oldY = getScrollY();
                // The page cannot scroll above the top. With scrollY 0 and deltaY −30, dyConsumed
                // is 0 and the whole −30 is offered to the parent as unconsumed.
                int newScrollY = Math.max(0, oldY + deltaY);
                int dyConsumed = newScrollY - oldY;
                int dyUnconsumed = deltaY - dyConsumed;
                if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, scrollConsumed)) {
                    lastTouchY -= scrollConsumed[1];
                    copyEv.offsetLocation(0.0f, (float) scrollConsumed[1]);
                    nestedOffsetY += scrollConsumed[1];
                }

                // The WebView scrolls itself from the shifted copy.
                res = super.onTouchEvent(copyEv);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                stopNestedScroll();
                res = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                stopNestedScroll();
                res = super.onTouchEvent(event);
                break;
            // Other actions, such as a secondary pointer going up, are not passed to the WebView.
            default:
                res = false;
        }
        copyEv.recycle();

        return res;
    }

    public final void setNestedScrollingEnabled(boolean enabled) {
        nestedHelper.setNestedScrollingEnabled(enabled);
    }

    public final boolean isNestedScrollingEnabled() {
        return this.nestedHelper.isNestedScrollingEnabled();
    }

    public final boolean startNestedScroll(int axes) {
        // 0 is the touch scroll type; stop and hasNestedScrollingParent use the same type.
        return nestedHelper.startNestedScroll(axes, 0);
    }

    public final void stopNestedScroll() {
        nestedHelper.stopNestedScroll(0);
    }

    public final boolean hasNestedScrollingParent() {
        return nestedHelper.hasNestedScrollingParent(0);
    }

    public final boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    public final boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    public final boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    public final boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

}
