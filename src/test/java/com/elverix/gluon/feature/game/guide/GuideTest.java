package com.elverix.gluon.feature.game.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.elverix.framework.report.EventReporter;
import com.elverix.framework.report.ReportClient;
import com.elverix.gluon.StartApp;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.h.SharedPrefsFactory;
import com.elverix.gluon.common.overlay.DecoratorLayout;
import com.elverix.gluon.common.overlay.GuideManager;
import com.elverix.gluon.common.service.login.LoginService;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.main.MainScreenTest;
import com.elverix.stubserver.FarmPaths;
import com.elverix.stubserver.GameServer;
import com.uc.gluon.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The beginner guide over the farm tab, for a new user and for one who has done it. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    private final GameServer server = GameServer.start();

    @After
    public void logOut() {
        LoginService.getInstance().sendCode(UserManager.getInstance().getUserId(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new user (the guide is due for them) with level 1, on the farm tab. */
    private Activity openFarm(String uid) throws Exception {
        FarmPaths.user(server, uid).put("coin", 100).put("user_level", 1).put("stamina", 60);
        GuideStore.markGuideShown(uid);
        MainScreenTest.cacheUser(uid);
        Activity screen = StartApp.launch();
        StartApp.settle(1500);
        return screen;
    }

    private static String guideText(Activity screen) {
        TextView text = screen.getWindow().getDecorView().findViewById(R.id.guide_content);
        return text == null ? null : text.getText().toString();
    }

    private static String tip(int res) {
        return Html.fromHtml(GluonApplication.instance.getString(res)).toString();
    }

    @Test
    public void newUserSeesTheFirstStepTappingAdvancesAndARestartGoesOn() throws Exception {
        List<String> reported = new ArrayList<>();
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
        Activity screen = openFarm("guide-u1");
        assertEquals(tip(R.string.guide_1_tip), guideText(screen));
        View overlay = screen.getWindow().getDecorView().findViewById(R.id.guide_content);
        while (!(overlay instanceof DecoratorLayout)) {
            overlay = (View) overlay.getParent();
        }
        overlay.performClick();
        StartApp.settle(500);

        assertEquals(tip(R.string.guide_2_tip), guideText(screen));
        assertTrue(reported.containsAll(Arrays.asList("guide_step_1", "guide_step_2")));
        assertTrue(GuideManager.getInstance().hasScene("1"));
        assertFalse(GuideManager.getInstance().hasScene("2"));

        // the finished scene is kept for this user: after a restart the guide goes on from step 2
        logOut();
        Activity again = openFarm("guide-u1");
        assertEquals(tip(R.string.guide_2_tip), guideText(again));
    }

    @Test
    public void aUserWhoFinishedTheGuideSeesNone() throws Exception {
        SharedPrefsFactory.getSharedPreferences(GluonApplication.instance, "FILE_NAME_GUIDE").edit()
                .putString("KEY_GUIDE_INDEX" + "guide-u2", "[\"1\",\"2\",\"ALI_END_SCENE_ID\"]").commit();
        Activity screen = openFarm("guide-u2");
        assertNull(guideText(screen));
        assertTrue(GuideManager.getInstance().isEnded());
    }
}
