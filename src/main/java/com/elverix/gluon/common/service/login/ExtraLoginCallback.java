/*
 * Completes the anonymous login (login_type 10) that LoginService.loginAnonymously sends, turning
 * the server reply into a logged-in session or a failure for the caller's ResultCallback. On a
 * reply code of 1 it parses the "user" object into a GameProfile and then, in order, caches it in
 * UserManager, registers a GluonUserService under the user id, stores the profile in UserStore,
 * marks LoginService as logged in and tells every PhoneCallback listener. Reports to the caller
 * are posted to the main thread on every path, through fail, notifyCode or
 * LoginService.notifyLoginResult.
 */
package com.elverix.gluon.common.service.login;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.framework.registry.auth.LoginListener.PhoneCallback;
import com.elverix.framework.registry.auth.LoginListener.ResultCallback;
import com.elverix.gluon.common.network.RequestCallback;
import com.elverix.gluon.common.service.user.GluonUserService;
import com.elverix.gluon.common.service.session.UserStateService;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.common.util.GameJsonParser;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class ExtraLoginCallback implements RequestCallback {

    final LoginService loginService;
    final ResultCallback resultCallback;

    ExtraLoginCallback(LoginService loginService, ResultCallback resultCallback) {
        this.loginService = loginService;
        this.resultCallback = resultCallback;
    }

    private void fail(final int code, final String message) {
        MainThreadUtil.runOnMainThread(new Runnable() {
            public final void run() {
                notifyResult(resultCallback, code, message);
            }
        });
    }

    /**
     * The two flags are derived from the code: -11 sets the first, -12 the second and any other
     * code neither; e.g. code 3 gives onResult(3, false, false, msg).
     */
    private static void notifyResult(ResultCallback resultCallback, int code, String msg) {
        if (resultCallback != null) {
            resultCallback.onResult(code, code == -11, code == -12, msg);
        }
    }

    @Override
    public final void onSuccess(int from, String msg, int code, Map<String, Object> map) {
        // Any reply code other than 1 is a failure, and the body is handed to the caller unparsed.
        if (from != 1) {
            fail(from, msg);
            return;
        }
        try {
            String user = new JSONObject(msg).optString("user");
            final GameProfile info = GameJsonParser.parseUser(user);
            if (info == null) {
                fail(from, msg);
                return;
            }
            // Checked before any state changes, so a missing UserStore leaves UserManager and the
            // registry untouched and reports code 0.
            UserStore accountService = ObjectRegistry.Holder.get().get(UserStore.class);
            if (accountService == null) {
                fail(0, "");
                return;
            }
            UserManager.getInstance().cacheUser(info);
            UserManager.getInstance().setUserId(info.userId);
            // The service must be registered first because the next line fetches it by the same
            // user id to pass it info.mode.
            ObjectRegistry.Holder.get().putWithKey(UserStateService.class, info.userId, new GluonUserService(info.userId));
            ObjectRegistry.Holder.get().getWithKey(UserStateService.class, info.userId).setFriendCount(info.userId, info.mode);
            accountService.putUser(info.userId, info);
            // compareAndSet leaves the flag true if an earlier login already set it. Listeners are
            // called directly on the current thread, whereas the caller's result below is posted
            // to the main thread.
            loginService.loggedIn.compareAndSet(false, true);
            for (PhoneCallback success : loginService.listeners) {
                success.onSuccess(info.userId);
            }
            MainThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    LoginService.notifyLoginResult(resultCallback, info);
                }
            });
        } catch (JSONException e) {
            // A body that is not JSON falls back to a failure with the reply's code and raw body.
            e.printStackTrace();
            fail(from, msg);
        }
    }

    @Override
    public final void onError(final int code, Exception e, Map<String, Object> map) {
        MainThreadUtil.runOnMainThread(new Runnable() {
            public final void run() {
                notifyCode(resultCallback, code);
            }
        });
    }

    /**
     * Transport errors never set either flag, even for -11 or -12, unlike notifyResult.
     */
    private static void notifyCode(ResultCallback resultCallback, int code) {
        if (resultCallback != null) {
            resultCallback.onResult(code, false, false, "");
        }
    }
}
