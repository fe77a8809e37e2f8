/*
 * Records which guides have been shown by storing one boolean per key in a shared-preferences
 * file. It also holds a static flag that ShopView checks before closing on a background tap.
 */
package com.elverix.gluon.feature.game.guide;

import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.h.SharedPrefsFactory;

public final class GuideStore {
    public static boolean guideFlag=false;

    public static void markGuideShown(String key) {
        SharedPrefsFactory.getSharedPreferences(GluonApplication.instance, "FILE_NAME_GUIDE")
                .edit().putBoolean("KEY_GUIDE_TAG" + key, true).apply();
    }


    public static boolean isGuideShown(String key) {
        // Each key is stored under its own prefixed entry, and a key that was never marked reads
        // as false.
        return SharedPrefsFactory.getSharedPreferences(GluonApplication.instance, "FILE_NAME_GUIDE")
                .getBoolean("KEY_GUIDE_TAG" + key, false);
    }
}
