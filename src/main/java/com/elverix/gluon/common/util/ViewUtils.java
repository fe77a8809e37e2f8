package com.elverix.gluon.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Small view helpers: inflating, dropping repeated taps, finding a view's activity and enlarging
 * a touch area.
 */
public final class ViewUtils {

    /** Taps closer together than this count as one. */
    private static final long FAST_CLICK_MS = 500;

    private static long lastClickTime;

    private ViewUtils() {}

    public static View inflate(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /** True when the previous tap was less than half a second ago. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < FAST_CLICK_MS;
        lastClickTime = now;
        return fast;
    }

    /** The activity that the view's context wraps, or null. */
    public static Activity getActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Widens the view's touch area by the given pixels on each side, through its parent. */
    public static void expandTouchArea(final View view, final int left, final int top, final int right, final int bottom) {
        final View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                rect.left -= left;
                rect.top -= top;
                rect.right += right;
                rect.bottom += bottom;
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }
}
