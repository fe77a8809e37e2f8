/*
 * Google variant of the proxy: it starts nothing itself, posts a Google-type event on a result
 * with request code 1, and posts a Google cancel on release if no such result arrived.
 */
package com.elverix.gluon.feature.login.third;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elverix.gluon.common.login.LoginStateHolder;

public final class GoogleLoginProxy extends ProxyHandler {
    private boolean resultOk = false;

    public GoogleLoginProxy(Activity activity) {
        super(activity);
    }

    @Override
    public final void start(Bundle params) {

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes post no event, but the activity still finishes below.
        if (requestCode == 1) {
            resultOk = true;

            LoginEvent event = new LoginEvent();
            event.type = LoginEvent.TYPE_GOOGLE;

            LoginStateHolder.Holder.instance.loginState.setValue(event);
        }
        activity.finish();
    }

    @Override
    public final void release() {
        if (!resultOk) {
            LoginEvent event = new LoginEvent();
            event.type = LoginEvent.TYPE_GOOGLE;
            event.code = LoginEvent.CODE_CANCEL;

            LoginStateHolder.Holder.instance.loginState.setValue(event);
        }
    }
}
