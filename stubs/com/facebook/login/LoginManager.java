// Stand-in for the Facebook Android SDK's com.facebook.login.LoginManager (facebook-login). It
// signs in, without a Facebook app or network, as the user set in signInUserId / signInName
// (defaults from the system properties facebook.user and facebook.name), and answers the callback
// registered for the sign-in on the main thread: success with a fresh access token, or cancel or
// error when signInOutcome says so ("cancel", "error").
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class LoginManager {
    public static volatile String signInUserId = System.getProperty("facebook.user", "100000000000001");
    public static volatile String signInName = System.getProperty("facebook.name", "Facebook User");
    public static volatile String signInOutcome = System.getProperty("facebook.outcome", "success");

    private static final LoginManager INSTANCE = new LoginManager();

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new LinkedHashMap<>();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public synchronized void unregisterCallback(CallbackManager callbackManager) {
        callbacks.remove(callbackManager);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    private void logIn(final Collection<String> permissions) {
        final String outcome = signInOutcome;
        final String userId = signInUserId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookCallback<LoginResult> callback;
                synchronized (LoginManager.this) {
                    // The sign-in answers the callback registered last, as the SDK's one login
                    // activity answers the callback manager of the screen that started it.
                    callback = null;
                    for (FacebookCallback<LoginResult> c : callbacks.values()) {
                        callback = c;
                    }
                }
                if (callback == null) {
                    return;
                }
                if ("cancel".equals(outcome)) {
                    callback.onCancel();
                } else if ("error".equals(outcome)) {
                    callback.onError(new FacebookException("sign-in failed"));
                } else {
                    AccessToken token = new AccessToken(UUID.randomUUID().toString(), userId, new HashSet<>(permissions));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }
}
