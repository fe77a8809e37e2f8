/*
 * A process-wide holder for a LiveData that carries the latest LoginEvent; the nested Holder
 * creates the single instance on first access.
 */
package com.elverix.gluon.common.login;

import androidx.lifecycle.MutableLiveData;

import com.elverix.gluon.feature.login.third.LoginEvent;

public final class LoginStateHolder {
    public MutableLiveData<LoginEvent> loginState = new MutableLiveData<>();

    private LoginStateHolder() {
    }

    public static final class Holder {
        public static LoginStateHolder instance = new LoginStateHolder();
    }
}
