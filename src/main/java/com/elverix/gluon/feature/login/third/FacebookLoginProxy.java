/*
 * Runs a Facebook sign-in inside the proxy activity and reports the outcome as a Facebook-type
 * LoginEvent on the shared login state. start registers the callback and asks for read permissions
 * (type 1) or publish permission (type 2). The SDK's answer arrives through onActivityResult and
 * the callback, which posts the event and closes the activity. If the activity is destroyed before
 * any answer, release posts a cancel so observers still get an outcome.
 */
package com.elverix.gluon.feature.login.third;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.elverix.gluon.common.login.LoginStateHolder;

import java.util.Arrays;

public final class FacebookLoginProxy extends ProxyHandler {
    /**
     * Every answer clears this; release() reports a cancel while it is still set.
     */
    boolean pending = true;
    private FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
        @Override
        public final void onSuccess(LoginResult loginResult) {
            // Cleared first, so release, which runs when finish destroys the activity, does not
            // post a second, cancel event.
            pending = false;

            LoginEvent event = new LoginEvent();

            event.type = LoginEvent.TYPE_FACEBOOK;
            event.code = LoginEvent.CODE_SUCCESS;
            // The payload is the SDK LoginResult, or null when publish permission was already
            // held.
            event.payload = loginResult;
            // LiveData.setValue must run on the main thread; results reach this callback through
            // onActivityResult or start, and both run there.
            LoginStateHolder.Holder.instance.loginState.setValue(event);
            activity.finish();
        }

        @Override
        public final void onCancel() {
            pending = false;
            reportCancel();
            activity.finish();
        }

        @Override
        public final void onError(FacebookException error) {
            pending = false;

            LoginEvent event = new LoginEvent();
            event.type = LoginEvent.TYPE_FACEBOOK;
            event.code = LoginEvent.CODE_ERROR;
            // Only the exception message is passed on, and it may be null.
            event.payload = error.getMessage();
            LoginStateHolder.Holder.instance.loginState.setValue(event);
            activity.finish();
        }
    };
    private CallbackManager callbackManager;

    public FacebookLoginProxy(Activity activity) {
        super(activity);

        // The SDK is initialized on first use, with this activity as its context.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity);
        }

        // Each proxy has its own callback manager, which routes activity results to the callback
        // registered in start.
        callbackManager = new CallbackManagerImpl();
    }

    @Override
    public final void start(Bundle params) {
        // A missing "type" defaults to 1, a normal login; any other value starts nothing and
        // leaves the activity open.
        int type = params.getInt("type", 1);
        switch (type) {
            case 1: // login
                LoginManager.getInstance().registerCallback(callbackManager, callback);
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("user_friends", "public_profile"));
                break;
            case 2: // publish permission
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                boolean isPublishPermission = false;
                if (accessToken != null) {
                    // Publish permission is requested only when the current token lacks
                    // "publish_actions"; with no token it is always requested.
                    for (String permission : accessToken.getPermissions()) {
                        if ("publish_actions".equals(permission)) {
                            isPublishPermission = true;
                            break;
                        }
                    }
                }
                if (!isPublishPermission) {
                    LoginManager.getInstance().registerCallback(callbackManager, callback);
                    LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
                } else {
                    // The permission is already held, so the request succeeds without asking.
                    callback.onSuccess(null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK calls back into callback when the result belongs to a login that it started.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void release() {
        // Drops the activity reference so the proxy does not keep a destroyed activity.
        activity = null;
        // pending is still true only when no callback fired, for example when the user left before
        // the SDK answered.
        if (pending) {
            reportCancel();
        }
    }

    /**
     * Static because it uses only the shared login state, so both the callback and release can
     * call it.
     */
    static void reportCancel() {
        LoginEvent event = new LoginEvent();
        event.type = LoginEvent.TYPE_FACEBOOK;
        event.code = LoginEvent.CODE_CANCEL;

        LoginStateHolder.Holder.instance.loginState.setValue(event);
    }
}
