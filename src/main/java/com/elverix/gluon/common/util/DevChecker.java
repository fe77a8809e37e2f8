/*
 * Two static helpers. One reports whether the configured application id ends in ".monkey", giving
 * false when it is empty or null. The other starts MainActivity with an "is_new" flag, adding the
 * profile's user id when a profile is given.
 */
package com.elverix.gluon.common.util;

import android.text.TextUtils;

import com.elverix.gluon.common.appconfig.AppConfig;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.main.MainActivity;

public final class DevChecker {

    public static boolean isMonkeyBuild() {
        String applicationId = AppConfig.getAppId();
        if (TextUtils.isEmpty(applicationId)) {
            return false;
        }
        return applicationId.endsWith(".monkey");
    }

    static void openMainActivity(GameProfile user, boolean isNew) {
        IntentBuilder.Builder builder = new IntentBuilder.Builder().setTarget(MainActivity.class).putExtra("is_new", isNew);
        if (user != null) {
            builder.putExtra("mIdentify", user.userId);
        }
        builder.start();
    }

}
