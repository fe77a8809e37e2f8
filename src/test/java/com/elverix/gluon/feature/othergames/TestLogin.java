/*
 * Signs a test user in by doing by hand what the login flow leaves behind, then loads that user's
 * farm. logIn parses the server's user record into a GameProfile and caches it and its id in
 * UserManager. It registers a GluonUserService and the profile in the ObjectRegistry under the
 * uid, tells the application the login succeeded, then fetches the FarmGameService stored under
 * the same uid and starts its farm. waitFor is the polling loop shared by these tests, and logOut
 * reports a failure for the uid to the application.
 */
package com.elverix.gluon.feature.othergames;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.service.EventSinkBase;
import com.elverix.gluon.common.service.session.FarmGameService;
import com.elverix.gluon.common.service.session.UserStateService;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.service.user.GluonUserService;
import com.elverix.gluon.common.util.GameJsonParser;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.stubserver.FarmPaths;
import com.elverix.stubserver.GameServer;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

/** Signs a stand-in user in as the login flow does and loads the farm (tests of the games and the deity). */
public final class TestLogin {

    /**
     * Polled by waitFor; unlike a Supplier it may throw a checked exception, which ends the wait
     * and reaches the caller.
     */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /** The user must exist on the server (FarmPaths.user) before this. */
    public static FarmGameService logIn(GameServer server, String uid) throws Exception {
        GameProfile me = GameJsonParser.parseUser(FarmPaths.user(server, uid).toString());
        UserManager.getInstance().cacheUser(me);
        UserManager.getInstance().setUserId(uid);
        // Both registry entries are put before onSuccess is called, and they are keyed by the same
        // uid that the FarmGameService is read back under.
        ObjectRegistry.Holder.get().putWithKey(UserStateService.class, uid, new GluonUserService(uid));
        ObjectRegistry.Holder.get().get(UserStore.class).putUser(uid, me);
        ((GluonApplication) RuntimeEnvironment.getApplication()).onSuccess(uid);
        // Read after onSuccess, looked up under the uid key used above.
        FarmGameService farm = ObjectRegistry.Holder.get().getWithKey(FarmGameService.class, uid);
        // Farm events are ignored; the test waits on the loaded game state instead.
        farm.initFarm(new EventSinkBase() {
            @Override
            public void onEvent(int type, String msg, Map<String, Object> extras) {
            }

            @Override
            public void onEvent(Object... args) {
            }
        });
        // The farm counts as loaded once its game holds 20 lands; if that is not reached within a
        // minute, waitFor fails the test.
        waitFor(() -> farm.getGame().lands.size() == 20);
        return farm;
    }

    /**
     * LoggedInTest calls this after every test to sign the user out again.
     */
    public static void logOut(String uid) {
        ((GluonApplication) RuntimeEnvironment.getApplication()).onFailure(uid);
    }

    public static void waitFor(Condition done) throws Exception {
        // The deadline is one minute ahead and is checked only after a failed check, so a
        // condition that already holds returns at once.
        long end = System.currentTimeMillis() + 60000;
        while (!done.holds()) {
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which leaves the loop.
                fail("timed out");
            }
            // Lets the app's clock run too, for what it posts with a delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The real sleep gives threads other than the main one wall-clock time between checks.
            Thread.sleep(10);
        }
    }
}
