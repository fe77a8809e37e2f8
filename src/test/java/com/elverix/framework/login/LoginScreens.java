package com.elverix.framework.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sharkupload.core.util.AppContextHolder;
import com.elverix.framework.login.flow.LoginRouter;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.framework.registry.auth.LoginListener;
import com.elverix.gluon.common.service.login.LoginService;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.stubserver.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * What the login tests share: the stand-in server, waiting for the server's answers, following the
 * screens the app opens, typing and the logged-in state.
 */
public final class LoginScreens {
    public static GameServer server() {
        GameServer server = GameServer.start();
        server.reset();
        // The process-wide application cache still holds an earlier test's application.
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        // Only this test's application listens to the process-wide LoginService, and an earlier
        // test's user is logged out.
        LoginService.getInstance().listeners.retainAll(Collections.singleton(RuntimeEnvironment.getApplication()));
        if (LoginService.getInstance().isLoggedIn("")) {
            LoginService.getInstance().logout(UserManager.getInstance().getUserId(), null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return server;
    }

    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, "");
    }

    private static void waitFor(BooleanSupplier condition, Object what) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the app started of the given class (earlier ones of other classes are skipped). */
    public static Intent started(Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        java.util.List<String> seen = new java.util.ArrayList<>();
        waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                seen.add(String.valueOf(intent.getComponent()));
                if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        }, seen);
        return found[0];
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static <T extends Activity> T follow(Class<T> screen) {
        return open(screen, started(screen));
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static void click(Activity screen, int id) {
        assertTrue(screen.findViewById(id).isEnabled());
        screen.findViewById(id).performClick();
    }

    /**
     * A click that asks for an SMS code. Robolectric has no SMS service for the app-specific SMS
     * token, so the click runs as on a device before API 26, which sends an empty token.
     */
    public static void clickSendingCode(Activity screen, int id) {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            click(screen, id);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    public static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    public static String code(GameServer server, String phone) {
        waitFor(() -> server.state.containsKey("login.code." + phone));
        return (String) server.state.get("login.code." + phone);
    }

    public static boolean loggedIn() {
        return ObjectRegistry.Holder.get().get(LoginListener.class).isLoggedIn("");
    }

    public static LoginRouter router() {
        return ObjectRegistry.Holder.get().get(LoginRouter.class);
    }
}
