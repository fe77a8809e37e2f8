/*
 * Handles incoming Firebase Cloud Messaging traffic. A message with a notification part is shown
 * directly. A data-only message has its "body" entry parsed by handlePayload, which chooses
 * notifications and model syncs by messageType and then calls every registered MessageListener.
 * Either way, a job aimed at FcmJobService is then scheduled. A refreshed token is saved and then
 * uploaded through PushTokenManager.
 */
package com.elverix.gluon.common.push;

import android.content.Context;
import android.text.TextUtils;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elverix.gluon.common.util.FileLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmService extends FirebaseMessagingService {

    /**
     * Static, so every service instance shares it. It is copy-on-write, so handlePayload loops
     * over a snapshot and listeners may add or remove listeners during onMessage.
     */
    private static List<MessageListener> pendingListeners = new CopyOnWriteArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        FileLogger.debug("FcmService", "onCreate token = " + FirebaseInstanceId.getInstance().getToken());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (message != null) {
            String data = "";
            if (message.getData() != null) {
                data = message.getData().toString();
            }
            RemoteMessage.Notification notification = message.getNotification();
            // The logged fcmType is 1 when a notification part is present and 2 for a data-only
            // message.
            FileLogger.debug("FcmService",
                "onMessageReceived, fcmType = "
                + (notification != null ? 1 : 2)
                + " , from = "
                + message.getFrom());
            if (notification != null) {
                FileLogger.debug("FcmService",
                    "onMessageReceived, title = " + notification.getTitle() + " , body = " + notification
                        .getBody());
            }
            FileLogger.debug("FcmService", "onMessageReceived, data = " + data);
        }
        try {
            boolean isNotifyMsg = (message.getNotification() != null);
            if (isNotifyMsg) {
                NotificationShower.show(message.getNotification().getTitle(),
                    message.getNotification().getBody());
            } else {
                // If "body" is absent, get returns null and handlePayload returns at its empty
                // check without calling listeners.
                if (message.getData() != null) {
                    String body = message.getData().get("body");
                    handlePayload(body);
                }
            }
            // Scheduling has its own catch of Throwable, so any error while building or scheduling
            // the job is dropped and never reaches the outer log.
            try {
                Context context = this;
                FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(
                    new GooglePlayDriver(context));
                Job.Builder builder = dispatcher.newJobBuilder();
                builder.setService(FcmJobService.class);
                builder.setTag("VMFirebase-job-tag");
                Job job = builder.build();
                dispatcher.schedule(job);
            } catch (Throwable e) {
            }
        } catch (Exception e) {
            FileLogger.debug("FcmService", "onMessageReceived ,error message = " + e.getMessage());
        }
    }

    @Override
    public void onNewToken(String s) {
        // Saving comes first, so preferences hold the new token even if the upload does not
        // succeed.
        super.onNewToken(s);
        PushTokenManager.saveToken(s);
        PushTokenManager.uploadToken(s);
    }

    /**
     * Null or empty input returns before parsing, and malformed JSON is printed; in both cases no
     * listener is called. Missing keys do not throw: optString gives "" and optInt gives 0, so
     * {"title":"Hi"} is handled as messageType 0, which shows a notification and syncs the
     * conversation list.
     */
    private static void handlePayload(String s) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(s);
            String title = object.optString("title");
            String content = object.optString("content");
            String fromAppUid = object.optString("fromAppUid");
            int messageType = object.optInt("messageType");
            // Types 0, 2, 3 and 4 notify and sync the last-message list. Type 1 notifies and syncs
            // friend requests. Types 5, 7 and 8 only notify. Type 6 syncs without notifying, and
            // any other value does nothing here.
            switch (messageType) {
                case 0:
                case 2:
                case 3:
                case 4:
                    // 通知并刷新会话列表
                    NotificationShower.show(title, content);
                    com.elverix.gluon.feature.messages.MessageModel
                        .getInstance()
                        .syncLastMessageList();
                    break;
                case 1:
                    // 通知并刷新好友申请
                    NotificationShower.show(title, content);
                    com.elverix.gluon.feature.friends.request.FriendRequestModel
                        .getInstance()
                        .syncFriendRequest();
                    break;
                case 5:
                case 7:
                case 8:
                    // 仅通知
                    NotificationShower.show(title, content);
                    break;
                case 6:
                    // 静默刷新会话列表
                    com.elverix.gluon.feature.messages.MessageModel
                        .getInstance()
                        .syncLastMessageList();
                    break;
                default:
                    break;
            }
            // Reached after every branch, unknown types included; fromAppUid is "" when absent.
            for (MessageListener listener : pendingListeners) {
                listener.onMessage(messageType, fromAppUid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no duplicate check, so a listener added twice is called twice, and each
     * removeListener call removes one entry.
     */
    public static void addListener(MessageListener listener) {
        pendingListeners.add(listener);
    }

    public static void removeListener(MessageListener listener) {
        pendingListeners.remove(listener);
    }
}
