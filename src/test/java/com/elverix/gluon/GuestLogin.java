package com.elverix.gluon;

import android.text.TextUtils;

import com.elverix.framework.registry.auth.LoginListener;
import com.elverix.framework.registry.auth.LoginParam;
import com.elverix.gluon.common.service.login.LoginService;
import com.elverix.gluon.feature.farmdata.UserManager;

/** Logs this device's guest in through LoginService, as LoginActivity's guest button does. */
public final class GuestLogin {

    /** Returns the guest's user id once the app has taken the login (empty if it never did). */
    public static String logIn() throws InterruptedException {
        LoginParam guest = LoginParam.createEmpty();
        guest.type = 10;
        UserManager.getInstance().setUserId("");
        LoginService.getInstance().login(guest, new LoginListener.ResultCallback() {
            @Override
            public void onResult(int resultCode, boolean isTokenValid, boolean isRegistered, String info) {
            }

            @Override
            public void onTokenReceived(String userId, String userName) {
            }
        });
        for (int i = 0; i < 200 && TextUtils.isEmpty(UserManager.getInstance().getUserId()); i++) {
            StartApp.settle(50);
        }
        return UserManager.getInstance().getUserId();
    }
}
