/*
 * Handles the server reply to the background token re-login that LoginService.loginByToken sends
 * after it has already reported success from the cached profile. A reply code of 1 with a
 * parseable "user" object refreshes the cached profile and current user id in UserManager. Any
 * other code, a body that is not JSON, a null profile or a missing UserStore ends in a failure
 * report instead. Every report is posted to the main thread through MainThreadUtil, but
 * resultCallback is null, so the posted tasks find no one to notify and the UserManager calls are
 * the only lasting effect of this class.
 */
package com.elverix.gluon.common.service.login;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.framework.registry.auth.LoginListener.ResultCallback;
import com.elverix.gluon.common.network.RequestCallback;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.common.util.GameJsonParser;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class CachedLoginCallback implements RequestCallback {

    final LoginService loginService;
    // The token re-login has no caller waiting for its result.
    final ResultCallback resultCallback = null;

    CachedLoginCallback(LoginService b) {
        loginService = b;
    }

    /**
     * Posts the failure to the main thread; with resultCallback null the posted task does nothing.
     */
    private void fail(final int code, final String msg) {
        MainThreadUtil.runOnMainThread(new Runnable() {
            public final void run() {
                notifyResult(resultCallback, code, msg);
            }
        });
    }

    private static void notifyResult(ResultCallback resultCallback, int code, String msg) {
        if (resultCallback != null) {
            resultCallback.onResult(code, false, false, msg);
        }
    }

    @Override
    public final void onSuccess(int from, String msg, int code, Map<String, Object> map) {
        // Code 1 is the only success code; e.g. a reply with code 5 is passed on as a failure with
        // code 5 and the raw body as its message.
        if (from != 1) {
            fail(from, msg);
            return;
        }
        try {
            // optString gives an empty string when "user" is absent; a null result from parseUser
            // is treated as a failure with the reply's code.
            String user = new JSONObject(msg).optString("user");
            final GameProfile info = GameJsonParser.parseUser(user);
            if (info == null) {
                fail(from, msg);
                return;
            }
            // Without a registered UserStore the refresh is abandoned with code 0 and an empty
            // message, before the cache is touched.
            if (ObjectRegistry.Holder.get().get(UserStore.class) == null) {
                fail(0, "");
                return;
            }
            // Unlike the other login callbacks, this one registers no user service, stores nothing
            // in UserStore and notifies no listeners, because loginByToken already did that with
            // the cached profile.
            UserManager.getInstance().cacheUser(info);
            UserManager.getInstance().setUserId(info.userId);
            MainThreadUtil.runOnMainThread(new Runnable() {
                public void run() {
                    notifyProfile(resultCallback, info);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            fail(from, msg);
        }
    }

    private static void notifyProfile(ResultCallback resultCallback, GameProfile info) {
        if (resultCallback != null) {
            resultCallback.onTokenReceived(info.userId, info.title);
        }
    }

    /**
     * Transport errors pass on only the error code; the exception is dropped.
     */
    @Override
    public final void onError(final int errCode, Exception e, Map<String, Object> map) {
        MainThreadUtil.runOnMainThread(new Runnable() {
            public final void run() {
                notifyCode(resultCallback, errCode);
            }
        });
    }

    private static void notifyCode(ResultCallback resultCallback, int errCode) {
        if (resultCallback != null) {
            resultCallback.onResult(errCode, false, false, "");
        }
    }
}
