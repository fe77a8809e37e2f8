/*
 * Drives the main screen's farm tab and a friend's farm through Robolectric against a local
 * GameServer, and checks both what the views show and what the server's farm, warehouse and user
 * records hold afterwards. Each test first seeds server state such as goods, ripe crops, pending
 * gifts or a friendship. It then opens the farm through FarmTab.openFarm, which sets the user's
 * gold, level and 60 stamina, caches the user and launches the app. Every tap is followed by
 * StartApp.settle, so that requests and their callbacks finish before the assertions, and logOut
 * runs after each test so the next launch starts without the previous sign-in.
 */
package com.elverix.gluon.feature.game;

import static com.elverix.gluon.feature.game.FarmTab.farm;
import static com.elverix.gluon.feature.game.FarmTab.lands;
import static com.elverix.gluon.feature.game.FarmTab.tapDialogButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.StartApp;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.feature.friends.FriendGameActivity;
import com.elverix.stubserver.FarmPaths;
import com.elverix.stubserver.GameServer;
import com.elverix.stubserver.SocialPaths;
import com.google.android.material.tabs.TabLayout;
import com.uc.gluon.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The farm tab and a friend's farm, from the main screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FarmScreenTest {
    /**
     * JUnit builds one instance per test method, so GameServer.start is called again for every
     * test.
     */
    private final GameServer server = GameServer.start();

    @After
    public void logOut() {
        // Runs after every test, including failing ones, logging out whichever user UserManager
        // holds and idling the main looper so the logout's callbacks finish.
        FarmTab.logOut();
    }

    /**
     * Thin wrappers that pass this test's server to the FarmTab helpers.
     */
    private Activity openFarm(String uid, int coin, int level) throws Exception {
        return FarmTab.openFarm(server, uid, coin, level);
    }

    private void ripeCrop(String owner, int land, String sower) throws Exception {
        FarmTab.ripeCrop(server, owner, land, sower);
    }

    @Test
    public void farmTabShowsTheUsersFarm() throws Exception {
        // Gold 345 and level 3 are written to the server user before launch, so the header texts
        // below come from the server's values.
        Activity screen = openFarm("farm-u1", 345, 3);

        assertEquals("345", ((TextView) screen.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("Lv3", ((TextView) screen.findViewById(R.id.tvLevel)).getText().toString());
        // openFarm always sets stamina to 60, and at that stamina the third energy icon is
        // expected to be drawn full; Robolectric records the resource a drawable was created from.
        ImageView third = screen.findViewById(R.id.energy_view).findViewById(R.id.energy_3);
        assertEquals(R.drawable.ic_energy_full, shadowOf(third.getDrawable()).getCreatedFromResId());
        List<LandView> lands = lands(screen);
        // fifteen lands of the grid and five of the fourth column, which friends unlock
        assertEquals(20, lands.size());
        // owned lands are empty soil, lands up to the level can be bought, the rest are locked
        assertEquals(View.GONE, lands.get(0).findViewById(R.id.ivLock).getVisibility());
        assertEquals(View.VISIBLE, lands.get(5).findViewById(R.id.layout_tap_to_buy).getVisibility());
        // At level 3, land 5 is offered for sale while land 10 is still locked.
        assertEquals(View.VISIBLE, lands.get(10).findViewById(R.id.ivLock).getVisibility());
        // once the user reaches its level, a locked land is drawn as soil to buy, not as a lock
        ObjectRegistry.Holder.get().get(UserStore.class).getUser("farm-u1").level = 99;
        // The level is raised only on the user store's cached user, not on the server, and the
        // presenter's onStaminaChanged is called to redraw the lands from that user.
        farm(screen).getPresenter().onStaminaChanged();
        assertEquals(View.VISIBLE, lands.get(10).findViewById(R.id.layout_tap_to_buy).getVisibility());
        ImageView soil = lands.get(10).findViewById(R.id.ivLand);
        assertEquals(R.drawable.land_unlock, shadowOf(soil.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void sowAnEmptyLandThenReapARipeCrop() throws Exception {
        // Two seeds of kind 1 still make a single row in the picker, which is what the count of 1
        // below expects; land 1 gets a crop of kind 1 sown 30 days earlier, so it is ripe when the
        // farm loads.
        FarmPaths.addGoods(server, "farm-u2", "seed", "1", 2);
        ripeCrop("farm-u2", 1, "farm-u2");
        Activity screen = openFarm("farm-u2", 100, 1);
        List<LandView> lands = lands(screen);

        // Tapping the empty owned land 0 opens the seed picker, and tapping its row sows there.
        lands.get(0).performClick();
        StartApp.settle(500);
        RecyclerView seeds = farm(screen).getSeedView().findViewById(R.id.recyclerView);
        assertEquals(1, seeds.getAdapter().getItemCount());
        seeds.getChildAt(0).performClick();
        StartApp.settle(1000);
        assertEquals(View.VISIBLE, lands.get(0).findViewById(R.id.iv_goods).getVisibility());
        // The sow is checked on the server too: the land's farm_info entry gains goods_info.
        assertTrue(FarmPaths.farm(server, "farm-u2").getJSONArray("farm_info").getJSONObject(0).has("goods_info"));

        // The crop is captured before the reap, so its progress LiveData can still be checked
        // after the land has dropped it.
        CropItem ripe = lands.get(1).getLand().crop;
        lands.get(1).performClick();
        StartApp.settle(1000);
        assertEquals(View.GONE, lands.get(1).findViewById(R.id.iv_goods).getVisibility());
        // the reaped crop no longer holds the land's view
        assertFalse(ripe.progressLive.hasObservers());
        // One reaped crop of kind 1 is now in the warehouse's product map; optInt would give 0 if
        // the key were absent.
        assertEquals(1, FarmPaths.warehouse(server, "farm-u2").getJSONObject("product").optInt("1"));
    }

    @Test
    public void buyALockedLandOrLackGold() throws Exception {
        Activity screen = openFarm("farm-u3", 100000, 3);
        // Land 5 is the first land the level-3 user can buy.
        LandView land = lands(screen).get(5);

        land.performClick();
        StartApp.settle(300);
        // Taps the confirm button of the purchase dialog and settles 500 ms so the server's answer
        // arrives.
        tapDialogButton(500);
        assertEquals(1, FarmPaths.farm(server, "farm-u3").getJSONArray("farm_info").getJSONObject(5).getInt("is_own"));
        assertEquals(View.GONE, land.findViewById(R.id.layout_tap_to_buy).getVisibility());
        // the server keeps the gold that the land cost, as the screen shows it
        assertEquals(100000 - 2000, FarmPaths.user(server, "farm-u3").getLong("coin"));
        assertEquals("98000", ((TextView) screen.findViewById(R.id.tv_money)).getText().toString());

        // A second user with 0 gold taps the same buyable land, and a lack-of-coins warning opens
        // instead of a purchase; the server keeps land 5 unowned.
        Activity poor = openFarm("farm-u4", 0, 3);
        lands(poor).get(5).performClick();
        StartApp.settle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(poor.getString(R.string.gluon_lack_of_coins),
                ((TextView) dialog.findViewById(R.id.warn_title)).getText().toString());
        assertEquals(0, FarmPaths.farm(server, "farm-u4").getJSONArray("farm_info").getJSONObject(5).getInt("is_own"));
    }

    @Test
    public void receivePanelAcceptsAndDeclines() throws Exception {
        long now = System.currentTimeMillis();
        // Two pending gifts are placed in the server's temp list before the farm loads, so the
        // receive panel opens on the first one, Bob's.
        FarmPaths.temp(server, "farm-u5").put(new JSONObject().put("record_id", 1).put("goods_id", "2").put("goods_num", 1)
                .put("ts", now).put("uid_name", "Bob").put("uid_avatar", ""));
        FarmPaths.temp(server, "farm-u5").put(new JSONObject().put("record_id", 2).put("goods_id", "3").put("goods_num", 1)
                .put("ts", now).put("uid_name", "Cy").put("uid_avatar", ""));
        Activity screen = openFarm("farm-u5", 100, 1);
        View panel = screen.findViewById(R.id.farm_receive_layout);

        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.iv_friend_name)).getText().toString());
        // Accepting moves Bob's item of kind 2 into the warehouse and advances the panel to the
        // next gift, Cy's.
        screen.findViewById(R.id.receive_good).performClick();
        StartApp.settle(1000);
        assertEquals(1, FarmPaths.warehouse(server, "farm-u5").getJSONObject("product").optInt("2"));
        assertEquals("Cy", ((TextView) screen.findViewById(R.id.iv_friend_name)).getText().toString());

        // Closing the panel declines the remaining gift: the panel hides and no item of kind 3
        // reaches the warehouse.
        screen.findViewById(R.id.receive_close_btn).performClick();
        StartApp.settle(1000);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(0, FarmPaths.warehouse(server, "farm-u5").getJSONObject("product").optInt("3"));
    }

    @Test
    public void networkFailureShowsRetryAndRetryGoesOn() throws Exception {
        FarmPaths.addGoods(server, "farm-u6", "seed", "1", 1);
        Activity screen = openFarm("farm-u6", 100, 1);
        // From here on, every operate/set request fails with HTTP 500, so the sow request cannot
        // succeed.
        server.route("operate/set", req -> { throw new GameServer.HttpStatus(500); });
        try {
            lands(screen).get(0).performClick();
            StartApp.settle(300);
            RecyclerView seeds = farm(screen).getSeedView().findViewById(R.id.recyclerView);
            seeds.getChildAt(0).performClick();
            // The longer settle leaves time for the failed request to come back and for the retry
            // dialog to open.
            StartApp.settle(3000);
        } finally {
            // Registering the farm routes again inside finally restores normal answers even if a
            // tap throws, and it is also what lets the retry below succeed.
            FarmPaths.register(server);
        }
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        assertEquals(screen.getString(R.string.gluon_load_fail),
                ((TextView) retry.findViewById(R.id.warn_content)).getText().toString());

        // The retry button resends the sow against the restored route; after 2000 ms the dialog is
        // closed and the land holds goods_info on the server.
        tapDialogButton(500);
        StartApp.settle(2000);
        assertFalse(retry.isShowing());
        assertTrue(FarmPaths.farm(server, "farm-u6").getJSONArray("farm_info").getJSONObject(0).has("goods_info"));
    }

    @Test
    public void friendsFarmStealAndPkScores() throws Exception {
        // The friend gets a name and level 3, and a ripe crop on land 2 that the friend sowed, so
        // the visitor can steal it.
        FarmPaths.user(server, "farm-f7").put("username", "Dee").put("user_level", 3);
        ripeCrop("farm-f7", 2, "farm-f7");
        SocialPaths.befriend(server, "farm-u7", "farm-f7");
        Activity main = openFarm("farm-u7", 100, 3);

        // Robolectric only records started activities, so the friend screen is built by hand from
        // the intent the main screen was asked to start.
        FriendGameActivity.startFriendGame("farm-f7", "farm-u7");
        Intent started = shadowOf(main).getNextStartedActivity();
        Activity friend = Robolectric.buildActivity(FriendGameActivity.class, started).setup().get();
        StartApp.settle(1500);
        List<LandView> lands = lands(friend);
        assertEquals(View.VISIBLE, lands.get(2).findViewById(R.id.iv_goods).getVisibility());

        lands.get(2).performClick();
        StartApp.settle(1500);
        // The stolen crop goes into the visitor's warehouse, and the PK scores count it as the
        // visitor's steal and none for the friend.
        assertEquals(1, FarmPaths.warehouse(server, "farm-u7").getJSONObject("product").optInt("1"));
        assertEquals("1", ((TextView) friend.findViewById(R.id.my_steal)).getText().toString());
        assertEquals("0", ((TextView) friend.findViewById(R.id.friend_steal)).getText().toString());
        friend.findViewById(R.id.pk_layout).performClick();
        // After a tap on the PK area, my_steal_small shows the same count of 1.
        assertEquals("1", ((TextView) friend.findViewById(R.id.my_steal_small)).getText().toString());

        friend.onBackPressed();
        // Back press on the friend's farm finishes that activity.
        assertTrue(friend.isFinishing());
    }

    @Test
    public void pastureShowsItsInDevelopmentDialog() throws Exception {
        Activity screen = openFarm("farm-u8", 100, 1);
        // The tab bar looked up here is the one inside the container; its tab 1 is selected, and a
        // tap on iv_servant is then expected to show a dialog.
        TabLayout pages = screen.findViewById(R.id.container).findViewById(R.id.tab_layout);
        pages.getTabAt(1).select();
        StartApp.settle(300);

        screen.findViewById(R.id.iv_servant).performClick();
        StartApp.settle(300);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
