/*
 * These tests cover the messages feature against GameServer. They host MessagePresenter on a bare
 * Activity, feed push messages and tokens to FcmService, upload pending tokens through
 * PushTokenManager, start WorkService polling through TickManager, and launch EntranceActivity.
 * logIn clears statically held state (tracked activities, tick listeners and the MessageModel
 * singleton), logs in a new guest and empties its messages. Tests then seed messages through
 * MessagePaths or trigger other users' actions through SocialTestSupport.call, settle, and read
 * the list adapter's items or the server's hit counts.
 */
package com.elverix.gluon.feature.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.framework.registry.auth.LoginListener;
import com.elverix.gluon.GuestLogin;
import com.elverix.gluon.StartApp;
import com.elverix.gluon.base.ActivityTracker;
import com.elverix.gluon.common.h.PrefsUtil;
import com.elverix.gluon.common.push.FcmService;
import com.elverix.gluon.common.push.PushTokenManager;
import com.elverix.gluon.common.work.TickManager;
import com.elverix.gluon.common.work.WorkService;
import com.elverix.gluon.feature.contacts.profile.FriendProfileActivity;
import com.elverix.gluon.feature.friends.FriendGameActivity;
import com.elverix.gluon.feature.jump.EntranceActivity;
import com.elverix.gluon.feature.main.MainActivity;
import com.elverix.gluon.feature.moments.SocialTestSupport;
import com.elverix.stubserver.FarmPaths;
import com.elverix.stubserver.GameServer;
import com.elverix.stubserver.MessagePaths;
import com.elverix.stubserver.SocialPaths;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.uc.gluon.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.URLEncoder;

import java.lang.reflect.Field;
import java.util.Collections;

/** The messages tab, push messages and tokens, the polling service and the push entrance. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private GameServer server;
    private String me;

    @Before
    public void logIn() throws Exception {
        // A fresh process: no screen open, no polling and no message model left from an earlier
        // test.
        ActivityTracker.instance.activities.clear();
        TickManager.getInstance().listeners.clear();
        // MessageModel keeps its singleton in a private static field, so it is cleared through
        // reflection; null is passed as the target because the field is static.
        Field model = MessageModel.class.getDeclaredField("instance");
        model.setAccessible(true);
        model.set(null, null);
        server = GameServer.start();
        // The app's own token login at start answers before a new login changes the token.
        StartApp.settle(1000);
        // The new guest's user id becomes this test's own id for every message and request.
        me = GuestLogin.logIn();
        assertTrue(ObjectRegistry.Holder.get().get(LoginListener.class).isLoggedIn(me));
        // Starts with an empty inbox so each test counts only the messages it adds.
        MessagePaths.messages(server, me).clear();
    }

    /**
     * Builds a message payload from another user; user_info is stored as a JSON string, not as a
     * nested object.
     */
    private static JSONObject content(String userId, String message, int status) throws Exception {
        return new JSONObject().put("user_id", userId).put("username", "u" + userId).put("message", message)
                .put("status", status).put("user_info", new JSONObject().put("user_id", userId).toString());
    }

    /**
     * Hosts the presenter's view in a plain Activity, runs onCreate with no saved state and
     * settles so the first page loads. Each call makes a new presenter over the shared
     * MessageModel.
     */
    private MessagePresenter openTab() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MessagePresenter presenter = new MessagePresenter(host, me);
        host.setContentView(presenter.view);
        presenter.onCreate(null);
        StartApp.settle(1000);
        return presenter;
    }

    @Test
    public void tabListsMessagesWithDateLabelsAndPagesWithTheCursor() throws Exception {
        // Adds 25 messages one second apart, newest at i = 0.
        for (int i = 0; i < 25; i++) {
            MessagePaths.add(server, me, 2, content("9" + i, "stole from you " + i, 0)
                    .put("message_time", System.currentTimeMillis() - i * 1000L));
        }
        MessagePresenter presenter = openTab();
        MessageListView list = presenter.view.listView;
        // The first page brings 20 of the 25 messages.
        assertEquals(20, list.adapter.getDataSize());
        MessageItem first = list.adapter.items.get(0).value;
        assertEquals("Today", first.timeLabel);
        // Only the first message of a day carries the "Today" label; the next one on the same day
        // has an empty label.
        assertEquals("", list.adapter.items.get(1).value.timeLabel);

        // Position 2 answers 0 while only the first page is present; after settling, the other 5
        // arrive through the cursor and the same position answers 2.
        assertEquals(0, presenter.getAdjustedPosition(2));
        StartApp.settle(1000);
        assertEquals(25, list.adapter.getDataSize());
        assertEquals(2, presenter.getAdjustedPosition(2));
    }

    /** A newer tab reloads page one without doubling it, and keeps its updates when an older tab closes. */
    @Test
    public void aNewerTabKeepsOneCopyOfEachMessageAfterAnOlderTabCloses() throws Exception {
        MessagePaths.add(server, me, 2, content("91", "stole from you", 0));
        MessagePresenter older = openTab();
        MessagePresenter newer = openTab();
        // Destroying the older tab must not stop the newer one from receiving later updates.
        older.onDestroy();
        MessagePaths.add(server, me, 2, content("92", "stole again", 0)
                .put("message_time", System.currentTimeMillis() + 1000));
        MessageModel.getInstance().syncLastMessageList();
        StartApp.settle(1000);
        // Two messages, not three: the newer tab reloads page one without adding a second copy of
        // the first message.
        assertEquals(2, newer.view.listView.adapter.getDataSize());
    }

    @Test
    public void tappingARequestOpensTheProfileAFarmMessageTheFarmAndAddAccepts() throws Exception {
        // server.user("777") gives a user record whose uid acts as the other user.
        String other = server.user("777").getString("uid");
        SocialPaths.request(server, other, me, "hello");
        MessagePaths.add(server, me, 2, content(other, "stole your corn", 0));
        MessagePresenter presenter = openTab();
        MessageListView list = presenter.view.listView;
        // The farm message sorts ahead of the friend request in the list.
        MessageItem farm = list.adapter.items.get(0).value;
        MessageItem request = list.adapter.items.get(1).value;
        Application app = RuntimeEnvironment.getApplication();

        // A request opens the sender's profile, and a farm message opens that user's farm.
        presenter.onItemClick(request);
        assertEquals(FriendProfileActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        presenter.onItemClick(farm);
        assertEquals(FriendGameActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        presenter.onAddClick(request);
        StartApp.settle(1000);
        // Accepting sets the request's status to 1 and calls the accept endpoint once.
        assertEquals(1, request.status);
        assertEquals(1, server.hits("message/acceptfriendrequest"));
    }

    /** Job: what other users do to me reaches the tab newest first, and the red dot shows once the app polls. */
    @Test
    public void otherUsersActionsReachTheTabNewestFirstWithTheRedDot() throws Exception {
        // MainActivity is built so its messages tab and red dot can be observed.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.settle(1000);
        // The names are derived from this test's id so these users are new on the server.
        String ann = "ann" + me;
        String bob = "bob" + me;
        FarmPaths.user(server, ann).put("username", "Ann");
        FarmPaths.user(server, bob).put("username", "Bob");
        String post = SocialPaths.post(server, me, me, "my first crop").getString("post_id");
        JSONObject land = new JSONObject().put("uid", me).put("land_id", 1);
        // Sowing goods 1 on land 1 gives Bob a crop to steal; land is copied through its string
        // form so adding goods_id leaves the steal's data unchanged.
        SocialTestSupport.call(me, "operate/set", "action=sow&data="
                + URLEncoder.encode(new JSONObject(land.toString()).put("goods_id", "1").toString(), "UTF-8"));
        String steal = URLEncoder.encode(land.toString(), "UTF-8");
        String[][] acts = {
                {bob, "message/sendfriendrequest", "uid=" + me, "Bob wants to be your friend"},
                {ann, "post/addlike", "like_status=1&post_id=" + post, "Ann liked your post"},
                {bob, "post/addcomment", "text=nice&post_id=" + post, "Bob commented on your post"},
                {ann, "post/addpost", "text=hello&uid=" + me, "Ann left a message on your wall"},
                {bob, "operate/set", "action=receipt&data=" + steal, "Bob stole your Wheat"}};
        for (String[] act : acts) {
            SocialTestSupport.call(act[0], act[1], act[2]);
            // A short sleep gives each action a distinct time, so newest first is a strict order.
            Thread.sleep(5);
        }

        MessageModel.getInstance().syncLastMessageList();
        TabLayout tabs = main.findViewById(R.id.main_tab_layout);
        View dot = tabs.getTabAt(3).getCustomView().findViewById(R.id.v_red_dot);
        // Polls up to 100 times, 50 ms apart, until the synced messages show the dot on tab 3.
        for (int i = 0; i < 100 && dot.getVisibility() != View.VISIBLE; i++) {
            StartApp.settle(50);
        }
        assertEquals(View.VISIBLE, dot.getVisibility());
        tabs.getTabAt(3).select();
        StartApp.settle(500);
        MessageListView list = main.findViewById(R.id.messageListView);
        list.measure(0, 0);
        // The list is laid out by hand so its adapter binds before the check.
        list.layout(0, 0, 1000, 3000);
        assertEquals(acts.length, list.adapter.getDataSize());
        for (int i = 0; i < acts.length; i++) {
            // Newest first: item 0 is the last action (the steal) and the last item is the friend
            // request.
            assertEquals(acts[acts.length - 1 - i][3], list.adapter.items.get(i).value.message);
        }
    }

    @Test
    public void pushShowsANotificationThatOpensTheMainScreenAndSyncsByType() throws Exception {
        FcmService service = Robolectric.buildService(FcmService.class).create().get();
        int before = server.hits("newmessage/get");
        // A type 2 body both posts a notification and makes exactly one newmessage/get call.
        service.onMessageReceived(new RemoteMessage("fcm", Collections.singletonMap("body",
                "{\"title\":\"Farm\",\"content\":\"Someone visited\",\"messageType\":2}"), null));
        StartApp.settle(500);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        // The notification's PendingIntent wraps an intent that opens MainActivity.
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(before + 1, server.hits("newmessage/get"));

        int requests = server.hits("message/getfriendrequest");
        // A type 1 body instead makes exactly one message/getfriendrequest call.
        service.onMessageReceived(new RemoteMessage("fcm", Collections.singletonMap("body",
                "{\"title\":\"Friend\",\"content\":\"A request\",\"messageType\":1}"), null));
        StartApp.settle(500);
        assertEquals(requests + 1, server.hits("message/getfriendrequest"));
    }

    @Test
    public void aNewTokenIsSavedAndUploadedAndAPendingOneGoesUpAtStart() throws Exception {
        FcmService service = Robolectric.buildService(FcmService.class).create().get();
        service.onNewToken("token-new");
        StartApp.settle(1000);
        // A new token is both saved locally and uploaded to the server.
        assertEquals("token-new", PushTokenManager.getSavedToken());
        assertTrue(MessagePaths.tokens(server).contains("token-new"));

        Application app = RuntimeEnvironment.getApplication();
        PrefsUtil.putString(app, "fcm_token", "token-pending");
        // With a token stored under fcm_token and the last-upload time set to -1,
        // uploadPendingToken sends it, as the assert below shows.
        PrefsUtil.putLong(app, "push_last_token_upload", -1L);
        PushTokenManager.uploadPendingToken();
        StartApp.settle(1000);
        assertTrue(MessagePaths.tokens(server).contains("token-pending"));
    }

    @Test
    public void withoutATokenWorkServicePollsAndARestartAddsNoSecondTask() throws Exception {
        int before = server.hits("newmessage/get");
        ServiceController<WorkService> work = Robolectric.buildService(WorkService.class).create();
        // Without a push token, the service polls newmessage/get; the loop waits up to 40 × 100 ms
        // for the first poll.
        for (int i = 0; i < 40 && server.hits("newmessage/get") == before; i++) {
            StartApp.settle(100);
        }
        assertTrue(server.hits("newmessage/get") > before);
        work.destroy();
        // Destroying the service removes its tick listener, leaving none.
        assertEquals(0, TickManager.getInstance().listeners.size());

        ServiceController<WorkService> again = Robolectric.buildService(WorkService.class).create();
        // Creating the service again registers exactly one listener, not two.
        assertEquals(1, TickManager.getInstance().listeners.size());
        again.destroy();
    }

    @Test
    public void pushEntranceOpensTheMainScreenAndFinishes() {
        // The entrance is started with the push action, finishes during setup and starts
        // MainActivity.
        Activity entrance = Robolectric.buildActivity(EntranceActivity.class,
                new Intent("com.uc.gluon.intent.action.push")).setup().get();
        assertTrue(entrance.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
