/*
 * Robolectric tests of the friends tab, tab 1 of MainActivity, and the screens it opens: friend
 * list, requests with the unread badge, rank boards, find friends, phone contacts, search and
 * profiles. Each test logs in as Ann, seeds users and relations through SocialPaths or FarmPaths,
 * and drives views with helpers inherited from SocialTestSupport. Most tests poll with waitFor,
 * because loads run off the main thread. Contact tests serve the phone book through PhoneBook,
 * which reads the static CONTACTS list that phoneBook fills, so phoneBook must run before the
 * screen queries it.
 */
package com.elverix.gluon.feature.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.StartApp;
import com.elverix.gluon.common.service.EventSinkBase;
import com.elverix.gluon.common.service.session.FriendService;
import com.elverix.gluon.feature.contacts.ContactListActivity;
import com.elverix.gluon.feature.contacts.FindFriendsActivity;
import com.elverix.gluon.feature.contacts.SearchFriendsActivity;
import com.elverix.gluon.feature.contacts.profile.FriendProfileActivity;
import com.elverix.gluon.feature.friends.request.FriendRequestModel;
import com.elverix.gluon.feature.main.MainActivity;
import com.elverix.gluon.feature.moments.SocialTestSupport;
import com.elverix.gluon.feature.othergames.GameListActivity;
import com.elverix.stubserver.DeityPaths;
import com.elverix.stubserver.FarmPaths;
import com.elverix.stubserver.SocialPaths;
import com.google.android.material.tabs.TabLayout;
import com.uc.gluon.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The friends tab (tab 1) and the contact screens it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends SocialTestSupport {

    @Test
    public void friendListMarksReapableFarmsAndOpensAFriendsFarm() throws Exception {
        logIn("Ann", 2);
        String bob = newUser("Bob", 1);
        String cat = newUser("Cat", 2);
        SocialPaths.befriend(server, me, bob);
        SocialPaths.befriend(server, me, cat);
        // Only Bob's first plot gets goods, and the test expects the reap tip on his row alone.
        FarmPaths.farm(server, bob).getJSONArray("farm_info").getJSONObject(0)
                .put("goods_info", new JSONObject().put("id", "1"));
        FriendsTabView tab = (FriendsTabView) openTab(startMain(), 1);
        RecyclerView list = tab.friendsPresenter.view.listView.recyclerView;
        waitFor("the friends", () -> list.getAdapter().getItemCount() == 2);
        waitFor("the reap tip", () -> rowOf(list, "Bob").findViewById(R.id.ivReapTip).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rowOf(list, "Cat").findViewById(R.id.ivReapTip).getVisibility());

        // A friend row opens FriendGameActivity, with that friend's uid as "userId".
        rowOf(list, "Bob").performClick();
        assertEquals(bob, started(FriendGameActivity.class).getStringExtra("userId"));
    }

    @Test
    public void aRequestShowsWithItsCountAndAcceptingMakesFriends() throws Exception {
        logIn("Ann", 2);
        String cat = newUser("Cat", 2);
        SocialPaths.request(server, cat, me, "hi");
        MainActivity main = startMain();
        FriendsTabView tab = (FriendsTabView) openTab(main, 1);
        // Forces a request fetch so the badge count updates without waiting for a scheduled sync.
        FriendRequestModel.getInstance().syncFriendRequest();
        View dot = ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(1).getCustomView().findViewById(R.id.v_red_dot);
        waitFor("the count", () -> dot.getVisibility() == View.VISIBLE);
        // findViewById on a view matches the view itself, so text(dot, R.id.v_red_dot) reads the
        // badge's own text.
        assertEquals("1", text(dot, R.id.v_red_dot));

        // Inner tab 1 holds the incoming requests.
        tab.tabLayout.getTabAt(1).select();
        RecyclerView requests = tab.requestPresenter.view.listView.recyclerView;
        waitFor("the request", () -> requests.getAdapter().getItemCount() == 1);
        // the tab's own reload of the requests lands before the tap
        StartApp.settle(1000);
        View request = row(requests, 0);
        assertEquals("Cat", text(request, R.id.tv_name));
        // flAdd on a request row accepts it; the friendship must then be stored in both directions
        // on the server.
        request.findViewById(R.id.flAdd).performClick();
        waitFor("the friendship", () -> SocialPaths.friends(server, me).contains(cat));
        assertTrue(SocialPaths.friends(server, cat).contains(me));
        RecyclerView friends = tab.friendsPresenter.view.listView.recyclerView;
        waitFor("Cat among the friends", () -> friends.getAdapter().getItemCount() == 1);
        // The accepted request stays in the list with its "added" marker shown.
        assertEquals(View.VISIBLE, row(requests, 0).findViewById(R.id.tvAdded).getVisibility());
    }

    /** Accepting a request that the server no longer holds reports only its refusal. */
    @Test
    public void acceptingARequestThatIsGoneReportsOnlyTheRefusal() throws Exception {
        logIn("Ann", 2);
        String cat = newUser("Cat", 2);
        startMain();
        List<Integer> refusals = new ArrayList<>();
        // A one-element array lets the anonymous sink increment a count that the test reads
        // afterward.
        int[] accepted = {0};
        // No request from Cat exists, so the server refuses. The error overload receives the code,
        // while the varargs overload would signal success.
        ObjectRegistry.Holder.get().getWithKey(FriendService.class, me).acceptFriendRequest(cat, new EventSinkBase() {
            @Override
            public void onEvent(Object... args) {
                accepted[0]++;
            }

            @Override
            public void onEvent(int code, String message, Map<String, Object> extras) {
                refusals.add(code);
            }
        });
        waitFor("the refusal", () -> !refusals.isEmpty());
        // Extra settle time gives a late success callback a chance to arrive, so the zero-success
        // check below means something.
        StartApp.settle(500);
        // The refusal must carry code -4, and nothing may have reported success.
        assertEquals(Integer.valueOf(-4), refusals.get(0));
        assertEquals(0, accepted[0]);
    }

    @Test
    public void theUnreadCountHoldsPendingRequestsNotSeenYet() throws Exception {
        logIn("Ann", 2);
        String cat = newUser("Cat", 2);
        String dan = newUser("Dan", 1);
        SocialPaths.request(server, cat, me, "");
        SocialPaths.request(server, dan, me, "");
        // Dan's request is followed by a friendship, so only Cat's request counts as unread
        // pending: 1.
        SocialPaths.befriend(server, me, dan);
        FriendRequestModel model = FriendRequestModel.getInstance();
        List<Integer> counts = new ArrayList<>();
        FriendRequestModel.UnreadCountListener listener = counts::add;
        model.addUnreadListener(listener);
        model.syncFriendRequest();
        waitFor("the count", () -> !counts.isEmpty());
        assertEquals(1, model.getUnreadCount());

        // After clearUnread, a fresh sync must report 0 to the listener and hold 0 in the model.
        model.clearUnread();
        counts.clear();
        model.syncFriendRequest();
        waitFor("the recount", () -> !counts.isEmpty());
        assertEquals(Integer.valueOf(0), counts.get(0));
        assertEquals(0, model.getUnreadCount());
        model.removeUnreadListener(listener);
    }

    @Test
    public void ranksByGameAddARankedUserAndOpenWhatARowNames() throws Exception {
        logIn("Ann", 2);
        String bob = newUser("Bob", 1);
        String dan = newUser("Dan", 1);
        SocialPaths.befriend(server, me, bob);
        // Flappybird is game_type 2 on the server, 2048 is 1
        server.state.put("ranking.2." + bob, 300);
        server.state.put("ranking.2." + dan, 200);
        server.state.put("ranking.2." + me, 100);
        server.state.put("ranking.1." + dan, 900);
        FriendsTabView tab = (FriendsTabView) openTab(startMain(), 1);
        tab.tabLayout.getTabAt(2).select();
        RecyclerView ranks = tab.rankPresenter.rankView.rankList.recyclerView;
        // Position 0 holds the user's own record (Ann), and ranked users follow by score: Bob at
        // 1, Dan at 2.
        waitFor("the flappybird ranks", () -> ranks.getAdapter().getItemCount() >= 3
                && text(row(ranks, 1), R.id.deity_item_name).equals("Bob"));
        assertEquals("Ann", text(row(ranks, 0), R.id.deity_item_name));

        View danRow = row(ranks, 2);
        assertEquals("Dan", text(danRow, R.id.deity_item_name));
        // Dan is not a friend, so his row offers flAdd, and tapping it stores a request with
        // relation 1.
        danRow.findViewById(R.id.flAdd).performClick();
        waitFor("the request to Dan", () -> relation(dan) == 1);

        // Tapping a rank row opens that user's profile, and its push button opens the game list.
        row(ranks, 1).performClick();
        assertEquals(bob, started(FriendProfileActivity.class).getStringExtra("userId"));
        row(ranks, 1).findViewById(R.id.tvPushRank).performClick();
        started(GameListActivity.class);

        tab.findViewById(R.id.tvType2048).performClick();
        // The 2048 board holds the user's row plus Dan's, so two items with Dan at position 1.
        waitFor("the 2048 ranks", () -> ranks.getAdapter().getItemCount() == 2
                && text(row(ranks, 1), R.id.deity_item_name).equals("Dan"));

        // Two deity 1 worships by Bob, so the deity board must show him with the serve-count
        // string formatted with 2.
        DeityPaths.worship(server, bob, 1);
        DeityPaths.worship(server, bob, 1);
        tab.findViewById(R.id.tvTypeDeity).performClick();
        String served = String.format(RuntimeEnvironment.getApplication().getString(R.string.gluon_serve_count), 2);
        // Bob's position on the deity board is not fixed, so every bound row is scanned.
        waitFor("the deity ranks", () -> {
            for (int i = 0; i < ranks.getAdapter().getItemCount(); i++) {
                View rank = row(ranks, i);
                if (text(rank, R.id.deity_item_name).equals("Bob") && text(rank, R.id.deity_item_num).equals(served)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** A board that lacks the user's own record still shows its ranked users. */
    @Test
    public void aBoardWithoutTheUsersOwnRecordStillShows() throws Exception {
        logIn("Ann", 2);
        String bob = newUser("Bob", 1);
        // Replaces the minigame board response with one entry for Bob and no record for the user;
        // the board must still show that one row.
        server.route("rank/minigame", req -> new JSONObject().put("leaderboard", new JSONArray()
                .put(new JSONObject().put("user_info", FarmPaths.user(server, bob).toString()).put("score", 300))));
        try {
            FriendsTabView tab = (FriendsTabView) openTab(startMain(), 1);
            tab.tabLayout.getTabAt(2).select();
            RecyclerView ranks = tab.rankPresenter.rankView.rankList.recyclerView;
            waitFor("the board", () -> ranks.getAdapter().getItemCount() == 1);
            assertEquals("Bob", text(row(ranks, 0), R.id.deity_item_name));
        } finally {
            // Restores the default social routes even if the assertions fail.
            SocialPaths.register(server);
        }
    }

    @Test
    public void findFriendsOffersContactsWithThePermissionAndOtherSuggestionsWithout() throws Exception {
        logIn("Ann", 2);
        String eve = newUser("Eve", 2);
        String bob = newUser("Bob", 1);
        String gus = newUser("Gus", 1);
        SocialPaths.befriend(server, me, bob);
        SocialPaths.befriend(server, bob, gus);
        // Eve's own phone number is stored under the name "Evie"; Fay's number belongs to no user.
        phoneBook("Evie", user(eve).getString("phone"), "Fay", "91-1234500000");

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        FindFriendsActivity find = Robolectric.buildActivity(FindFriendsActivity.class).setup().get();
        RecyclerView list = find.findViewById(R.id.recyclerView);
        // With the permission granted, two suggestions appear: Evie from the phone book and Gus, a
        // friend of friend Bob.
        waitFor("the suggestions", () -> list.getAdapter().getItemCount() == 2);
        View evie = rowOf(list, "Evie");
        // rowOf throws when no row matches, so this bare call asserts that Gus is listed.
        rowOf(list, "Gus");
        evie.findViewById(R.id.layout_add).performClick();
        waitFor("the request to Eve", () -> relation(eve) == 1);
        assertEquals(View.VISIBLE, rowOf(list, "Evie").findViewById(R.id.tvAdded).getVisibility());
        find.finish();

        // The second screen is denied the permission; the test replays a denied result for the
        // request it made.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        FindFriendsActivity denied = Robolectric.buildActivity(FindFriendsActivity.class).setup().get();
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(denied).getLastRequestedPermission();
        denied.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        RecyclerView others = denied.findViewById(R.id.recyclerView);
        // Without contacts, only the suggestion of Gus remains.
        waitFor("the other suggestions", () -> others.getAdapter().getItemCount() == 1);
        rowOf(others, "Gus");
    }

    @Test
    public void phoneContactsListUsersFirstWithAddTheRestWithAnInvite() throws Exception {
        logIn("Ann", 2);
        String eve = newUser("Eve", 2);
        phoneBook("Fay", "91-1234500001", "Evie", user(eve).getString("phone"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers an activity with an ACTION_SENDTO filter for the smsto scheme, so the SMS
        // invite intent has a target to resolve to.
        ComponentName sms = new ComponentName("org.sms", "org.sms.Compose");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(sms);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("smsto");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(sms, filter);

        ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        RecyclerView list = contacts.findViewById(R.id.recyclerView);
        waitFor("the contacts", () -> list.getAdapter().getItemCount() == 2);
        // Users come first even though the phone book lists Fay first: Evie offers add, and Fay
        // offers an invite.
        View first = row(list, 0);
        View second = row(list, 1);
        assertEquals("Evie", text(first, R.id.tv_name));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.contact_add_friends), text(first, R.id.tv_add));
        assertEquals("Fay", text(second, R.id.tv_name));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.world_friends_invite), text(second, R.id.tv_add));

        second.findViewById(R.id.layout_add).performClick();
        Intent invite = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, invite.getAction());
        // The provider serves Fay's number as "+91 1234500001", and the invite is addressed to
        // "smsto:91-1234500001".
        assertEquals("smsto:91-1234500001", invite.getData().toString());
        first.findViewById(R.id.layout_add).performClick();
        waitFor("the request to Eve", () -> relation(eve) == 1);
    }

    @Test
    public void searchSendsKeysOfSixOrMoreAndAddsFromTheResults() throws Exception {
        logIn("Ann", 2);
        String eve = newUser("Eve", 2);
        SearchFriendsActivity search = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
        EditText key = search.findViewById(R.id.ev_search);
        int before = server.hits("user/search");
        // A five-character key sends no search, even after two seconds of main-looper time.
        key.setText(eve.substring(0, 5));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(before, server.hits("user/search"));

        // The full uid as the key sends exactly one search, which returns Eve.
        key.setText(eve);
        RecyclerView list = search.findViewById(R.id.recyclerView);
        waitFor("the result", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(before + 1, server.hits("user/search"));
        View result = row(list, 0);
        assertEquals("Eve", text(result, R.id.tv_name));
        result.findViewById(R.id.layout_add).performClick();
        waitFor("the request to Eve", () -> relation(eve) == 1);
    }

    @Test
    public void aProfileShowsTheUserAndItsButtonFollowsTheRelation() throws Exception {
        logIn("Ann", 2);
        String bob = newUser("Bob", 1);
        String cat = newUser("Cat", 2);
        String dan = newUser("Dan", 1);
        SocialPaths.post(server, bob, bob, "Bob's news");
        SocialPaths.request(server, cat, me, "");
        SocialPaths.befriend(server, me, dan);

        // Bob is a stranger with one post on his wall; his profile button sends a request.
        FriendProfileActivity stranger = profile(bob);
        com.elverix.gluon.feature.moments.MomentsView wall = (com.elverix.gluon.feature.moments.MomentsView)
                ((android.view.ViewGroup) stranger.findViewById(android.R.id.content)).getChildAt(0);
        waitFor("Bob's wall", () -> wall.momentList.adapter.getDataSize() == 1);
        // The wall's data holds one post, and it binds at list position 1.
        assertEquals("Bob's news", text(row(wall.momentList.recyclerView, 1), R.id.tvMessage));
        assertEquals("Bob", text(stranger.getWindow().getDecorView(), R.id.tvNickName));
        stranger.findViewById(R.id.llAddFriend).performClick();
        waitFor("the request to Bob", () -> relation(bob) == 1);

        // Cat has already asked, so the same button accepts and makes a friendship.
        FriendProfileActivity requesting = profile(cat);
        requesting.findViewById(R.id.llAddFriend).performClick();
        waitFor("the friendship with Cat", () -> SocialPaths.friends(server, me).contains(cat));

        // For a friend, Dan, the button opens his farm game instead.
        FriendProfileActivity friend = profile(dan);
        friend.findViewById(R.id.llAddFriend).performClick();
        assertEquals(dan, started(FriendGameActivity.class).getStringExtra("userId"));
    }

    /** The profile screen of uid, once the server's answer set its button. */
    private static FriendProfileActivity profile(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendProfileActivity.class).putExtra("userId", uid);
        FriendProfileActivity activity = Robolectric.buildActivity(FriendProfileActivity.class, intent).setup().get();
        // Waits until the server's answer has made llFriend visible, then idles, so the button
        // acts on the loaded relation.
        waitFor("the profile", () -> activity.findViewById(R.id.llFriend).getVisibility() == View.VISIBLE);
        idle();
        return activity;
    }

    /** The relation of uid to the signed-in user as the server holds it (1: asked by the user). */
    private int relation(String uid) {
        try {
            // The checked exception is wrapped so the call can run inside waitFor lambdas.
            return SocialPaths.relation(server, uid, me);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The bound row whose name is `name`. */
    private static View rowOf(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is freshly bound by the inherited row helper before its name is compared.
            View row = row(list, i);
            if (name.equals(text(row, R.id.tv_name))) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Shared between phoneBook and PhoneBook.query, and cleared on each phoneBook call, so only
     * the latest phone book is served.
     */
    private static final List<String[]> CONTACTS = new ArrayList<>();

    /** The device's phone book: name, number pairs. */
    private static void phoneBook(String... namesAndNumbers) {
        CONTACTS.clear();
        // Reads arguments in name, number pairs. Each row is {index, name, number}, with "+" added
        // and dashes turned into spaces; for example, "91-1234500000" becomes "+91 1234500000",
        // and the ids are 0, 2, 4.
        for (int i = 0; i < namesAndNumbers.length; i += 2) {
            CONTACTS.add(new String[]{String.valueOf(i), namesAndNumbers[i], "+" + namesAndNumbers[i + 1].replace("-", " ")});
        }
        // Registers PhoneBook under the contacts authority, so contact queries from the app reach
        // it.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    /** The contacts provider as ContactManager reads it: phone rows, no photos. */
    public static final class PhoneBook extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection. Each row has three values, and
            // MatrixCursor.addRow rejects a row whose length differs from the column count, so a
            // phone query must ask for three columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the phone data URI gets rows; any other contacts URI returns an empty cursor.
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                for (String[] contact : CONTACTS) {
                    cursor.addRow(contact);
                }
            }
            return cursor;
        }
    }
}
