package com.elverix.gluon.common.login;

import androidx.lifecycle.l;

import com.elverix.gluon.feature.login.third.LoginEvent;

public final class LoginStateHolder {
    public l<LoginEvent> loginState = new l<>();

    private LoginStateHolder() {
    }

    /**
     * Single shared instance, created when Holder is first accessed.
     */
    public static final class Holder {
        public static LoginStateHolder instance = new LoginStateHolder();
    }
}
