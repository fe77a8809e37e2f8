/*
 * Hands out one FileSharedPreferences per name, backed by a ".sp" file beside the platform's own
 * preferences file. It copies values from the platform store into that file the first time each
 * name is requested. getSharedPreferences first runs migrateLegacy, which checks a separate store
 * named "sp_replace_flag" to see whether this name was already handled, and then returns the
 * cached instance. Both steps get their stores only through getCachedPrefs, which builds instances
 * lazily under a lock on the cache map, while migration as a whole is serialized on the class.
 */
package com.elverix.gluon.common.h;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides cached FileSharedPreferences instances and migrates data from the
 * platform SharedPreferences of the same name once.
 */
public final class SharedPrefsFactory {

    /**
     * Maps a preferences name to its FileSharedPreferences. Entries are only ever added, so each
     * name keeps a single instance for the life of the process.
     */
    private static final HashMap<String, Object> cache = new HashMap<>();

    /**
     * Return FileSharedPreferences instance compatible with SharedPreferences()
     */
    public static SharedPreferences getSharedPreferences(Context context, String spName) {
        migrateLegacy(context, spName);
        return getCachedPrefs(context, spName);
    }

    /**
     * 获取缓存的SharedPreferences file instance
     */
    private static SharedPreferences getCachedPrefs(Context context, String name) {
        FileSharedPreferences sp;
        synchronized (cache) {
            if (!cache.containsKey(name)) {
                File prefsFile = (File) invokeQuietly(context, "getSharedPreferencesPath", new Class[]{String.class}, new Object[]{name});
                String filePath = prefsFile.getAbsolutePath();
                // Replaces the last four characters of the platform path with ".sp", e.g.
                // ".../shared_prefs/gluon_config.xml" becomes ".../shared_prefs/gluon_config.sp",
                // so the new file sits beside the platform file.
                filePath = filePath.substring(0, filePath.length() - 4) + ".sp";
                prefsFile = new File(filePath);
                sp = new FileSharedPreferences(prefsFile);
                cache.put(name, sp);
            }
            return (SharedPreferences) cache.get(name);
        }
    }

    /**
     * Migrate from one data file to FileSharedPreferences.
     */
    private static void migrateLegacy(Context context, String name) {
        synchronized (SharedPrefsFactory.class) {
            if (context != null) {
                // The flag store is fetched through getCachedPrefs rather than
                // getSharedPreferences, so it is never migrated itself and the call does not
                // recurse.
                SharedPreferences replaceFlag = getCachedPrefs(context, "sp_replace_flag");
                if (!replaceFlag.contains(name)) {
                    SharedPreferences sp = getCachedPrefs(context, name);
                    SharedPreferences.Editor editor = sp.edit();
                    // Only a store reporting version 1 or lower receives legacy values. A newer
                    // store is left untouched but still gets its flag set below.
                    if (((FileSharedPreferences) sp).getVersion() <= 1) {
                        //老格式
                        SharedPreferences oldPrefs = context.getSharedPreferences(name, 0);
                        Map<String, ?> oldMap = oldPrefs.getAll();
                        if (oldMap.size() > 0) {
                            for (Map.Entry<String, ?> e : oldMap.entrySet()) {
                                String key = e.getKey();
                                Object value = e.getValue();
                                // Null or blank keys and null values are skipped, and values of
                                // any type not listed here, such as string sets, are not copied.
                                if (null != key && key.trim().length() > 0 && value != null) {
                                    if (value instanceof String) {
                                        editor.putString(key, (String) value);
                                    } else if (value instanceof Long) {
                                        editor.putLong(key, (Long) value);
                                    } else if (value instanceof Integer) {
                                        editor.putInt(key, (Integer) value);
                                    } else if (value instanceof Float) {
                                        editor.putFloat(key, (Float) value);
                                    } else if (value instanceof Boolean) {
                                        editor.putBoolean(key, (Boolean) value);
                                    }
                                }
                            }
                            editor.apply();
                        }
                    }
                    // The flag is set whether or not anything was copied, so later calls skip this
                    // name even when the platform store was empty.
                    replaceFlag.edit().putBoolean(name, true).apply();
                }
            }
        }


    }

    /**
     * 调用方法
     */
    private static Object invokeQuietly(Object object, String methodName, Class<?>[] clzArray, Object[] paramArray) {
        Object result = null;
        try {
            // getMethod finds only public methods, including inherited ones. Any failure is
            // printed and leaves the result null.
            Method method = object.getClass().getMethod(methodName, clzArray);
            method.setAccessible(true);
            result = method.invoke(object, paramArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
