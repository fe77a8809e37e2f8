/*
 * One-shot login callback: when the login flow finishes, it unregisters itself from the router and
 * then finishes the activity behind the given settings view's context.
 */
package com.elverix.gluon.feature.setting;

import android.app.Activity;

import com.elverix.framework.login.flow.LoginRouter;

final class LoginFinishListener implements LoginRouter.LoginCallback {

    final SettingView settingView;
    final LoginRouter loginRouter;

    LoginFinishListener(SettingView settingView, LoginRouter loginRouter) {
        this.settingView = settingView;
        this.loginRouter = loginRouter;
    }

    @Override
    public void onLoginFinished() {
        loginRouter.removeCallback(this);
        ((Activity) settingView.context).finish();
    }
}
