/*
 * Checks the per-user cache rows (CacheRecord, keyed by userId) that UserInfoManager writes and
 * reads through static methods. It also checks the profile that UserManager caches and returns.
 * The tests cover column-wise saves that keep a row's other columns and skip blank ids or values.
 * They also cover batch inserts that replace whole rows.
 */
package com.elverix.gluon.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elverix.gluon.common.db.entity.CacheRecord;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UserInfoManagerTest {

    /**
     * Farm JSON is compared as an exact string after the round trip, so the store must keep the
     * text unchanged.
     */
    private static final String FARM = "{\"farm_info\":[{\"id\":11,\"land_index\":0,\"is_own\":1}],\"farm_fs\":[]}";

    /** Job: a user's profile and farm JSON are saved to the database and read back. */
    @Test
    public void savesProfileAndFarmAndReadsThemBack() {
        GameProfile profile = new GameProfile();
        profile.userId = "u100";
        profile.setTitle("Asha");
        profile.setLevel(4);
        profile.setGems(250);
        // The profile is read back through getLastCacheUser, and the farm through findByUserId;
        // saveFarm also stamps farmModifyTime with a positive value.
        UserManager.cacheUser(profile);
        UserInfoManager.saveFarm("u100", FARM);

        GameProfile cached = UserManager.getLastCacheUser();
        assertEquals("u100", cached.userId);
        assertEquals("Asha", cached.title);
        assertEquals(4, cached.level);
        assertEquals(250, cached.gems);
        CacheRecord record = UserInfoManager.findByUserId("u100");
        assertEquals(FARM, record.farm);
        assertTrue(record.farmModifyTime > 0);
    }

    /** Saving one column keeps the others; blank ids and values write nothing. */
    @Test
    public void savingOneColumnKeepsTheOthers() {
        UserInfoManager.saveFarm("u200", FARM);
        UserInfoManager.saveDetail("u200", "{\"user_id\":\"u200\"}");
        // A blank id and a blank farm both write nothing. u201 ends up with no row at all rather
        // than a row with an empty farm.
        UserInfoManager.saveDetail("", "{}");
        UserInfoManager.saveFarm("u201", "");

        CacheRecord record = UserInfoManager.findByUserId("u200");
        assertEquals(FARM, record.farm);
        assertEquals("{\"user_id\":\"u200\"}", record.detail);
        assertNull(UserInfoManager.findByUserId("u201"));
        assertNull(UserInfoManager.findByUserId(""));
    }

    /** A batch of friends replaces whole rows. */
    @Test
    public void batchReplacesWholeRows() {
        UserInfoManager.saveFarm("u300", FARM);
        CacheRecord a = new CacheRecord();
        a.userId = "u300";
        a.detail = "{\"user_id\":\"u300\"}";
        // Only userId and detail are set here; the other four constructor arguments are left null
        // or 0.
        CacheRecord b = new CacheRecord("u301", "{\"user_id\":\"u301\"}", null, 0, null, null);
        UserInfoManager.insertOrReplaceAll(Arrays.asList(a, b));

        // u300 had a farm before the batch, and record a carries none. The farm is now null, so
        // insertOrReplaceAll overwrites the whole row, unlike saveDetail, which kept u200's farm.
        assertNull(UserInfoManager.findByUserId("u300").farm);
        assertEquals("{\"user_id\":\"u301\"}", UserInfoManager.findByUserId("u301").detail);
    }
}
