/*
 * Completes the phone-and-verification-code login (login_type 0) that
 * LoginService.loginByVerificationCode sends, turning the server reply into a session or a
 * failure. On a reply code of 1 it parses the "user" object into a GameProfile and then caches it
 * in UserManager, registers a GluonUserService, stores it in UserStore, marks LoginService as
 * logged in and tells every PhoneCallback listener. The caller's ResultCallback is always reached
 * through a task posted to the main thread. Its failure flags differ from the other login
 * callbacks: code -8 raises the first flag on both the reply and transport-error paths.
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

final class VerifyCodeLoginCallback implements RequestCallback {
    final LoginService loginService;
    final ResultCallback resultCallback;

    VerifyCodeLoginCallback(LoginService loginService, ResultCallback resultCallback) {
        this.loginService = loginService;
        this.resultCallback = resultCallback;
    }

    private void fail(final int code, final String msg) {
        MainThreadUtil.runOnMainThread(new Runnable() {
            public final void run() {
                notifyResult(resultCallback, code, msg);
            }
        });
    }

    /**
     * Only code -8 raises a flag, the first one, and the second is always false; e.g. code -8
     * gives onResult(-8, true, false, msg).
     */
    private static void notifyResult(ResultCallback resultCallback, int code, String msg) {
        if (resultCallback != null) {
            resultCallback.onResult(code, code == -8, false, msg);
        }
    }

    @Override
    public final void onSuccess(int code, String msg, int to, Map<String, Object> map) {
        // Any reply code other than 1 is a failure, with the raw body passed on.
        if (code != 1) {
            fail(code, msg);
            return;
        }
        try {
            String user = new JSONObject(msg).optString("user");
            final GameProfile info = GameJsonParser.parseUser(user);
            if (info == null) {
                fail(code, msg);
                return;
            }
            // Checked before any state changes, so a missing UserStore leaves the cache and
            // registry as they were and reports code 0.
            UserStore accountService = ObjectRegistry.Holder.get().get(UserStore.class);
            if (accountService == null) {
                fail(0, "");
                return;
            }
            UserManager.getInstance().cacheUser(info);
            UserManager.getInstance().setUserId(info.userId);
            // Registration must come first because the next line fetches the service by the same
            // user id.
            ObjectRegistry.Holder.get().putWithKey(UserStateService.class, info.userId, new GluonUserService(info.userId));
            ObjectRegistry.Holder.get().getWithKey(UserStateService.class, info.userId).setFriendCount(info.userId, info.mode);
            accountService.putUser(info.userId, info);
            // Listeners are called on the current thread, before the caller's result runs on the
            // main thread.
            this.loginService.loggedIn.compareAndSet(false, true);
            for (PhoneCallback success : this.loginService.listeners) {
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
            fail(code, msg);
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
     * Unlike the other login callbacks, transport errors also raise the first flag, for code -8.
     */
    private static void notifyCode(ResultCallback resultCallback, int code) {
        if (resultCallback != null) {
            resultCallback.onResult(code, code == -8, false, "");
        }
    }
}
