/*
 * Receives the outcome of the Facebook SDK login that LoginService.loginByFacebook starts and
 * hands a successful access token on to the server login. Each of the three outcomes unregisters
 * the CallbackManager from LoginManager, so this listener serves a single login attempt. A token
 * is wrapped in a FacebookLoginTask, which LoginService.fetchDmpIdAsync runs after its id request.
 * Cancel, error and a missing token all end in onFailure, which clears the activity-result
 * listener, logs and reports to the caller on the main thread.
 */
package com.elverix.gluon.common.service.login;

import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.elverix.framework.registry.auth.LoginListener.ResultCallback;
import com.elverix.framework.registry.auth.LoginParam;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.common.util.FileLogger;

final class FacebookLoginListener implements FacebookCallback {

    final LoginService loginService;
    final ResultCallback resultCallback;
    final LoginParam loginParam;
    final CallbackManager callbackManager;

    FacebookLoginListener(LoginService loginService, LoginParam loginParam, CallbackManager callbackManager, ResultCallback resultCallback) {
        this.loginService = loginService;
        this.loginParam = loginParam;
        this.callbackManager = callbackManager;
        this.resultCallback = resultCallback;
    }

    @Override
    public final void onSuccess(Object obj) {
        LoginResult loginResult = (LoginResult) obj;
        FileLogger.info("LoginService", "loginByFacebook success loginResult=" + loginResult + ",loginParam=" + this.loginParam);
        LoginManager.getInstance().unregisterCallback(this.callbackManager);
        // A success without a result or without an access token is treated as a failure with code
        // 0.
        if (loginResult == null || loginResult.getAccessToken() == null) {
            onFailure(0, "loginByFacebook loginResult is null");
            return;
        }
        AccessToken accessToken = loginResult.getAccessToken();
        Log.i("LoginService", loginResult.getAccessToken().getUserId() + ",loginResult=" + loginResult);
        FacebookLoginTask loginTask = new FacebookLoginTask(this, accessToken);
        // FacebookLoginTask sends the server login only when the id fetch succeeds; a failed fetch
        // ends in onFailure with code 0.
        loginService.fetchDmpIdAsync(loginTask);
    }

    @Override
    public final void onCancel() {
        LoginManager.getInstance().unregisterCallback(this.callbackManager);
        onFailure(0, "loginByFacebook cancel");
    }

    @Override
    public final void onError(FacebookException facebookException) {
        LoginManager.getInstance().unregisterCallback(this.callbackManager);
        onFailure(0, String.valueOf(facebookException));
    }

    /**
     * Clears the activity-result listener that loginByFacebook set on loginParam, then logs the
     * code and message and posts the failure to the main thread.
     */
    final void onFailure(int i, String str) {
        this.loginParam.listener = null;
        FileLogger.error("LoginService", "loginByFacebook fail code=" + i + ",data=" + str);
        MainThreadUtil.runOnMainThread(new Runnable() {
            public final void run() {
                notifyResult(resultCallback, i, str);
            }
        });
    }

    /**
     * -11 sets the first flag and -12 the second; on every path in this class and from fetchDmpId
     * the code is 0, so both flags stay false.
     */
    private static void notifyResult(ResultCallback resultCallback, int i, String str) {
        if (resultCallback != null) {
            resultCallback.onResult(i, i == -11, i == -12, str);
        }
    }
}
