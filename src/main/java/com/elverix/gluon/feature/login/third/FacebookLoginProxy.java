package com.elverix.gluon.feature.login.third;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.a_2;
import com.facebook.f;
import com.facebook.h;
import com.facebook.internal.c;
import com.facebook.login.j;
import com.facebook.login.m;
import com.facebook.login.o;
import com.elverix.gluon.common.login.LoginStateHolder;

import java.util.Arrays;
import java.util.Collection;

/**
 * Runs a Facebook login or publish-permission request and posts the outcome to LoginStateHolder as
 * a LoginEvent.
 */
public final class FacebookLoginProxy extends ProxyHandler {
    /**
     * Success and error clear this.
     */
    boolean pending = true;
    private f<o> callback = new f<o>() {
        @Override
        public final void a(o loginResult) {
            pending = false;

            LoginEvent event = new LoginEvent();

            event.type = LoginEvent.TYPE_FACEBOOK;
            event.code = LoginEvent.CODE_SUCCESS;
            event.payload = loginResult;
            LoginStateHolder.Holder.instance.loginState.a(event);
            activity.finish();
        }

        @Override
        public final void a() {
            pending = false;
            pending = true;
            reportCancel();
            activity.finish();
        }

        @Override
        public final void a(FacebookException error) {
            pending = false;

            LoginEvent event = new LoginEvent();
            event.type = LoginEvent.TYPE_FACEBOOK;
            event.code = LoginEvent.CODE_ERROR;
            event.payload = error.getMessage();
            LoginStateHolder.Holder.instance.loginState.a(event);
            activity.finish();
        }
    };
    private com.facebook.e callbackManager;

    public FacebookLoginProxy(Activity activity) {
        super(activity);

        if (!h.a()) {
            h.a(activity);
        }

        callbackManager = new c();
    }

    @Override
    public final void start(Bundle params) {
        // A missing "type" defaults to 1, the login request.
        int type = params.getInt("type", 1);
        switch (type) {
            case 1: // login
                m.a().a(callbackManager, callback);
                m.a().a(activity, Arrays.asList("user_friends", "public_profile"));
                break;
            case 2: // publish permission
                a_2 accessToken = a_2.a();
                boolean isPublishPermission = false;
                // A null token counts as lacking "publish_actions".
                if (accessToken != null) {
                    for (String permission : accessToken.b) {
                        if ("publish_actions".equals(permission)) {
                            isPublishPermission = true;
                            break;
                        }
                    }
                }
                if (!isPublishPermission) {
                    m.a().a(new c(), callback);
                    m loginManager = m.a();
                    Collection<String> permissions = Arrays.asList("publish_actions");
                    if (permissions != null) {
                        for (String permission : permissions) {
                            // A permission for which m.a returns false throws here, and the
                            // exception leaves start().
                            if (!m.a(permission)) {
                                throw new FacebookException(String.format(
                                        "Cannot pass a read permission (%s) to a request for publish authorization",
                                        permission));
                            }
                        }
                    }
                    j.c request = loginManager.a(permissions);
                    loginManager.a(new m.a_2(activity), request);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded, whatever its request code.
        callbackManager.a(requestCode, resultCode, data);
    }

    @Override
    public final void release() {
        activity = null;
        if (!pending) {
            reportCancel();
        }
    }

    /**
     * Posts CANCEL with a null payload.
     */
    static void reportCancel() {
        LoginEvent event = new LoginEvent();
        event.type = LoginEvent.TYPE_FACEBOOK;
        event.code = LoginEvent.CODE_CANCEL;

        LoginStateHolder.Holder.instance.loginState.a(event);
    }
}
