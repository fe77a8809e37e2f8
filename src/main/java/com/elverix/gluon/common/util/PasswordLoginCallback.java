/*
 * Login state callback that, on its single-state notification, logs in with the stored phone and a
 * password parameter. When a token is received it closes the given activity and opens
 * MainActivity; the four-flag state callback and the result callback do nothing.
 */
package com.elverix.gluon.common.util;

import android.app.Activity;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.framework.registry.auth.LoginListener;
import com.elverix.framework.registry.auth.LoginParam;
import com.elverix.gluon.common.service.session.UserStore;

public final class PasswordLoginCallback implements LoginListener.StateCallback {
    final String phone;
    final LoginListener listener;
    final Activity activity;

    public PasswordLoginCallback(String phone, LoginListener listener, Activity activity) {
        this.phone = phone;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public final void onState(boolean first, boolean second) {
        LoginParam param = LoginParam.forPassword(this.phone, "PASSWORD_PLACEHOLDER");
        this.listener.login(param, new LoginListener.ResultCallback() {
            @Override
            public final void onTokenReceived(String name, String logo) {
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
                UserStore store = ObjectRegistry.getInstance().get(UserStore.class);

                // The token's name argument is the lookup key. A stored profile opens MainActivity
                // with is_new true when its stars field equals 1; otherwise MainActivity opens
                // with no user and is_new false.
                if(store != null && store.getUser(name) != null) {
                    DevChecker.openMainActivity(store.getUser(name), store.getUser(name).stars == 1);
                    return;
                }
                DevChecker.openMainActivity(null, false);
            }

            @Override
            public final void onResult(int code, boolean first, boolean second, String message) {
            }
        });
    }

    @Override
    public final void onStateAll(boolean first, boolean second, boolean third, boolean fourth) {
    }
}
