package com.elverix.gluon.feature.friends.request;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.h.PrefsUtil;
import com.elverix.gluon.common.service.CallbackAdapter;
import com.elverix.gluon.common.service.session.FriendService;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.messages.MessageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the friend requests not seen yet: the pending requests newer than the last time the
 * requests page was opened. The count and that time are kept in prefs.
 */
public final class FriendRequestModel {

    private static final String KEY_LAST_TIME = "friend_request_last_time";
    private static final String KEY_UNREAD = "friend_request_unread";

    private static FriendRequestModel instance;

    private final List<UnreadCountListener> listeners = new ArrayList<>();
    /**
     * Time of the newest request the last sync saw.
     */
    private long latestRequestTime;

    public static synchronized FriendRequestModel getInstance() {
        if (instance == null) {
            instance = new FriendRequestModel();
        }
        return instance;
    }

    public static void saveLastRequestTime(long time) {
        PrefsUtil.putLong(GluonApplication.instance, KEY_LAST_TIME, time);
    }

    public static void saveUnreadCount(int count) {
        PrefsUtil.putInt(GluonApplication.instance, KEY_UNREAD, count);
    }

    public void addUnreadListener(UnreadCountListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeUnreadListener(UnreadCountListener listener) {
        listeners.remove(listener);
    }

    public int getUnreadCount() {
        return PrefsUtil.getInt(GluonApplication.instance, KEY_UNREAD, 0);
    }

    /**
     * The requests page was seen: nothing is unread, and only newer requests count from now on.
     */
    public void clearUnread() {
        if (latestRequestTime > 0) {
            saveLastRequestTime(latestRequestTime);
        }
        saveUnreadCount(0);
    }

    /**
     * Loads the first page of requests and recounts the unread ones.
     */
    public void syncFriendRequest() {
        FriendService friendService = ObjectRegistry.Holder.get().getWithKey(FriendService.class, UserManager.getInstance().getUserId());
        if (friendService == null) {
            return;
        }
        friendService.fetchFriendRequests(1, new CallbackAdapter<List<MessageItem>>() {
            @Override
            public void onResult(List<MessageItem> requests) {
                onRequestsLoaded(requests);
            }

            @Override
            public void onLog(int type, String fmt, Object... args) {
            }
        });
    }

    void onRequestsLoaded(List<MessageItem> requests) {
        if (requests == null) {
            return;
        }
        long lastTime = PrefsUtil.getLong(GluonApplication.instance, KEY_LAST_TIME, 0L);
        int unread = 0;
        for (MessageItem request : requests) {
            latestRequestTime = Math.max(latestRequestTime, request.time);
            if (request.status == 0 && request.time > lastTime) {
                unread++;
            }
        }
        saveUnreadCount(unread);
        for (UnreadCountListener listener : new ArrayList<>(listeners)) {
            listener.onUnreadCount(unread);
        }
    }

    public interface UnreadCountListener {
        void onUnreadCount(int count);
    }
}
