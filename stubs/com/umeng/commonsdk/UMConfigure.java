// Stand-in for Umeng's com.umeng.commonsdk.UMConfigure (com.umeng.umsdk:common 1.5.4). The served
// jar is class version 51 without stack map frames, so the JVM verifier under Robolectric rejects
// it (VerifyError). Keeps the switches and, on init, the app key and channel from the manifest's
// UMENG_APPKEY / UMENG_CHANNEL meta-data, as the 3-argument init does.
package com.umeng.commonsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class UMConfigure {

    static boolean logEnabled;
    static boolean encryptEnabled;
    static volatile boolean initialized;
    static String appKey;
    static String channel;

    private UMConfigure() {}

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setEncryptEnabled(boolean enabled) {
        encryptEnabled = enabled;
    }

    public static void init(Context context, int deviceType, String pushSecret) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                appKey = meta.getString("UMENG_APPKEY");
                channel = meta.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        initialized = true;
    }
}
