/*
 * Static helpers that keep the mini-games' state in preferences and forward game events to the
 * farm game service. The list screen reads the free-play counters, last-played day and gold values
 * here, both to fill score rows and to decide whether a tap launches a game or asks for payment.
 * The tier functions turn a game's result into a gold reward. Every preference accessor reads
 * GluonApplication.instance, so the application object must exist before any call.
 */
package com.elverix.gluon.feature.othergames;

import android.content.Context;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.h.PrefsUtil;
import com.elverix.gluon.common.service.session.FarmGameService;
import com.elverix.gluon.feature.farmdata.UserManager;

import java.util.LinkedList;

public final class GameStore {

    private static LinkedList<Object> pending = new LinkedList<>();

    // 上报游戏动作
    public static void reportAction(int action, int value) {
        // The service is resolved on each call, keyed by the current user id, so reports go to
        // whichever user is logged in at that moment.
        FarmGameService service = ObjectRegistry.Holder.get()
                .getWithKey(FarmGameService.class, UserManager.getInstance().getUserId());

        service.updateLevel(action, 1, value);
    }

    public static void reportAmount(int action, long amount) {
        FarmGameService service = ObjectRegistry.Holder.get()
                .getWithKey(FarmGameService.class, UserManager.getInstance().getUserId());

        service.reportEvent(action, amount);
    }

    /**
     * Falls back to the current daily maximum, so a counter that was never stored reads as a full
     * allowance.
     */
    public static int getG2048FreeTime() {
        Context context = GluonApplication.instance;
        return PrefsUtil.getInt(context, "othergame_g2048_freetime", getMaxFreeTime());
    }

    public static void setG2048FreeTime(int remainFreeTime) {
        Context context = GluonApplication.instance;
        PrefsUtil.putInt(context, "othergame_g2048_freetime", remainFreeTime);
    }

    public static int getFlappybirdFreeTime() {
        Context context = GluonApplication.instance;
        return PrefsUtil.getInt(context, "othergame_flappybird_freetime", getMaxFreeTime());
    }

    public static void setFlappybirdFreeTime(int remainFreeTime) {
        Context context = GluonApplication.instance;
        PrefsUtil.putInt(context, "othergame_flappybird_freetime", remainFreeTime);
    }

    public static String getG2048LastDay() {
        Context context = GluonApplication.instance;
        return PrefsUtil.getString(context, "othergame_g2048_lastday", "");
    }

    public static void setG2048LastDay(String day) {
        Context context = GluonApplication.instance;
        PrefsUtil.putString(context, "othergame_g2048_lastday", day);
    }

    public static String getFlappybirdLastDay() {
        Context context = GluonApplication.instance;
        return PrefsUtil.getString(context, "othergame_flappybird_lastday", "");
    }

    public static void setFlappybirdLastDay(String day) {
        Context context = GluonApplication.instance;
        PrefsUtil.putString(context, "othergame_flappybird_lastday", day);
    }

    /**
     * Adds to a running total in preferences with no cap, so a very large sum wraps around as int
     * arithmetic.
     */
    public static void addG2048Gold(int gold) {
        Context context = GluonApplication.instance;
        int oldGold = PrefsUtil.getInt(context, "othergame_g2048_add_gold", 0);
        PrefsUtil.putInt(context, "othergame_g2048_add_gold", oldGold + gold);
    }

    public static int getG2048Gold() {
        Context context = GluonApplication.instance;
        int extra = PrefsUtil.getInt(context, "othergame_g2048_add_gold", 0);
        // The stored total shows only once it exceeds the floor: a total of 1200 reads as 6500,
        // and 9000 reads as 9000.
        return Math.max(extra, 6500);
    }

    public static void addFlappybirdGold(int gold) {
        Context context = GluonApplication.instance;
        int oldGold = PrefsUtil.getInt(context, "othergame_flappybird_add_gold", 0);
        PrefsUtil.putInt(context, "othergame_flappybird_add_gold", oldGold + gold);
    }

    public static int getFlappybirdGold() {
        Context context = GluonApplication.instance;
        int extra = PrefsUtil.getInt(context, "othergame_flappybird_add_gold", 0);
        // Same floor rule with 8000: a stored 500 reads as 8000.
        return Math.max(extra, 8000);
    }

    public static int getMaxFreeTime() {
        Context context = GluonApplication.instance;
        // Defaults to 3 free plays per day per game when nothing was stored.
        return PrefsUtil.getInt(context, "othergame_max_free_time", 3);
    }

    public static void setMaxFreeTime(int maxFreeTime) {
        Context context = GluonApplication.instance;
        PrefsUtil.putInt(context, "othergame_max_free_time", maxFreeTime);
    }

    /**
     * Maps a 2048 result to gold by range, with each tier's lower bound inclusive. A result of 0
     * or less gives 0, 7600 gives 300, and 20000 or more gives 2000.
     */
    public static int goldForPlayTime2048(long time) {
        if (time <= 0) {
            return 0;
        } else if (time < 2500) {
            return 25;
        } else if (time >= 2500 && time < 5000) {
            return 100;
        } else if (time >= 5000 && time < 7500) {
            return 200;
        } else if (time >= 7500 && time < 10000) {
            return 300;
        } else if (time >= 10000 && time < 15000) {
            return 500;
        } else if (time >= 15000 && time < 20000) {
            return 1000;
        } else {
            return 2000;
        }
    }

    /**
     * Flappybird tiers work the same way on a smaller scale: 9 gives 25, 42 gives 250, and 200 or
     * more gives 1500.
     */
    public static int goldForPlayTimeFlappy(long time) {
        if (time <= 0) {
            return 0;
        } else if (time < 10) {
            return 25;
        } else if (time >= 10 && time < 20) {
            return 75;
        } else if (time >= 20 && time < 30) {
            return 100;
        } else if (time >= 30 && time < 50) {
            return 250;
        } else if (time >= 50 && time < 75) {
            return 500;
        } else if (time >= 75 && time < 100) {
            return 750;
        } else if (time >= 100 && time < 150) {
            return 1000;
        } else if (time >= 150 && time < 200) {
            return 1250;
        } else {
            return 1500;
        }
    }

}
