/*
 * Checks typed round trips through PrefsUtil, and the one-time move of a platform
 * SharedPreferences store into a ".sp" file. SharedPrefsFactory performs that move, and
 * FileSharedPreferences can read the file directly.
 */
package com.elverix.gluon.common.h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PrefsUtilTest {

    /** Job: settings written through PrefsUtil on API 35 read back (not the defaults). */
    @Test
    public void writesAndReadsBack() {
        Context app = RuntimeEnvironment.getApplication();
        PrefsUtil.putString(app, "user_id", "u42");
        PrefsUtil.putInt(app, "friend_count", 7);
        // 1234567890123 is above the int range (2147483647), so this checks that the full long
        // value survives.
        PrefsUtil.putLong(app, "moment_feed_last_time", 1234567890123L);

        assertEquals("u42", PrefsUtil.getString(app, "user_id", ""));
        assertEquals(7, PrefsUtil.getInt(app, "friend_count", 0));
        assertEquals(1234567890123L, PrefsUtil.getLong(app, "moment_feed_last_time", 0L));
        // A key never written returns the caller's default.
        assertEquals("none", PrefsUtil.getString(app, "missing", "none"));
    }

    /** A store's platform prefs move over once into its own .sp file, which a restart reads back. */
    @Test
    public void movesPlatformPrefsOnceIntoOwnFile() {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes the seed values synchronously before the factory reads the store.
        app.getSharedPreferences("move_test", 0).edit().putString("token", "old").putInt("n", 3).commit();

        SharedPreferences sp = SharedPrefsFactory.getSharedPreferences(app, "move_test");
        assertEquals("old", sp.getString("token", ""));
        assertEquals(3, sp.getInt("n", 0));

        sp.edit().putString("token", "new").commit();
        // The platform store is changed after the move, yet a second factory call still reads
        // "new". The move happens once, and later reads ignore the platform store.
        app.getSharedPreferences("move_test", 0).edit().putString("token", "older").commit();
        assertEquals("new", SharedPrefsFactory.getSharedPreferences(app, "move_test").getString("token", ""));

        // The .sp file sits in the same directory as the platform prefs file. A new
        // FileSharedPreferences on it stands in for a restart and sees both the moved value and
        // the later write.
        File file = new File(app.getSharedPreferencesPath("move_test").getParentFile(), "move_test.sp");
        assertTrue(file.isFile());
        FileSharedPreferences reread = new FileSharedPreferences(file);
        assertEquals("new", reread.getString("token", null));
        assertEquals(3, reread.getInt("n", 0));
    }
}
