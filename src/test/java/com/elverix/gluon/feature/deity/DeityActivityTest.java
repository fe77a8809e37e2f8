/*
 * Robolectric tests that drive DeityActivity against `server` for showing a deity, worshipping,
 * the believer board by range, switching deity, sharing its card and caching its music. Each test
 * first seeds users, worships, offerings or routes, then opens the screen with an intent that
 * carries the deity id. It then polls with TestLogin.waitFor until the screen's background loads
 * land. The helpers work together as follows: believer seeds and back-dates worship records, find
 * walks the view tree, believers locates the board's adapter, and row binds one board entry
 * off-screen to read its name and count.
 */
package com.elverix.gluon.feature.deity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elverix.framework.utils.HashUtils;
import com.elverix.gluon.common.audio.AudioPlayer;
import com.elverix.gluon.common.h.SharedPrefsFactory;
import com.elverix.gluon.common.service.session.FarmGameService;
import com.elverix.gluon.feature.deity.blessing.BlessingCardDialog;
import com.elverix.gluon.feature.deity.view.BelieverAdapter;
import com.elverix.gluon.feature.deity.view.dialog.DeityShareDialog;
import com.elverix.gluon.feature.deity.view.dialog.DeitySwitchDialog;
import com.elverix.gluon.feature.game.GameConfig;
import com.elverix.gluon.feature.game.shop.ReligionExchangeDialog;
import com.elverix.gluon.feature.othergames.LoggedInTest;
import com.elverix.gluon.feature.othergames.TestLogin;
import com.elverix.stubserver.DeityPaths;
import com.elverix.stubserver.FarmPaths;
import com.uc.gluon.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The deity screen's jobs, from the farm's deity entry, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DeityActivityTest extends LoggedInTest {

    /**
     * Session service returned by logIn; tests read its profile score and item counts to see what
     * a worship changed locally.
     */
    private FarmGameService farm;

    @Before
    public void logIn() throws Exception {
        // Every media source reports a 1000 ms duration with no preparation delay, so the screen's
        // audio player can prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        newUser("d").put("username", "Me").put("user_level", 5).put("stamina", 50);
        // Two units of goods "8" in the "religion" section; the first test reads this back as the
        // deity 1 offering count "2", and it is the only offering seeded.
        FarmPaths.addGoods(server, uid, "religion", "8", 2);
        // Login runs after the seeding so the session starts with these user values and goods.
        farm = TestLogin.logIn(server, uid);
    }

    /**
     * Clears the uid-keyed first-visit flag so the screen skips the deity picker that
     * switchesDeity shows on a first visit; call it before open.
     */
    private void notFirstVisit() {
        SharedPrefsFactory.getSharedPreferences(RuntimeEnvironment.getApplication(), "DEITY_CACHE_NAME").edit()
                .putBoolean(uid + "KEY_FIRST_SERVICE", false).commit();
    }

    /**
     * Seeds a named user with `worships` records for religionId, then back-dates each of that
     * user's records by ageMillis. For example, 3 * 24 * 3600 * 1000 = 259,200,000 ms moves a
     * record three days back, out of the daily board but still inside the weekly one.
     */
    private String believer(String name, int religionId, int worships, long ageMillis) throws Exception {
        String id = "b" + System.nanoTime() % 10000000;
        FarmPaths.user(server, id).put("username", name);
        for (int i = 0; i < worships; i++) {
            DeityPaths.worship(server, id, religionId);
        }
        // The server keeps worship records as JSONObjects in this list, so changing "time" in
        // place changes what later board requests return.
        for (Object record : (List<?>) server.state.get("deity.worships")) {
            JSONObject worship = (JSONObject) record;
            if (worship.getString("uid").equals(id)) {
                worship.put("time", worship.getLong("time") - ageMillis);
            }
        }
        return id;
    }

    /**
     * setup() runs the activity through create, start and resume. With an id of 0, as
     * switchesDeity uses, the deity shown comes from what the screen stored on an earlier visit.
     */
    private ActivityController<DeityActivity> open(int deityId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeityActivity.class)
                .putExtra("KEY_INTENT_DEITY_ID", deityId);
        return Robolectric.buildActivity(DeityActivity.class, intent).setup();
    }

    /** Waits for the believers of the shown deity. */
    private static DeityActivity loaded(ActivityController<DeityActivity> controller) throws Exception {
        // believers walks the view tree again on each call, so the poll also waits for the list
        // and its adapter to appear, not only for rows.
        TestLogin.waitFor(() -> believers(controller.get()) != null && believers(controller.get()).getItemCount() > 0);
        return controller.get();
    }

    /**
     * Depth-first, pre-order search that returns the first match or null. A null text matches any
     * view of the type. A non-null text casts to TextView, so pass text only when type is TextView
     * or a subclass.
     */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static BelieverAdapter believers(DeityActivity activity) {
        // Takes the first RecyclerView in the window, which this screen's tests treat as the
        // believers board.
        RecyclerView list = find(activity.getWindow().getDecorView(), RecyclerView.class, null);
        return list == null ? null : (BelieverAdapter) list.getAdapter();
    }

    /** Binds row i of the believers list and returns "name|count". */
    private static String row(DeityActivity activity, int i) {
        RecyclerView.Adapter adapter = believers(activity);
        // Binding into a fresh holder under a detached FrameLayout reads any position without
        // scrolling or touching the list on screen; view type 0 is assumed for every row.
        FrameLayout parent = new FrameLayout(activity);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, i);
        return ((TextView) holder.itemView.findViewById(R.id.deity_item_name)).getText() + "|"
                + ((TextView) holder.itemView.findViewById(R.id.deity_item_num)).getText();
    }

    private static String text(DeityActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Job: the deity, its believers and the offerings owned show; worshipping spends one, adds experience and reaches the server. */
    @Test
    public void showsTheDeityAndWorshipsWithAnOffering() throws Exception {
        // Asha worships deity 1 three times, all recorded now, so she is the board's first entry
        // with "Served 3 times".
        believer("Asha", 1, 3, 0);
        notFirstVisit();
        // Experience before the worship, compared after it to show that worshipping raised the
        // score.
        long exp = farm.getProfile().score;
        DeityActivity activity = loaded(open(1));
        assertEquals("Vishnu", text(activity, R.id.deity_name));
        assertEquals("2", text(activity, R.id.deity_tribute_count));
        assertEquals("Asha|Served 3 times", row(activity, 0));

        // Tapping the plate with an offering owned starts a worship.
        activity.findViewById(R.id.plate).performClick();
        // The server's warehouse count for goods "8" must fall from 2 to 1, proving that the
        // request reached it.
        TestLogin.waitFor(() -> FarmPaths.warehouse(server, uid).getJSONObject("religion").optInt("8") == 1);
        // The board reloads after the worship and grows to three items, with the user's own row at
        // position 1.
        TestLogin.waitFor(() -> believers(activity).getItemCount() == 3);
        assertEquals(1, farm.getProfile().countItems(1));
        assertTrue(farm.getProfile().score > exp);
        assertEquals("Me|Served 1 times", row(activity, 1));
        // The plate ends its round, then the blessing card the server handed out shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The blessing dialog opens asynchronously, so the test polls for it instead of checking
        // once.
        TestLogin.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BlessingCardDialog);
    }

    /** A board without the user's own record lists every believer. */
    @Test
    public void aBoardWithoutTheUsersOwnRecordListsEveryBeliever() throws Exception {
        String asha = believer("Asha", 3, 3, 0);
        notFirstVisit();
        // This route replaces the board response with a list holding only Asha; user_info is sent
        // as a JSON string, and the user's own record is absent.
        server.route("religion/leaderboard", req -> new JSONObject().put("leaderboard", new JSONArray()
                .put(new JSONObject().put("user_info", FarmPaths.user(server, asha).toString()).put("worship_num", 3))));
        try {
            assertEquals("Asha|Served 3 times", row(loaded(open(3)), 0));
        } finally {
            // The finally block restores the default deity routes even when the assertion fails,
            // so later tests get normal responses.
            DeityPaths.register(server);
        }
    }

    /** Without an offering for the deity, the plate offers the exchange instead of worshipping. */
    @Test
    public void worshipWithoutOfferingOffersTheExchange() throws Exception {
        notFirstVisit();
        DeityActivity activity = loaded(open(3));
        // Counts "operate/set" requests before the tap; the count must not change, because no
        // worship may be sent.
        int sent = server.hits("operate/set");
        activity.findViewById(R.id.plate).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReligionExchangeDialog);
        // Runs all queued main-thread work so that any request the tap scheduled would have been
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, server.hits("operate/set"));
    }

    /** Job: the first visit opens the deity picker; a pick and the arrows switch the screen. */
    @Test
    public void switchesDeity() throws Exception {
        // No notFirstVisit call, so this is a first visit and the picker dialog is showing when
        // setup returns.
        DeityActivity activity = open(0).get();
        DeitySwitchDialog dialog = (DeitySwitchDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((LinearLayout) dialog.findViewById(R.id.llDeityTop)).getChildAt(1).performClick();
        // Lets the pick's main-thread work run before the name is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Maa Lakshmi", text(activity, R.id.deity_name));
        // Advances the main looper one second before the arrow tap, so delayed work from the pick
        // has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // From Maa Lakshmi, the next arrow moves to Shiva, deity 3.
        activity.findViewById(R.id.ivNextDeity).performClick();
        assertEquals("Shiva", text(activity, R.id.deity_name));
        // The pick is kept for the next visit, once it is stored off the main thread.
        TestLogin.waitFor(() -> SharedPrefsFactory.getSharedPreferences(RuntimeEnvironment.getApplication(),
                "DEITY_CACHE_NAME").getInt(uid + "KEY_LAST_DEITY_ID", 0) == 3);
        assertEquals("Shiva", text(loaded(open(0)), R.id.deity_name));
    }

    /** Job: the believers rank by day, week and all time. */
    @Test
    public void ranksBelieversByRange() throws Exception {
        // Ages 0, three days and 300 days, with 1, 2 and 4 worships, so each range has a different
        // leader.
        believer("Today", 2, 1, 0);
        believer("LastWeek", 2, 2, 3 * 24 * 3600 * 1000L);
        believer("LastYear", 2, 4, 300 * 24 * 3600 * 1000L);
        notFirstVisit();
        DeityActivity activity = loaded(open(2));
        View root = activity.getWindow().getDecorView();
        // The range tabs are found by their label text, not by id.
        find(root, TextView.class, activity.getString(R.string.deity_daily)).performClick();
        // Daily: only the record from today qualifies besides one other item, giving two items,
        // with Today (1) on top.
        TestLogin.waitFor(() -> believers(activity).getItemCount() == 2);
        assertEquals("Today|Served 1 times", row(activity, 0));
        find(root, TextView.class, activity.getString(R.string.deity_weekly)).performClick();
        // Weekly adds LastWeek, giving three items, and her 2 worships lead.
        TestLogin.waitFor(() -> believers(activity).getItemCount() == 3);
        assertEquals("LastWeek|Served 2 times", row(activity, 0));
        find(root, TextView.class, activity.getString(R.string.deity_all_timr)).performClick();
        // All time adds LastYear, giving four items, and his 4 worships lead.
        TestLogin.waitFor(() -> believers(activity).getItemCount() == 4);
        assertEquals("LastYear|Served 4 times", row(activity, 0));
    }

    /** Job: sharing the deity card hands the share sheet an image file that exists. */
    @Test
    public void sharesTheDeityCard() throws Exception {
        notFirstVisit();
        DeityActivity activity = loaded(open(1));
        // The write permission is granted before the tap because the card image is written to
        // external storage, which the test checks afterward.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.share_btn).performClick();
        DeityShareDialog dialog = (DeityShareDialog) ShadowDialog.getLatestDialog();
        // Idling fills the dialog's list of share targets before the test reads its children.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView targets = dialog.findViewById(R.id.share_icon_layout);
        View more = null;
        // Scans every target row and keeps the one titled "more"; the assertNotNull fails if none
        // exists.
        for (int i = 0; i < targets.getChildCount(); i++) {
            if ("more".equals(((TextView) targets.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
                more = targets.getChildAt(i);
            }
        }
        assertNotNull(more);
        more.performClick();
        AtomicReference<Intent> chooser = new AtomicReference<>();
        // getNextStartedActivity removes the intent it returns, so the first non-null result is
        // kept in the AtomicReference rather than fetched again.
        TestLogin.waitFor(() -> {
            if (chooser.get() == null) {
                chooser.set(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            }
            return chooser.get() != null;
        });
        // The card image is saved as Images/deity_1.png under external storage and must not be
        // empty.
        assertTrue(new File(new File(Environment.getExternalStorageDirectory(), "Images"), "deity_1.png").length() > 0);
        // The started intent is a chooser; the ACTION_SEND intent with the image stream is wrapped
        // inside it as EXTRA_INTENT.
        Intent share = chooser.get().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Job: the deity's music, the track that the served config names, downloads once and plays from the file. */
    @Test
    public void downloadsTheMusicOnceAndPlaysTheFile() throws Exception {
        notFirstVisit();
        // Waits until the game config has loaded deity 4, whose iconUrl field holds the music URL
        // that the screen downloads.
        TestLogin.waitFor(() -> !GameConfig.getInstance().getDeity(4).iconUrl.isEmpty());
        String url = GameConfig.getInstance().getDeity(4).iconUrl;
        ActivityController<DeityActivity> controller = open(4);
        // Cache file name: "4", then the hash of the URL's path, then ".mp3", inside the app files
        // directory.
        File mp3 = new File(controller.get().getFilesDir(), "4" + HashUtils.hash(Uri.parse(url).getPath()) + ".mp3");
        DataSource expected = DataSource.toDataSource(controller.get(), Uri.fromFile(mp3));
        // Playing starts only after the download, so the test polls until the player's source is
        // the cached file.
        TestLogin.waitFor(() -> expected.equals(dataSource(controller.get())));
        assertTrue(mp3.length() > 0);
        // Converts the full URL to the server's route key by dropping the base URL and the slash
        // after it, then records the download count.
        int downloads = server.hits(url.substring(server.baseUrl().length() + 1));
        controller.pause().stop().destroy();

        // A second screen for the same deity must play the same file without a new download, so
        // the hit count stays equal.
        ActivityController<DeityActivity> again = open(4);
        TestLogin.waitFor(() -> expected.equals(dataSource(again.get())));
        assertEquals(downloads, server.hits(url.substring(server.baseUrl().length() + 1)));
    }

    /**
     * Reads the private presenter field by reflection. It returns null while the AudioPlayer has
     * no MediaPlayer yet, which keeps the waitFor polls above polling.
     */
    private static DataSource dataSource(DeityActivity activity) throws Exception {
        Field presenterField = DeityActivity.class.getDeclaredField("presenter");
        presenterField.setAccessible(true);
        AudioPlayer player = ((DeityPresenter) presenterField.get(activity)).getPlayer("");
        return player.player == null ? null : shadowOf(player.player).getDataSource();
    }
}
