/*
 * Parses fixed user and farm JSON through GameJsonParser with the server clock pinned to NOW, so
 * crop growth is worked out from each land's modify_time against a known time. Before each test,
 * signIn sets that clock, loads the game config and makes the parsed user current. The tests check
 * the parsed fields, a write-then-read round trip, and the null result for a farm that lacks
 * farm_fs.
 */
package com.elverix.gluon.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.common.service.account.DefaultAccountService;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.game.Farm;
import com.elverix.gluon.feature.game.GameConfigSync;
import com.elverix.gluon.feature.game.PlotSlot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameJsonParserTest {

    /** Server clock, in seconds. */
    private static final long NOW = 1700000000L;
    /**
     * As the assertions map it: username reads as title, user_exp as score, coin as gems and
     * is_new as stars, and resolveChannel gives the phone's part before "-".
     */
    private static final String USER = "{\"user_id\":\"u1\",\"username\":\"Asha\",\"token\":\"tok\",\"avatar\":\"a.png\","
            + "\"phone\":\"86-5550100\",\"user_level\":3,\"user_exp\":120,\"coin\":500,\"warehouse_limit\":50,"
            + "\"stamina\":8,\"is_new\":1}";
    // Wheat (goods id 1) grows in 60 s: planted 30 s ago it is half grown, 90 s ago ripe.
    private static final String FARM = "{\"farm_info\":["
            + "{\"id\":12,\"land_index\":1,\"is_own\":1,\"modify_time\":" + (NOW - 90) + ",\"user_id\":\"u1\",\"goods_info\":{\"id\":\"1\"}},"
            + "{\"id\":11,\"land_index\":0,\"is_own\":1,\"modify_time\":" + (NOW - 30) + ",\"user_id\":\"u1\",\"goods_info\":{\"id\":\"1\"}},"
            + "{\"id\":13,\"land_index\":2,\"is_own\":0,\"level_limit\":5,\"user_id\":\"u1\"}],"
            + "\"farm_fs\":[]}";

    @Before
    public void signIn() {
        // ServerTime gets NOW in milliseconds together with the current elapsed realtime; the
        // growth checks in these tests measure against that clock.
        ServerTime.startTimeMillis = NOW * 1000;
        ServerTime.startElapsedRealtime = SystemClock.elapsedRealtime();
        // Loads the config that gives wheat the 60 s lifecycle the progress checks depend on.
        GameConfigSync.init();
        UserStore store = new DefaultAccountService();
        ObjectRegistry.getInstance().put(UserStore.class, store);
        GameProfile me = GameJsonParser.parseUser(USER);
        store.putUser(me.userId, me);
        UserManager.getInstance().setUserId(me.userId);
    }

    /** Job: user and farm JSON give the profile and lands with the growth the server clock says. */
    @Test
    public void parsesUserAndFarmWithGrowth() {
        GameProfile user = GameJsonParser.parseUser(USER);
        assertEquals("u1", user.userId);
        assertEquals("Asha", user.title);
        assertEquals("tok", user.token);
        assertEquals(3, user.level);
        assertEquals(120, user.score);
        assertEquals(500, user.gems);
        assertEquals(1, user.stars);
        assertEquals("86", user.resolveChannel(""));

        // The JSON lists land_index 1, 0, 2, but id 11 (land_index 0) comes back first and the
        // ripe id 12 second, so the parsed order follows land_index.
        Farm farm = GameJsonParser.parseFarm(FARM);
        assertEquals(3, farm.lands.size());
        PlotSlot half = farm.lands.get(0);
        assertEquals(11, half.slotIndex);
        // 30 s of 60 gives 0.5; the land planted 90 s ago reads exactly 1.0, so progress stops at
        // ripe.
        assertEquals(0.5f, half.crop.progress, 0.001f);
        assertEquals(1.0f, farm.lands.get(1).crop.progress, 0f);
        // is_own 0 with level_limit 5, above the user's level 3: no crop, and not active.
        PlotSlot locked = farm.lands.get(2);
        assertNull(locked.crop);
        assertEquals(false, locked.active);
    }

    /** Job, back: the JSON written from the profile and the farm reads back the same. */
    @Test
    public void writesBackWhatItRead() {
        // Each value goes parse, write, parse again, so a field the writer drops fails here.
        GameProfile again = GameJsonParser.parseUser(GameJsonParser.userToJson(GameJsonParser.parseUser(USER)));
        assertEquals("Asha", again.title);
        assertEquals(500, again.gems);
        assertEquals(8, again.stamina);

        Farm farm = GameJsonParser.parseFarm(GameJsonParser.farmToJson(GameJsonParser.parseFarm(FARM)));
        assertEquals(3, farm.lands.size());
        assertEquals(0.5f, farm.lands.get(0).crop.progress, 0.001f);
        assertEquals(1.0f, farm.lands.get(1).crop.progress, 0f);
    }

    /** A farm without both land lists is no farm. */
    @Test
    public void farmWithoutFsLandsIsNull() {
        // farm_info alone, even empty, is not enough; without farm_fs the result is null.
        assertNull(GameJsonParser.parseFarm("{\"farm_info\":[]}"));
    }
}
