/*
 * Wraps the preferences store named "gluon_config", obtained from SharedPrefsFactory with the
 * application context, in static getters and setters that never let an exception escape. Each put
 * edits the store and applies the change asynchronously. Each get falls back to the caller's
 * default if opening or reading the store throws, and every failure is only printed as a stack
 * trace.
 */
package com.elverix.gluon.common.h;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsUtil {

    /**
     * Every call goes through the factory, which re-checks its migration flag for this name, so
     * the first access may copy values over from the legacy store.
     */
    private static SharedPreferences getPrefs(Context context) {
        return SharedPrefsFactory.getSharedPreferences(context.getApplicationContext(), "gluon_config");
    }

    public static void putString(Context ctx, String key, String value) {
        try {
            SharedPreferences.Editor editor = getPrefs(ctx).edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * value starts as null, but every path assigns it. If the store cannot be opened or read, def
     * is returned, so getString(ctx, "k", "x") yields "x".
     */
    public static String getString(Context ctx, String key, String def) {
        String value = null;
        try {
            value = getPrefs(ctx).getString(key, def);
        } catch (Exception e) {
            e.printStackTrace();
            value = def;
        }
        return value;
    }

    public static void putLong(Context ctx, String key, long value) {
        try {
            SharedPreferences.Editor editor = getPrefs(ctx).edit();
            editor.putLong(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putInt(Context ctx, String key, int value) {
        try {
            SharedPreferences.Editor editor = getPrefs(ctx).edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getInt(Context ctx, String key, int def) {
        // If the read throws, def is returned. For example, getInt(ctx, "k", 5) then
        // yields 5.
        int value = def;
        try {
            value = getPrefs(ctx).getInt(key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static long getLong(Context ctx, String key, long def) {
        // As with getInt, a failed read yields def.
        long value = def;
        try {
            value = getPrefs(ctx).getLong(key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

}
