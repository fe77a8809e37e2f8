/*
 * Drives the "my friends" view: it fetches the friend list through FriendStatusFetcher, merges in
 * a follow-status map, and pushes results to FriendsView. Each list arrival stores the list, marks
 * friends with the last known status, shows the list, and then asks for fresh status. When the
 * status arrives, the same marking runs again and the view is refreshed. Between create and
 * destroy, the presenter is registered with FriendService for new-friend events.
 */
package com.elverix.gluon.feature.friends;

import android.os.Bundle;

import com.uc.gluon.R;
import com.elverix.framework.lifecycle.LifecycleComponent;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.network.ListLoadCallback;
import com.elverix.gluon.common.service.session.FriendService;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FriendsPresenter extends LifecycleComponent implements ListLoadCallback<GameProfile>, FriendService.FriendListListener, FriendsTabView.TabCountProvider, FriendStatusFetcher.FollowStatusCallback {
    private List<GameProfile> friends = new ArrayList(0);
    private FriendStatusFetcher fetcher;
    private FriendService friendService;
    private Map<String, Integer> followStatus = new HashMap();
    public FriendsView view;

    @Override
    public final void onFriendCount(int i, int i2) {
    }

    @Override
    public final void onStartContent() {
        this.fetcher.fetchFollowStatus(this.friends, this);
    }

    @Override
    public final void onStopContent() {
    }

    public FriendsPresenter(FriendsView friendsView) {
        this.view = friendsView;
        // Hands this presenter to the view's list as its count provider; getCount below starts a
        // friend fetch.
        this.view.setViewCallback(this);
        this.fetcher = new FriendStatusFetcher();
        // Fetch results and failures come back through onData and onFinish.
        this.fetcher.callback = this;
        this.friendService = ObjectRegistry.Holder.get().getWithKey(FriendService.class, UserManager.getInstance().getUserId());
    }

    @Override
    public final void onCreateContent(Bundle bundle) {
        FriendService friendService2 = this.friendService;
        if (friendService2 != null) {
            friendService2.addListener(this);
        }
        this.fetcher.fetchFriends();
    }

    @Override
    public final void onDestroyContent() {
        FriendService friendService2 = this.friendService;
        if (friendService2 != null) {
            friendService2.removeListener(this);
        }
    }

    @Override
    public final void onData(List<GameProfile> list, int i) {
        this.friends = list;
        applyFollowStatus(this.friends, this.followStatus);
        // Modes 0 and 1 replace the list and update the count; any other mode appends and leaves
        // the count text unchanged.
        if (i == 0 || i == 1) {
            FriendsView friendsView = this.view;
            friendsView.listView.setData(list);
            if (list != null) {
                friendsView.countView.setText(String.format(GluonApplication.instance.getString(R.string.friend_count), new Object[]{Integer.valueOf(list.size())}));
                friendsView.countView.setVisibility(0);
            }
        } else {
            this.view.listView.appendData(list);
        }
        // Status is requested after every list arrival, so new entries get their marks once the
        // map comes back.
        this.fetcher.fetchFollowStatus(this.friends, this);
    }

    @Override
    public final void onFinish() {
        FriendsView friendsView = this.view;
        friendsView.listView.showErrorMessage(friendsView.getResources().getString(R.string.network_error));
    }

    @Override
    public final void onNewFriends(Map<String, GameProfile> newFriends) {
        List<GameProfile> list = this.friends;
        if (list != null && newFriends != null && !newFriends.isEmpty()) {
            // The new profiles are appended to the list object last received from onData, and then
            // the whole list is redrawn.
            list.addAll(newFriends.values());
            this.view.showFriends(this.friends);
        }
    }

    @Override
    public final int getCount() {
        this.fetcher.fetchFriends();
        // Always reports 0; the call's effect is to start a fetch, which the fetcher skips if one
        // is already running.
        return 0;
    }

    @Override
    public final void onStatusLoaded(Map<String, Integer> map) {
        this.followStatus = map;
        applyFollowStatus(this.friends, this.followStatus);
        this.view.showFriends(this.friends);
    }

    @Override
    public final void onFriendsUpdated(Map<String, GameProfile> updated) {
    }

    // Flags each friend whose id is present in the status map.
    private static void applyFollowStatus(List<GameProfile> list, Map<String, Integer> map) {
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                GameProfile gameProfile = list.get(i);
                int i2 = 0;
                // Only the key's presence counts, not its value: a map of {"42": 0} still sets
                // combo to 1 for friend "42", and friends absent from the map are reset to 0.
                if (map.containsKey(gameProfile.userId)) {
                    i2 = 1;
                }
                gameProfile.combo = i2;
            }
        }
    }
}
