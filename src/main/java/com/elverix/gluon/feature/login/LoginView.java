/*
 * Inflates the login layout and routes clicks on its buttons. The Facebook and guest buttons start
 * a login through the registered LoginListener while the loading dialog is shown, and the phone
 * button hands off to LoginRouter. The view reaches the dialog and the Facebook session through
 * its controller, which LoginController sets right after construction.
 */
package com.elverix.gluon.feature.login;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.uc.gluon.R;
import com.elverix.framework.login.flow.LoginRouter;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.framework.registry.auth.LoginListener;
import com.elverix.framework.registry.auth.LoginParam;
import com.elverix.gluon.common.service.login.LoginConfigFactory;
import com.elverix.gluon.feature.main.MainActivity;

public final class LoginView {
    LoginController controller;
    View rootView;
    /**
     * Clicks are dropped until the controller is attached.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (controller == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.layout_facebook:
                    handleFacebookLogin();
                    break;
                case R.id.layout_google:
                    handleGoogleLogin();
                    break;
                case R.id.tv_guest:
                    handleGuestLogin();
                    break;
                case R.id.btn_phone_login:
                    // The router receives the hosting activity, so the view must have been
                    // inflated with an Activity context.
                    ObjectRegistry.Holder.get().get(LoginRouter.class)
                            .startLogin((Activity) rootView.getContext(), LoginConfigFactory.createLoginConfig());
                    break;
                case R.id.btn_continue:
                    MainActivity.launch();
                    break;
                default:
                    break;
            }
        }
    };

    private void handleFacebookLogin() {
        // The session is stored on the controller before login starts, so LoginActivity can
        // forward results from the sign-in screen into it.
        controller.facebookSession = LoginParam.forOpenId((Activity) rootView.getContext(), "", "");
        login(controller.facebookSession);
    }

    /**
     * Logs in through the app's LoginListener, as the phone login screens do. Every outcome
     * dismisses the dialog; success ends the login, which opens the next screen and closes this
     * one.
     */
    private void login(LoginParam param) {
        // Held in a final local so both callbacks close the dialog of the controller that showed
        // it.
        final LoginController controller = this.controller;
        controller.dialog.show();
        ObjectRegistry.Holder.get().get(LoginListener.class).login(param, new LoginListener.ResultCallback() {
            @Override
            public final void onResult(int resultCode, boolean isTokenValid, boolean isRegistered, String info) {
                // Any result, success or failure, only closes the dialog here; what follows is up
                // to the LoginListener.
                controller.dialog.dismiss();
            }

            @Override
            public final void onTokenReceived(String userId, String userName) {
                controller.dialog.dismiss();
                ObjectRegistry.Holder.get().get(LoginRouter.class).clearSession();
            }
        });
    }

    private void handleGoogleLogin() {
        controller.dialog.show();
    }

    private void handleGuestLogin() {
        // Guest login takes the same path as Facebook login but with an empty LoginParam, and
        // stores no session for activity results.
        login(LoginParam.createEmpty());
    }

    public LoginView(Context context) {
        // Inflated without a parent; the caller attaches it through setContentView.
        rootView = View.inflate(context, R.layout.layout_login, null);
        rootView.findViewById(R.id.layout_facebook).setOnClickListener(clickListener);
        rootView.findViewById(R.id.layout_google).setOnClickListener(clickListener);
        rootView.findViewById(R.id.tv_guest).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btn_phone_login).setOnClickListener(clickListener);
    }
}
