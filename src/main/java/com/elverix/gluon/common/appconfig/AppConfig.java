/*
 * Collects app and device identifiers into string preferences through PrefsUtil, and getSetting
 * and putSetting read and write them by key. init stores the version name and code, the app id
 * from the appid.txt asset, the advertising ID on a pool thread, the Android ID and the UTDID.
 * Each step catches and prints its own failures, so a value that cannot be read leaves its key
 * unwritten and getSetting returns the default. getAppId reloads the id from assets when the
 * stored one is empty.
 */
package com.elverix.gluon.common.appconfig;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.device.utdid.UtdidReader;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.elverix.framework.executor.ThreadPool;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.h.PrefsUtil;
import com.elverix.gluon.common.util.DevChecker;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.feature.debug.DebugSettings;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public final class AppConfig {

    public static void init() {
        loadVersionInfo();
        loadAppIdFromAssets();
        // Runs on ThreadPool because the advertising ID lookup blocks, so gaid may not be stored
        // yet when init returns.
        loadAdvertisingIdAsync();
        loadAndroidId();
        loadUtdid();
    }

    public static String getAppId() {
        // The default is an empty string rather than null, so TextUtils.isEmpty covers both an
        // absent key and a stored empty value.
        String appId = getSetting("appid", "");
        if (TextUtils.isEmpty(appId)) {
            loadAppIdFromAssets();
            return getSetting("appid", "");
        }
        return appId;
    }

    public static String getUtdid() {
        return getSetting("utdid", "");
    }

    public static String getSetting(String key, String defaultValue) {
        Context context = GluonApplication.instance;
        return PrefsUtil.getString(context, key, defaultValue);
    }

    public static void putSetting(String key, String value) {
        Context context = GluonApplication.instance;
        PrefsUtil.putString(context, key, value);
    }

    private static void loadVersionInfo() {
        try {
            PackageInfo packageInfo = GluonApplication.instance.getPackageManager().getPackageInfo(GluonApplication.instance.getPackageName(), 0);
            putSetting("appver", packageInfo.versionName);
            // versionCode is stored as text, so 42 becomes the string 42.
            putSetting("appver_code", String.valueOf(packageInfo.versionCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void loadAppIdFromAssets() {
        String readAssetFile = readAssetFile("appid.txt");
        // An empty or missing asset writes nothing, so any appid stored earlier stays, and the
        // monkey-build check runs only when the asset was read.
        if (!TextUtils.isEmpty(readAssetFile)) {
            putSetting("appid", readAssetFile);
            if (DevChecker.isMonkeyBuild()) {
                DebugSettings.setDebugNetworkType(3);
            }
        }
    }

    private static void loadAdvertisingIdAsync() {
        ThreadPool.Holder.get().execute(() -> fetchAdvertisingId());
    }

    private static void fetchAdvertisingId() {
        try {
            AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(GluonApplication.instance);
            // An empty id is not written, so any gaid stored earlier is kept.
            if (!TextUtils.isEmpty(advertisingIdInfo.getId())) {
                putSetting("gaid", advertisingIdInfo.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void loadAndroidId() {
        try {
            String string = Settings.Secure.getString(GluonApplication.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(string)) {
                putSetting("android_id", string);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void loadUtdid() {
        try {
            // Times the UtdidReader call and logs the elapsed milliseconds through FileLogger.
            long currentTimeMillis = System.currentTimeMillis();
            String utdid = UtdidReader.read(GluonApplication.instance);
            long currentTimeMillis2 = System.currentTimeMillis();
            StringBuilder sb = new StringBuilder("initUtdid read time=");
            sb.append(currentTimeMillis2 - currentTimeMillis);
            FileLogger.debug("AppConfig", sb.toString());
            if (!TextUtils.isEmpty(utdid)) {
                putSetting("utdid", utdid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reads an asset text file, joining lines with CRLF; returns "" on failure.
    private static String readAssetFile(String fileName) {
        String str = "";
        // try-with-resources closes the reader, and with it the asset stream, on success and on
        // failure.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(GluonApplication.instance.getAssets().open(fileName)))) {
            StringBuilder sb = new StringBuilder();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // The separator goes only between lines, so a single line ending in a newline
                // yields just that line, and lines a and b yield a, CRLF, b.
                if (sb.length() > 0) {
                    sb.append("\r\n");
                }
                sb.append(readLine);
            }
            str = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}
