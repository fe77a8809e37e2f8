package com.elverix.gluon.common.util;

import android.app.Activity;
import android.graphics.Color;

import com.elverix.framework.utils.statusbar.StatusBarHelper;

/**
 * The immersive window of a screen: a transparent status bar with dark icons, content drawn
 * behind it.
 */
public final class ActivityUtils {

    private ActivityUtils() {}

    public static void setup(Activity activity) {
        StatusBarHelper.setStatusBarColor(activity, Color.TRANSPARENT, true, true);
    }
}
