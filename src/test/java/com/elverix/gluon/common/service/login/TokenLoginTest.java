/*
 * Checks LoginService's token login at start-up. setUp makes a guest user through a real login,
 * and restart() clears the in-memory login state the way a new process would before trying the
 * token login against the test GameServer. One test expects the session back at once and one more
 * server login call later. The other changes the server's token, so the app asks the user to log
 * in again and logs out.
 */
package com.elverix.gluon.common.service.login;

import static com.elverix.framework.login.LoginScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.elverix.framework.login.ui.account.FillPhoneActivity;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.framework.registry.auth.LoginParam;
import com.elverix.gluon.common.service.account.DefaultAccountService;
import com.elverix.gluon.common.service.session.UserStateService;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.login.LoginActivity;
import com.elverix.stubserver.GameServer;
import com.uc.gluon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TokenLoginTest {
    private GameServer server;
    private String userId;

    /** A guest login leaves its user cached, as a previous run of the app does. */
    @Before
    public void setUp() {
        // server(), waitFor and started come from the static import of LoginScreens.
        server = server();
        LoginService.getInstance().login(LoginParam.createEmpty(), null);
        waitFor(() -> LoginService.getInstance().isLoggedIn(""));
        userId = UserManager.getInstance().getUserId();
    }

    /** What a new process starts with: nobody logged in, the cache on disk. */
    private void restart() {
        // Clearing loggedIn and swapping in a new DefaultAccountService drops what this run holds;
        // removing the UserStateService for userId means the token login has to register a new
        // one.
        LoginService.getInstance().loggedIn.set(false);
        ObjectRegistry.Holder.get().put(UserStore.class, new DefaultAccountService());
        ObjectRegistry.Holder.get().removeWithKey(UserStateService.class, userId);
        // GluonApplication's start.
        LoginService.getInstance().login(LoginParam.forToken("", ""), null);
    }

    @Test
    public void cachedUserIsLoggedInWithItsToken() {
        // The hit count is read before restart so that exactly one more user/login call can be
        // awaited.
        int logins = server.hits("user/login");
        restart();
        // These checks run without waiting: the logged-in state, state service and cached user are
        // expected as soon as login returns, with the server call following later.
        assertTrue(LoginService.getInstance().isLoggedIn(userId));
        assertNotNull(ObjectRegistry.Holder.get().getWithKey(UserStateService.class, userId));
        assertNotNull(((UserStore) ObjectRegistry.Holder.get().get(UserStore.class)).getUser(userId));
        waitFor(() -> server.hits("user/login") == logins + 1);
        assertEquals(userId, UserManager.getInstance().getUserId());
    }

    @Test
    public void expiredTokenAsksToLogInAgainAndLogsOut() throws Exception {
        // The login screen is built first so there is an activity to finish when the user
        // confirms.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A token the device never had makes the server refuse the cached one.
        server.users.get(userId).put("token", "issued-to-another-device");
        restart();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // After btn_right, the user is expected on FillPhoneActivity, with the login screen
        // finishing, the session logged out and the current user id emptied.
        dialog.findViewById(R.id.btn_right).performClick();
        started(FillPhoneActivity.class);
        assertTrue(screen.isFinishing());
        assertFalse(LoginService.getInstance().isLoggedIn(userId));
        assertEquals("", UserManager.getInstance().getUserId());
    }
}
