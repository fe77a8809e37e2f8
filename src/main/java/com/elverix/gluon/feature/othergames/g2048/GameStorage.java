/*
 * Stores small 2048 settings in default SharedPreferences: the high score as a long under
 * high_score, defaulting to 0, and a first-run flag. consumeFirstRun returns true only while
 * first_run is absent or true and writes false in the same call, so later calls return false. Both
 * writers use commit, which saves synchronously.
 */
package com.elverix.gluon.feature.othergames.g2048;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class GameStorage {
    public static long getHighScore(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("high_score", 0);
    }

    public static void saveHighScore(Context context, long score) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putLong("high_score", score);
        edit.commit();
    }

    public static boolean consumeFirstRun(Context context) {
        SharedPreferences defaultSharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        if (defaultSharedPreferences.getBoolean("first_run", true)) {
            SharedPreferences.Editor edit = defaultSharedPreferences.edit();
            edit.putBoolean("first_run", false);
            edit.commit();
            return true;
        }
        return false;
    }
}
