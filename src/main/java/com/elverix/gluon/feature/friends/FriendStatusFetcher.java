/*
 * Loads the current user's friend list and the friends' follow status from a FriendService looked
 * up by the current user id. fetchFriends sends results to the callback field with mode 1, or
 * calls onFinish when the service answers through onLog instead, and a loading flag blocks
 * overlapping requests. fetchFollowStatus sends the friends' ids as one comma-separated string.
 * With no service found, both methods do nothing.
 */
package com.elverix.gluon.feature.friends;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.common.network.ListLoadCallback;
import com.elverix.gluon.common.service.CallbackAdapter;
import com.elverix.gluon.common.service.session.FriendService;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;

import java.util.List;
import java.util.Map;

public final class FriendStatusFetcher {
    ListLoadCallback<GameProfile> callback;
    private FriendService friendService;
    /**
     * Set before a request starts and cleared on both the result and the log path, so a second
     * call while one is pending returns at once.
     */
    boolean loading;
    private int page = 1;

    public interface FollowStatusCallback {
        void onStatusLoaded(Map<String, Integer> map);
    }

    public FriendStatusFetcher() {
        this.friendService = ObjectRegistry.Holder.get().getWithKey(FriendService.class, UserManager.getInstance().getUserId());
    }

    public final void fetchFriends() {
        FriendService friendService2 = this.friendService;
        if (friendService2 == null) {
            return;
        }
        if (this.loading) {
            return;
        }
        this.loading = true;
        friendService2.fetchFriendList(this.page, new CallbackAdapter() {
            @Override
            public final void onResult(Object obj) {
                List list = (List) obj;
                loading = false;
                if (callback != null) {
                    // Mode 1 makes FriendsPresenter.onData replace the shown list rather than
                    // append to it.
                    callback.onData(list, 1);
                }
            }

            @Override
            public final void onLog(int i, String str, Object... objArr) {
                loading = false;
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    public final void fetchFollowStatus(List<GameProfile> list, FollowStatusCallback followStatusCallback) {
        // The non-empty check also keeps the trailing-comma removal below from running on an empty
        // buffer.
        if (this.friendService != null && list != null && !list.isEmpty()) {
            StringBuffer stringBuffer = new StringBuffer();
            for (GameProfile gameProfile : list) {
                StringBuilder sb = new StringBuilder();
                sb.append(gameProfile.userId);
                sb.append(",");
                stringBuffer.append(sb.toString());
            }
            // For ids "7" and "9" the buffer holds "7,9," and becomes "7,9".
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            this.friendService.checkFarmAvailability(stringBuffer.toString(), followStatusCallback);
        }
    }
}
