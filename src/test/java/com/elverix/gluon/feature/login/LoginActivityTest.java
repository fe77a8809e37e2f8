/*
 * Robolectric tests of the login screen. Each test starts from a newly built LoginActivity, taps
 * one login option, and checks which activity starts next and the resulting login state, using
 * server(), started(), waitFor() and loggedIn() from LoginScreens. A guest's first login goes to
 * profile editing and a second guest login reuses the same account and opens the main screen. The
 * Facebook tests set the sign-in result or the current access token up front and check the user's
 * open_id on the server or the posted login state.
 */
package com.elverix.gluon.feature.login;

import static com.elverix.framework.login.LoginScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elverix.framework.login.ui.account.FillPhoneActivity;
import com.elverix.gluon.common.login.LoginStateHolder;
import com.elverix.gluon.feature.editprofile.EditProfileActivity;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.login.third.LoginEvent;
import com.elverix.gluon.feature.login.third.ThirdProxyActivity;
import com.elverix.gluon.feature.main.MainActivity;
import com.elverix.stubserver.GameServer;
import com.facebook.AccessToken;
import com.uc.gluon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Kept so tests can read the server's user records after a login.
     */
    private GameServer server;
    private LoginActivity screen;

    @Before
    public void setUp() {
        server = server();
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void guestLogsInAndTheMainScreenOpens() {
        screen.findViewById(R.id.tv_guest).performClick();
        // Guest login answers asynchronously, so the test waits until the screen finishes before
        // checking the login state.
        waitFor(() -> screen.isFinishing());
        assertTrue(loggedIn());
        // A guest account is new: the first login edits its profile, the next opens the main screen.
        started(EditProfileActivity.class);
        // The guest id is saved so the second login can be shown to reuse the same account.
        String guest = UserManager.getInstance().getUserId();
        // A newly built LoginActivity acts as a second launch of the login screen.
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        screen.findViewById(R.id.tv_guest).performClick();
        started(MainActivity.class);
        assertEquals(guest, UserManager.getInstance().getUserId());
    }

    @Test
    public void facebookSignsInThroughTheStandIn() {
        // The static signInUserId sets the user id that the Facebook sign-in reports.
        com.facebook.login.LoginManager.signInUserId = "fb-7";
        screen.findViewById(R.id.layout_facebook).performClick();
        started(EditProfileActivity.class);
        assertTrue(loggedIn() && screen.isFinishing());
        // The server stores the Facebook user id as the open_id of the account it logged in.
        assertEquals("fb-7", server.users.get(UserManager.getInstance().getUserId()).optString("open_id"));
    }

    @Test
    public void phoneOpensThePhoneLogin() {
        screen.findViewById(R.id.btn_phone_login).performClick();
        started(FillPhoneActivity.class);
    }

    @Test
    public void facebookPublishPermissionAlreadyHeldEndsAtOnceAsASuccess() {
        // The current token already holds publish_actions, so the proxy has nothing to request.
        AccessToken.setCurrentAccessToken(new AccessToken("t", "fb-7", Collections.singleton("publish_actions")));
        // The proxy is started with platform 1 and type 2 in its extras and must finish during
        // setup.
        Intent intent = new Intent(screen, ThirdProxyActivity.class).putExtra("platform", 1).putExtra("type", 2);
        ActivityController<ThirdProxyActivity> proxy = Robolectric.buildActivity(ThirdProxyActivity.class, intent).setup();
        assertTrue(proxy.get().isFinishing());
        // closing the answered proxy reports no cancel after the success
        proxy.pause().stop().destroy();
        // After the proxy is destroyed, the posted login state still carries the success code.
        assertEquals(LoginEvent.CODE_SUCCESS, LoginStateHolder.Holder.instance.loginState.getValue().code);
    }
}
