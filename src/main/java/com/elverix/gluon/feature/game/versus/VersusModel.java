/*
 * Fetches head-to-head scores for the current user and a friend. It first asks the per-user
 * FriendService to fetch the user's profile. On either a result or a logged failure, it then posts
 * a request to the friend/versus endpoint and reads both ids' scores from the JSON reply. The
 * callback receives the map or an error, posted through MainThreadUtil.runOnMainThread.
 */
package com.elverix.gluon.feature.game.versus;

import android.text.TextUtils;

import com.elverix.framework.http.params.RequestParams;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.common.network.ApiUrlBuilder;
import com.elverix.gluon.common.network.GluonRequest;
import com.elverix.gluon.common.network.RequestCallback;
import com.elverix.gluon.common.service.CallbackAdapter;
import com.elverix.gluon.common.service.ServiceConstants;
import com.elverix.gluon.common.service.session.FriendService;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class VersusModel {
    public final void fetchScores(String friend, String me, CallbackAdapter<Map<String, Long>> callback) {
        FriendService friendService = ObjectRegistry.Holder.get().getWithKey(FriendService.class, UserManager.getInstance().getUserId());
        // Without a FriendService for the current user, nothing is sent and the callback is never
        // called.
        if (friendService == null) {
            return;
        }
        // The versus request is sent whether or not the friend lookup succeeds.
        friendService.fetchUser(me, ServiceConstants.DEFAULT_SCOPE, new CallbackAdapter<GameProfile>() {
            @Override
            public void onResult(GameProfile id) {
                requestScores(friend, me, callback);
            }

            @Override
            public void onLog(int code, String msg, Object... args) {
                requestScores(friend, me, callback);
            }
        });
    }

    private void requestScores(String friend, String me, CallbackAdapter<Map<String, Long>> callback) {
        final String url = ApiUrlBuilder.buildApiUrl("friend/versus");
        RequestParams params = new RequestParams();
        // Only the caller's own id is sent; the friend id is used only to pick a value out of the
        // reply.
        params.put("uid", me);
        GluonRequest.Builder builder = new GluonRequest.Builder().setMethod(1).setUrl(url);
        builder.params = params;
        builder.setCallback(new RequestCallback() {
            @Override
            public void onSuccess(int code, String response, int retCode, Map<String, Object> stringObjectMap) {
                // An empty body is reported as an error, carrying the code passed to onSuccess and
                // the empty body as the message.
                if (TextUtils.isEmpty(response)) {
                    notifyError(code, response);
                    return;
                }
                try {
                    // optLong gives 0 for a missing or non-numeric key, so an absent id scores 0;
                    // if friend and me are equal, the map holds a single entry.
                    Map<String, Long> scores = new HashMap<>(2);
                    JSONObject object = new JSONObject(response);
                    scores.put(friend, object.optLong(friend));
                    scores.put(me, object.optLong(me));
                    MainThreadUtil.runOnMainThread(() -> dispatchResult(callback, scores));
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyError(code, response);
                }
            }

            @Override
            public void onError(int errorCode, Exception e, Map<String, Object> extra) {
                FileLogger.debug("FarmModel", "onError() called with: errorCode = [" + errorCode + "], e = [" + e + "], extra = [" + extra + "]");
                // The exception's text becomes the error message handed to onLog.
                notifyError(errorCode, e.toString());
            }

            private void dispatchError(CallbackAdapter callback, int code, String msg) {
                // A null callback is tolerated; results and errors are then dropped.
                if (callback != null) {
                    callback.onLog(code, msg);
                }
            }

            private void notifyError(int code, String msg) {
                MainThreadUtil.runOnMainThread(() -> dispatchError(callback, code, msg));
            }

            private void dispatchResult(CallbackAdapter callback, Map<String, Long> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }).build().sendOnMainThread();
    }
}
