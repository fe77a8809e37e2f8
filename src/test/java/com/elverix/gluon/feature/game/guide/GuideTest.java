/*
 * Drives the beginner guide over the farm tab end to end through Robolectric. A new guest signs in
 * from the launcher, saves a profile and reaches the main screen, where the guide overlay shows
 * tips, and each tap, sow, reap, sale, purchase, worship and friend visit moves GuideManager to
 * its next scene. The tests check the scenes through GuideManager's sceneIds and hasScene, the
 * server effects through FarmPaths and SocialPaths, and the reported guide events through a
 * ReportClient swapped into EventReporter. A restart logs out and taps Guest again, so the guide's
 * saved progress for that user decides where it resumes; a user with finished progress already
 * saved sees no guide.
 */
package com.elverix.gluon.feature.game.guide;

import static com.elverix.gluon.feature.game.FarmTab.farm;
import static com.elverix.gluon.feature.game.FarmTab.lands;
import static com.elverix.gluon.feature.game.FarmTab.tapDialogButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.elverix.framework.login.LoginScreens;
import com.elverix.framework.report.EventReporter;
import com.elverix.framework.report.ReportClient;
import com.elverix.gluon.StartApp;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.h.SharedPrefsFactory;
import com.elverix.gluon.common.overlay.DecoratorLayout;
import com.elverix.gluon.common.overlay.GuideManager;
import com.elverix.gluon.common.overlay.GuideUtils;
import com.elverix.gluon.feature.deity.DeityActivity;
import com.elverix.gluon.feature.editprofile.EditProfileActivity;
import com.elverix.gluon.feature.friends.FriendGameActivity;
import com.elverix.gluon.feature.game.FarmTab;
import com.elverix.gluon.feature.game.FarmView;
import com.elverix.gluon.feature.game.GameConfig;
import com.elverix.gluon.feature.game.LandListView;
import com.elverix.gluon.feature.game.LandView;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.main.MainActivity;
import com.elverix.stubserver.FarmPaths;
import com.elverix.stubserver.GameServer;
import com.elverix.stubserver.SocialPaths;
import com.uc.gluon.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The beginner guide over the farm tab, for a new user and for one who has done it. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    private GameServer server;

    @Before
    public void freshServer() {
        // Taken fresh from LoginScreens before each test; every FarmPaths and SocialPaths check
        // reads this server.
        server = LoginScreens.server();
    }

    @After
    public void logOut() {
        // Logs out after each test, so the next launch shows the launcher's Guest button again.
        FarmTab.logOut();
    }

    /** From the launcher as a new guest: the Guest button, the profile saved, then the farm tab. */
    private static Activity newGuest() throws Exception {
        StartApp.launch().findViewById(R.id.tv_guest).performClick();
        // Waits for the profile editor that the guest sign-in opens; the nickname must be saved
        // before the main screen is started.
        Activity edit = LoginScreens.follow(EditProfileActivity.class);
        ((TextView) edit.findViewById(R.id.etNickName)).setText("Gita");
        edit.findViewById(R.id.tvSave).performClick();
        return mainScreen();
    }

    /** The next start: logged out, the Guest button signs the same guest in again. */
    private static Activity guestAgain() throws Exception {
        FarmTab.logOut();
        // The same guest is expected back, since the restart checks below depend on that user's
        // saved guide progress.
        StartApp.launch().findViewById(R.id.tv_guest).performClick();
        return mainScreen();
    }

    /** The main screen that the app started, with the window's focus as on a device. */
    private static Activity mainScreen() throws Exception {
        // Builds the screen from the MainActivity intent that the login flow started, then waits
        // 1500 ms for the farm and the first guide step to load.
        Activity screen = StartApp.build(LoginScreens.started(MainActivity.class));
        StartApp.settle(1500);
        return screen;
    }

    private static String guideText(Activity screen) {
        // The guide overlay sits in the window's decor view, outside the activity content, so the
        // lookup is made there; null means no tip is showing.
        TextView text = screen.getWindow().getDecorView().findViewById(R.id.guide_content);
        return text == null ? null : text.getText().toString();
    }

    private static String tip(int res) {
        // Tips are HTML strings, so they are compared as the plain text that Html.fromHtml yields.
        return Html.fromHtml(GluonApplication.instance.getString(res)).toString();
    }

    /** The guide's events reported from now on. */
    private static List<String> recordReports() {
        List<String> reported = new ArrayList<>();
        // Replaces the global EventReporter.reporter: only single-argument events are recorded,
        // while events with parameters, resume and pause are dropped. The list fills while the app
        // runs, so tests read it after acting.
        EventReporter.reporter = new ReportClient() {
            @Override
            public void onEvent(String event) {
                reported.add(event);
            }

            @Override
            public void onEvent(String event, Map<String, String> params) {
            }

            @Override
            public void onResume(Context context) {
            }

            @Override
            public void onPause(Context context) {
            }
        };
        return reported;
    }

    /** Taps the overlay of a step that any tap moves on. */
    private static void tapOverlay(Activity screen) throws Exception {
        View overlay = screen.getWindow().getDecorView().findViewById(R.id.guide_content);
        // Climbs from the tip text to its DecoratorLayout ancestor, the view that takes the tap; a
        // tip must be showing, or the lookup yields null.
        while (!(overlay instanceof DecoratorLayout)) {
            overlay = (View) overlay.getParent();
        }
        overlay.performClick();
        StartApp.settle(500);
    }

    private static String lastScene() {
        // The last entry of sceneIds is taken as the scene reached most recently.
        List<String> scenes = GuideManager.getInstance().sceneIds;
        return scenes.get(scenes.size() - 1);
    }

    /** The seed step then the reap step: sows every owned land, lets the crops ripen, reaps them. */
    private static void sowAndReap(FarmView farm, List<LandView> lands, String seed) throws Exception {
        RecyclerView seeds = farm.getSeedView().findViewById(R.id.recyclerView);
        // Five taps on the picker's first row, one for each of the five lands reaped below, each
        // given a second to reach the server.
        for (int i = 0; i < 5; i++) {
            seeds.getChildAt(0).performClick();
            StartApp.settle(1000);
        }
        // Growth time is the inverse of the seed's growth rate plus one second, with the fraction
        // cut off by the cast: for example, a rate of 0.1 gives 10 + 1 = 11 seconds.
        long growSeconds = (long) (1 / GameConfig.getInstance().getGoodById(seed).growthRate) + 1;
        // Advancing the main looper's clock ripens the crops without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(growSeconds));
        for (int i = 0; i < 5; i++) {
            lands.get(i).performClick();
            StartApp.settle(1000);
        }
    }

    @Test
    public void newUserSeesTheFirstStepTappingAdvancesAndARestartGoesOn() throws Exception {
        List<String> reported = recordReports();
        Activity screen = newGuest();
        assertEquals(tip(R.string.guide_1_tip), guideText(screen));
        tapOverlay(screen);

        assertEquals(tip(R.string.guide_2_tip), guideText(screen));
        assertTrue(reported.containsAll(Arrays.asList("guide_step_1", "guide_step_2")));
        // hasScene is true only for finished scenes: step 1 is done, while step 2 is still
        // showing.
        assertTrue(GuideManager.getInstance().hasScene("1"));
        assertFalse(GuideManager.getInstance().hasScene("2"));

        // the finished scene is kept for this user: after a restart the guide goes on from step 2
        Activity again = guestAgain();
        assertEquals(tip(R.string.guide_2_tip), guideText(again));
    }

    @Test
    public void walksSowReapSellBuyWorshipAndAddFriend() throws Exception {
        List<String> reported = recordReports();
        // The robot's id comes from the config, since the friend checks later look for it.
        String robot = GameConfig.getInstance().defaultRobotId;
        Activity screen = newGuest();
        String me = UserManager.getInstance().getUserId();
        JSONObject account = FarmPaths.user(server, me);
        FarmView farm = farm(screen);
        // a new user's header: level 1 and none of its 60 experience to level 2 yet
        assertEquals("Lv1", ((TextView) screen.findViewById(R.id.tvLevel)).getText().toString());
        assertEquals("0/60", ((TextView) screen.findViewById(R.id.tvExperience)).getText().toString());
        tapOverlay(screen);
        // Two overlay taps pass steps 1 and 2, the gift opens the next step, and a tap on land 0
        // reaches scene 4.
        tapOverlay(screen);
        screen.getWindow().getDecorView().findViewById(R.id.ic_guide_gift_layout).performClick();
        StartApp.settle(1000);
        List<LandView> lands = lands(screen);
        lands.get(0).performClick();
        StartApp.settle(1000);
        assertEquals("4", lastScene());
        // the seed picker stays at the bottom of the screen, its tip above it
        Rect picker = GuideUtils.getScreenRect(farm.getSeedView().findViewById(R.id.layout_content));
        Rect tip = GuideUtils.getScreenRect(farm.seedPopup.getContentView().getRootView().findViewById(R.id.guide_man_layout));
        // The picker's bottom edge equals the decor view's height, so it sits flush with the
        // bottom of the screen, and the tip lies fully between the top of the screen and the
        // picker.
        assertEquals(screen.getWindow().getDecorView().getHeight(), picker.bottom);
        assertTrue(tip.top >= 0 && tip.bottom <= picker.top);

        sowAndReap(farm, lands, "1");
        assertEquals("6", lastScene());
        // The first round sows and reaps seed kind 1 on five lands, which leaves 5 crops in the
        // warehouse and the guide at scene 6.
        assertEquals(5, FarmPaths.warehouse(server, me).getJSONObject("product").optInt("1"));

        // sell the crops
        farm.storagePopup.getContentView().findViewById(R.id.layout_pay).performClick();
        StartApp.settle(1000);
        tapDialogButton(2000);
        assertEquals(0, FarmPaths.warehouse(server, me).getJSONObject("product").length());
        // The assertion takes 100 gold before the sale and 30 per crop, giving 250; experience
        // becomes getExpForLevel(1) plus 4 for each of the 5 crops.
        assertEquals(100 + 5 * 30, account.getLong("coin"));
        assertEquals(GameConfig.getExpForLevel(1) + 5 * 4, account.getLong("user_exp"));

        // buy five seeds in the shop
        farm.getShopView().findViewById(R.id.layout_pay).performClick();
        StartApp.settle(1000);
        tapDialogButton(2000);
        assertEquals("8", lastScene());
        JSONObject seeds = FarmPaths.warehouse(server, me).getJSONObject("seed");
        // The bought seed kind is read from the warehouse's seed map rather than fixed here; its
        // count is 5, and the gold left is 250 minus 5 times its price.
        String bought = seeds.keys().next();
        assertEquals(5, seeds.getInt(bought));
        assertEquals(250 - 5 * GameConfig.getInstance().getGoodById(bought).price, account.getLong("coin"));

        sowAndReap(farm, lands, bought);
        assertEquals("10", lastScene());
        // Still level 1 after the second round, so the level check after the worship shows that
        // step's effect.
        assertEquals(1, account.getInt("user_level"));

        // the deity: pick the one whose offering these crops make, exchange them, worship
        screen.findViewById(R.id.iv_deity).performClick();
        StartApp.settle(1000);
        // The temple is built from the intent the deity icon started, and is given window focus
        // the way mainScreen's build gives it to the main screen.
        ActivityController<DeityActivity> temple = Robolectric.buildActivity(DeityActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().windowFocusChanged(true);
        StartApp.settle(1500);
        Dialog deities = ShadowDialog.getLatestDialog();
        // findViewWithTag compares tags with equals, so the tag must be the Integer 3, not the
        // String "3".
        deities.getWindow().getDecorView().findViewWithTag(3).performClick();
        StartApp.settle(1500);
        // the temple tour's labels each stand left of their button
        View tour = temple.get().getWindow().getDecorView();
        int[][] labels = {{R.id.tip_1, R.id.share_btn}, {R.id.tip_2, R.id.bg_music_btn},
                {R.id.tip_3, R.id.calendar_btn}, {R.id.tip_4, R.id.fuka_btn}};
        for (int[] label : labels) {
            Rect text = GuideUtils.getScreenRect(tour.findViewById(label[0]));
            Rect button = GuideUtils.getScreenRect(tour.findViewById(label[1]));
            // Each label must have width, end exactly at its button's left edge and share the
            // button's top.
            assertTrue(text.width() > 0 && text.right == button.left && text.top == button.top);
        }
        tapOverlay(temple.get());
        temple.get().findViewById(R.id.plate).performClick();
        StartApp.settle(1500);
        // After the exchange dialog, the warehouse holds 1 of the bought kind; the second tap on
        // the plate worships and moves the guide to makeClickPlate.
        tapDialogButton(2500);
        assertEquals(1, FarmPaths.warehouse(server, me).getJSONObject("product").optInt(bought));
        temple.get().findViewById(R.id.plate).performClick();
        StartApp.settle(2500);
        assertEquals("makeClickPlate", lastScene());
        // The temple is taken down through its lifecycle before the restart, so it does not remain
        // alongside the next main screen.
        temple.pause().stop().destroy();
        // ten sowings at full stamina and the worship reach level 2, where the robot asks to be friends
        assertEquals(2, account.getInt("user_level"));
        assertEquals(2, SocialPaths.relation(server, robot, me));

        // next start: the friends tab, accept the robot, visit its farm
        screen = guestAgain();
        assertEquals("Lv2", ((TextView) screen.findViewById(R.id.tvLevel)).getText().toString());
        assertEquals(String.valueOf(account.getLong("coin")), ((TextView) screen.findViewById(R.id.tv_money)).getText().toString());
        // The bottom bar's first child holds the tab views; index 1 opens friends and index 2
        // opens the farm, as used below.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.main_tab_layout)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        StartApp.settle(1500);
        View friends = screen.findViewById(R.id.friend_view_new);
        // a device finishes the pager's page scroll while it draws
        ((ViewPager) friends.findViewById(R.id.viewpager)).computeScroll();
        // flAdd makes the server list the robot among the user's friends, and tapping the first
        // friend request starts the robot's farm.
        friends.findViewById(R.id.flAdd).performClick();
        StartApp.settle(1500);
        assertTrue(SocialPaths.friends(server, me).contains(robot));
        RecyclerView requests = friends.findViewById(R.id.rvFriendRequest);
        requests.getChildAt(0).performClick();
        StartApp.settle(1500);
        Intent visit = shadowOf(screen).getNextStartedActivity();
        assertEquals(FriendGameActivity.class.getName(), visit.getComponent().getClassName());

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Building another activity does not pause the main screen here, so the test pauses and
        // stops it by hand and restarts and resumes it once the robot's farm is destroyed.
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnStop(screen);
        ActivityController<FriendGameActivity> robotFarm =
                Robolectric.buildActivity(FriendGameActivity.class, visit).setup().windowFocusChanged(true);
        StartApp.settle(1500);
        tapOverlay(robotFarm.get());
        ((LandListView) robotFarm.get().findViewById(R.id.flFarm)).getLandViews().get(0).performClick();
        StartApp.settle(1500);
        // A tap on the robot's land 0 steals one crop of kind 1 into the user's warehouse.
        assertEquals(1, FarmPaths.warehouse(server, me).getJSONObject("product").optInt("1"));
        View man = (View) robotFarm.get().getWindow().getDecorView().findViewById(R.id.guide_man_layout).getParent();
        // Two taps on the guide figure's parent view move the guide to makeLeaveFriendFarm.
        man.performClick();
        StartApp.settle(500);
        man.performClick();
        StartApp.settle(500);
        assertEquals("makeLeaveFriendFarm", lastScene());
        robotFarm.pause().stop().destroy();
        instrumentation.callActivityOnStart(screen);
        instrumentation.callActivityOnResume(screen);

        // back on the own farm: sell the stolen crop, then the add-friend button
        tabs.getChildAt(2).performClick();
        StartApp.settle(1500);
        // The farm view is looked up again after the restart instead of reusing the one from the
        // first screen.
        farm = farm(screen);
        farm.storagePopup.getContentView().findViewById(R.id.layout_pay).performClick();
        StartApp.settle(1000);
        tapDialogButton(2000);
        assertEquals("makeSellFruit2", lastScene());
        tabs.getChildAt(1).performClick();
        StartApp.settle(1500);
        // the robot, a level-1 user, is listed at its level
        RecyclerView list = friends.findViewById(R.id.fl_content).findViewById(R.id.recyclerView);
        assertEquals("Lv 1", ((TextView) list.getChildAt(0).findViewById(R.id.tv_level)).getText().toString());
        // After the sale reaches makeSellFruit2, a tap on ivAdd in the friends tab reaches
        // makeInvite.
        friends.findViewById(R.id.ivAdd).performClick();
        StartApp.settle(1500);
        assertEquals("makeInvite", lastScene());

        // the friends tab's next start ends the guide and opens the profile editor
        tabs.getChildAt(2).performClick();
        // Switching to the farm and back is what starts the friends tab again.
        StartApp.settle(500);
        tabs.getChildAt(1).performClick();
        StartApp.settle(1500);
        assertTrue(GuideManager.getInstance().isEnded());
        List<String> opened = new ArrayList<>();
        // Drains every intent the main screen has started, since the profile editor need not be
        // the latest one.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            opened.add(next.getComponent().getClassName());
        }
        assertTrue(opened.contains(EditProfileActivity.class.getName()));
        // All twenty guide steps must have been reported over the whole walk; the assertion
        // message names any missing step.
        for (int step = 1; step <= 20; step++) {
            assertTrue("guide_step_" + step, reported.contains("guide_step_" + step));
        }
    }

    @Test
    public void aUserWhoFinishedTheGuideSeesNone() throws Exception {
        // Before the farm opens, a scene list ending in ALI_END_SCENE_ID is saved under this
        // user's key and the guide is marked as shown; commit writes synchronously, so both are in
        // place at launch.
        SharedPrefsFactory.getSharedPreferences(GluonApplication.instance, "FILE_NAME_GUIDE").edit()
                .putString("KEY_GUIDE_INDEX" + "guide-u2", "[\"1\",\"2\",\"ALI_END_SCENE_ID\"]").commit();
        GuideStore.markGuideShown("guide-u2");
        Activity screen = FarmTab.openFarm(server, "guide-u2", 100, 1);
        assertNull(guideText(screen));
        assertTrue(GuideManager.getInstance().isEnded());
    }
}
