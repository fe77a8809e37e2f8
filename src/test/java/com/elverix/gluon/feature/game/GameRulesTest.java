/*
 * Checks the farm numbers that the client computes itself from the game config that
 * GameConfigSync.init loads: experience needed per level, level-ups, experience gained per action,
 * warehouse capacity, and the costs of warehouse upgrades and lands. Every expected number holds
 * only for the config that init loads.
 */
package com.elverix.gluon.feature.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.feature.farmdata.GameProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The farm rules the client computes, with the shipped game config (default_farm.json). */
@RunWith(RobolectricTestRunner.class)
@Config(application = GluonApplication.class)
public class GameRulesTest {

    private GameConfig config;

    @Before
    public void loadConfig() {
        // Runs before each test so that GameConfig.getInstance returns a loaded config.
        GameConfigSync.init();
        config = GameConfig.getInstance();
    }

    @Test
    public void levelUpNeedsTheLevelsExperienceOneLevelACall() {
        assertEquals(40, GameConfig.getExpForLevel(1));
        assertEquals(100, GameConfig.getExpForLevel(2));
        assertEquals(210, GameConfig.getExpForLevel(3));
        assertEquals(320, GameConfig.getExpForLevel(4));
        GameProfile profile = new GameProfile();
        profile.level = 1;
        // From level 1, 99 points fall one short and the 100th raises the level to 2, matching
        // getExpForLevel(2); a further 1000 points raise it only to 3, so one call here moves just
        // one level although 1000 would cover several.
        assertFalse(profile.addScore(99));
        assertTrue(profile.addScore(1));
        assertEquals(2, profile.level);
        assertTrue(profile.addScore(1000));
        assertEquals(3, profile.level);
    }

    @Test
    public void experienceGainFollowsLevelGapThenStamina() {
        assertEquals(4, config.getExpGain(3, 1, 90));   // gap 2: act_exp 2; stamina 90: x*2
        // At a level gap of 2 the base gain is 2: stamina 50 leaves it at 2, stamina 0 brings it
        // down to 1, and only the stamina of 90 above doubles it.
        assertEquals(2, config.getExpGain(3, 1, 50));
        assertEquals(1, config.getExpGain(3, 1, 0));
        assertEquals(1, config.getExpGain(6, 1, 90));   // gap 5: x/2 = 1, stamina not applied
        assertEquals(1, config.getExpGain(9, 1, 90));   // gap 8: 1
    }

    @Test
    public void capacityFormulaIsCappedAndCostsFollowTheirFormulas() {
        // Capacity grows from 18 at level 0 to 22 at level 8 and stops at 50, as level 200 shows;
        // land 4 costs nothing, land 5 costs 2000, and land 16 costs 25000 with a friend reward of
        // 25.
        assertEquals(18, config.getWarehouseCapacity(0));
        assertEquals(22, config.getWarehouseCapacity(8));
        assertEquals(50, config.getWarehouseCapacity(200));
        assertEquals(250, config.getWarehouseCost(3));
        assertEquals(0, config.getLandCost(4));
        assertEquals(2000, config.getLandCost(5));
        assertEquals(25000, config.getLandCost(16));   // a friend-help land
        assertEquals(25, config.getFsLandFriendReward(16));
    }
}
