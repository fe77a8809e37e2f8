package com.elverix.framework.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen and status bar sizes in pixels.
 */
public final class ScreenUtils {

    private ScreenUtils() {}

    /** The platform's status bar height, or 0 when it has none. */
    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
