/*
 * These tests start the app through StartApp.launch and check which screen comes up, then exercise
 * MainActivity's five tabs. Without a cached user, launch lands on LoginActivity. cacheUser stores
 * a user on the server and locally and runs the token login, which makes launch land on
 * MainActivity with the farm tab selected. Tapping a tab selects it, leaves only its page visible
 * and reports a show event to EventReporter. MainView.showRedDot toggles the dot on one tab.
 * logOut runs after each test so the next one starts as a fresh install.
 */
package com.elverix.gluon.feature.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elverix.framework.registry.auth.LoginParam;
import com.elverix.framework.report.EventReporter;
import com.elverix.framework.report.ReportClient;
import com.elverix.gluon.StartApp;
import com.elverix.gluon.common.service.login.LoginService;
import com.elverix.gluon.common.util.GameJsonParser;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.login.LoginActivity;
import com.elverix.stubserver.FarmPaths;
import com.elverix.stubserver.GameServer;
import com.google.android.material.tabs.TabLayout;
import com.uc.gluon.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The app's start and main screen, launched through the manifest's launcher as the start does. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** A user as a previous login leaves it: the server's user, its DB row and the user_id pref. */
    public static void cacheUser(String uid) throws Exception {
        // Adds a username and token to the server's user record and parses the same JSON into the
        // locally cached user, so both sides agree.
        JSONObject user = FarmPaths.user(GameServer.start(), uid).put("username", "Ann").put("token", "tok-" + uid);
        UserManager.cacheUser(GameJsonParser.parseUser(user.toString()));
        // The token login the application runs at start.
        LoginService.getInstance().login(LoginParam.forToken("", ""), null);
    }

    /** Logs the user out as the app does, so the next test starts from a fresh install. */
    @After
    public void logOut() {
        // Logs out the current user id, then idles the main looper so callbacks posted by the
        // logout run before the next test.
        LoginService.getInstance().logout(UserManager.getInstance().getUserId(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the tab's own view inside the TabLayout's first child, so selection goes through the
     * click handler, then idles the looper to apply it.
     */
    static void tapTab(TabLayout tabs, int position) {
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void freshInstallLandsOnLogin() throws Exception {
        assertEquals(LoginActivity.class, StartApp.launch().getClass());
    }

    @Test
    public void cachedUserLandsOnFarmTab() throws Exception {
        cacheUser("main-u1");
        Activity screen = StartApp.launch();

        assertEquals(MainActivity.class, screen.getClass());
        TabLayout tabs = screen.findViewById(R.id.main_tab_layout);
        // The farm tab sits at position 2 of 5 and is the one selected at launch.
        assertEquals(2, tabs.getSelectedTabPosition());
        ViewGroup pages = screen.findViewById(R.id.container);
        assertEquals(View.VISIBLE, pages.getChildAt(2).getVisibility());
        // Pages that are not shown are made INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, pages.getChildAt(0).getVisibility());
    }

    @Test
    public void tabsShowTheirPageAndReport() throws Exception {
        cacheUser("main-u2");
        Activity screen = StartApp.launch();
        final List<String> events = new ArrayList<>();
        // Swapping in a ReportClient records every event name; both onEvent overloads keep only
        // the name and drop the parameters.
        EventReporter.reporter = new ReportClient() {
            public void onEvent(String event) { events.add(event); }
            public void onEvent(String event, Map<String, String> params) { events.add(event); }
            public void onResume(Context context) { }
            public void onPause(Context context) { }
        };
        TabLayout tabs = screen.findViewById(R.id.main_tab_layout);
        ViewGroup pages = screen.findViewById(R.id.container);
        // Indexed by tab position, so shown[tab] is the event expected when that tab is tapped.
        String[] shown = {"tab_actives_show", "tab_friends_show", "tab_farm_show", "tab_notifications_show", "tab_profile_show"};

        // Farm (2) is selected at launch and is tapped last, so each tap moves the selection to a
        // different tab.
        for (int tab : new int[]{0, 1, 3, 4, 2}) {
            tapTab(tabs, tab);
            assertEquals(tab, tabs.getSelectedTabPosition());
            for (int page = 0; page < 5; page++) {
                assertEquals(page == tab ? View.VISIBLE : View.INVISIBLE, pages.getChildAt(page).getVisibility());
            }
            // events keeps growing across taps, so this checks the tab's event was reported at
            // some point so far.
            assertTrue(events.contains(shown[tab]));
        }
    }

    @Test
    public void redDotShowsOnTheMarkedTab() throws Exception {
        cacheUser("main-u3");
        Activity screen = StartApp.launch();
        TabLayout tabs = screen.findViewById(R.id.main_tab_layout);

        // Marks tab 3 through the page container; every other tab's dot must stay GONE.
        MainView.showRedDot(screen.findViewById(R.id.container), 3, true);
        shadowOf(Looper.getMainLooper()).idle();
        for (int tab = 0; tab < 5; tab++) {
            View dot = tabs.getTabAt(tab).getCustomView().findViewById(R.id.v_red_dot);
            assertEquals(tab == 3 ? View.VISIBLE : View.GONE, dot.getVisibility());
        }

        MainView.showRedDot(screen.findViewById(R.id.container), 3, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the mark hides tab 3's dot again.
        assertEquals(View.GONE, tabs.getTabAt(3).getCustomView().findViewById(R.id.v_red_dot).getVisibility());
    }
}
