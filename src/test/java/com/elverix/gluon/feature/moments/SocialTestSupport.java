/*
 * Base class for Robolectric tests of the social screens: one GameServer per test class, users
 * created on it with distinct ids, a sign-in that fills the app's caches and registry, and helpers
 * that open screens and wait. Tests call logIn first, which sets me, and logOut signs that user
 * out after each test. Waiting steps the main looper forward in 50 ms slices while real time
 * passes for background threads. The touch helpers send real MotionEvents, so enabled state and
 * gestures behave as they do on a device.
 */
package com.elverix.gluon.feature.moments;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.service.session.UserStateService;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.service.user.GluonUserService;
import com.elverix.gluon.common.util.GameJsonParser;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.main.MainActivity;
import com.elverix.stubserver.FarmPaths;
import com.elverix.stubserver.GameServer;
import com.google.android.material.tabs.TabLayout;
import com.uc.gluon.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Login, server users and waiting, shared by the moments, friends and contacts tests. */
public abstract class SocialTestSupport {

    /**
     * Keeps the ids of one run apart even when nanoTime's low digits repeat.
     */
    private static final AtomicInteger NEXT = new AtomicInteger();
    protected static GameServer server;
    /** The signed-in user. */
    protected String me;

    @BeforeClass
    public static void startServer() {
        // Started once per test class, so all of its tests share the server and its users.
        server = GameServer.start();
    }

    /** A user on the server: name, short id = uid, gender, phone "91-<10 digits>". */
    protected static String newUser(String name, int gender) throws Exception {
        // The uid is "5", the counter, then nanoTime's low five digits padded to five, e.g.
        // counter 3 and 12345 give 5312345.
        String uid = "5" + NEXT.incrementAndGet() + String.format("%05d", System.nanoTime() % 100000);
        // The phone is the uid's last ten digits padded with zeros, so 5312345 gives
        // 91-0005312345.
        FarmPaths.user(server, uid).put("username", name).put("short_id", uid).put("gender", gender)
                .put("phone", "91-" + String.format("%010d", Long.parseLong(uid) % 10000000000L))
                .put("user_level", 3);
        return uid;
    }

    /** Signs in as a new user, as a login callback and the app's login listener do. */
    protected void logIn(String name, int gender) throws Exception {
        me = newUser(name, gender);
        // The profile is parsed from the server's own JSON for the user, so app and server agree
        // on it.
        GameProfile profile = GameJsonParser.parseUser(FarmPaths.user(server, me).toString());
        // The profile cache, user id, user service and user store are filled before the app's
        // onSuccess, which is called last.
        UserManager.cacheUser(profile);
        UserManager.getInstance().setUserId(me);
        ObjectRegistry.Holder.get().putWithKey(UserStateService.class, me, new GluonUserService(me));
        ObjectRegistry.Holder.get().get(UserStore.class).putUser(me, profile);
        ((GluonApplication) RuntimeEnvironment.getApplication()).onSuccess(me);
    }

    @After
    public void logOut() {
        // JUnit makes a new instance for each test, so me is null unless that test signed in.
        if (me != null) {
            ((GluonApplication) RuntimeEnvironment.getApplication()).onFailure(me);
        }
    }

    protected static JSONObject user(String uid) throws Exception {
        return FarmPaths.user(server, uid);
    }

    /** The main screen with tab `tab` selected; returns that tab's view. */
    protected static View openTab(Activity main, int tab) {
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(tab).select();
        idle();
        // This relies on the container holding one child per tab, in tab order.
        return ((ViewGroup) main.findViewById(R.id.container)).getChildAt(tab);
    }

    protected static MainActivity startMain() {
        // setup creates, starts and resumes the activity; the idle then runs its posted work.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    protected static void idle() {
        // Advances the main looper's clock by 50 ms and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    protected static void waitFor(String what, BooleanSupplier done) {
        // A 60-second real-time limit; fail throws and ends the test.
        long end = System.currentTimeMillis() + 60000;
        // A condition that is already true returns at once, without idling.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle();
            try {
                // The real sleep lets background threads make progress between looper steps.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A call to the stand-in as another user's client makes it; returns the answer's body. */
    public static String call(String asUser, String path, String query) throws Exception {
        // query must already be encoded and is appended after user_id; the body is read as UTF-8.
        java.net.URL url = new java.net.URL(GameServer.start().baseUrl() + "/v1/" + path + "?user_id=" + asUser + "&" + query);
        try (java.io.InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** A small PNG picture. */
    protected static byte[] png() {
        return png(8, 8);
    }

    protected static byte[] png(int width, int height) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        // A solid colour fill, saved as lossless PNG.
        bitmap.eraseColor(0xFF336699);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The next started activity for the target class (earlier starts of others are skipped). */
    protected static android.content.Intent started(Class<?> target) {
        android.content.Intent intent;
        // Intents for other classes are taken off the queue and dropped.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && target.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        // fail throws, so the return after it is never reached.
        fail("not started: " + target.getName());
        return null;
    }

    /** A finger pulling the view down by 400 px and letting go. */
    protected static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        // From y 10 to 410, a 400 px pull, with the moves 10 ms apart at x 50.
        float[] ys = {10, 60, 160, 300, 410};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
        idle();
    }

    /** A tap as a finger gives it: a disabled view ignores it. */
    protected static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // Sent through dispatchTouchEvent, so a disabled view takes the touch without clicking,
        // unlike performClick.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    protected static void layOut(View view) {
        // With no window the view is never laid out; an exact 480x800 pass lets a RecyclerView
        // create its rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        idle();
    }

    /** The row at the adapter position, bound. */
    protected static View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A list that was never laid out has no holders, so it gets one layout pass and a second
        // lookup; a holder still missing ends in a NullPointerException.
        if (holder == null) {
            layOut(list);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder.itemView;
    }

    protected static String text(View parent, int id) {
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }

    /** A device content provider that the app only reads: its rows come from query. */
    protected abstract static class ReadOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
