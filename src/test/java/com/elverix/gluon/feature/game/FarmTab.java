package com.elverix.gluon.feature.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.elverix.gluon.StartApp;
import com.elverix.gluon.common.service.login.LoginService;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.main.MainActivity;
import com.elverix.gluon.feature.main.MainScreenTest;
import com.elverix.stubserver.FarmPaths;
import com.elverix.stubserver.GameServer;
import com.uc.gluon.R;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The main screen's farm tab for a user the app has cached, against the stand-in server (farm, store and guide tests). */
public final class FarmTab {

    /** The user, with the given gold and level, started from the cache onto the farm tab. */
    public static Activity openFarm(GameServer server, String uid, int coin, int level) throws Exception {
        FarmPaths.user(server, uid).put("coin", coin).put("user_level", level).put("stamina", 60);
        MainScreenTest.cacheUser(uid);
        Activity screen = StartApp.launch();
        assertEquals(MainActivity.class, screen.getClass());
        StartApp.settle(1500);
        return screen;
    }

    /** Logs the user out, so that the next start begins afresh. */
    public static void logOut() {
        LoginService.getInstance().logout(UserManager.getInstance().getUserId(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static FarmView farm(Activity screen) {
        return ((GameView) ((ViewGroup) screen.findViewById(R.id.container)).getChildAt(2)).farm;
    }

    public static List<LandView> lands(Activity screen) {
        return ((LandListView) screen.findViewById(R.id.flFarm)).getLandViews();
    }

    /** A crop planted on the land long ago, so it is ripe. */
    public static void ripeCrop(GameServer server, String owner, int land, String sower) throws Exception {
        JSONObject slot = FarmPaths.farm(server, owner).getJSONArray("farm_info").getJSONObject(land);
        slot.put("goods_info", new JSONObject().put("id", "1")).put("sow_uid", sower)
                .put("modify_time", System.currentTimeMillis() / 1000 - 30 * 86400);
    }

    /** Taps the showing dialog's button and lets the answer come. */
    public static void tapDialogButton(long settleMillis) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bottom_btn_layout).performClick();
        StartApp.settle(settleMillis);
    }
}
