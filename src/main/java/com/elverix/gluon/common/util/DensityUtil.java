package com.elverix.gluon.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * dp to pixel conversion and the screen size, from the display metrics.
 */
public final class DensityUtil {

    private DensityUtil() {}

    /** Pixels for {@code dp} on the device display. */
    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /** Pixels for {@code dp} with the context's display metrics, rounded to the nearest pixel. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
