package com.elverix.gluon.feature.login;

import android.content.Context;
import android.view.View;

import com.uc.gluon.R;
import com.elverix.gluon.common.util.IntentBuilder;
import com.elverix.gluon.feature.login.third.LoginEvent;
import com.elverix.gluon.feature.login.third.LoginEventBus;
import com.elverix.gluon.feature.login.third.ThirdProxyActivity;
import com.elverix.gluon.feature.main.MainActivity;

public final class LoginView {
    LoginController controller;
    View rootView;
    /**
     * Clicks are dropped until the controller is attached. The phone login button is registered
     * but has no action.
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
        final LoginController controller = this.controller;
        // Shown until one of the callbacks below dismisses it.
        controller.dialog.show();

        // Registered before the proxy starts, so the result has a listener. put replaces any
        // earlier Facebook callback.
        controller.eventBus.listeners.put(LoginEvent.TYPE_FACEBOOK, new LoginEventBus.LoginCallback() {
            @Override
            public final void onSuccess() {
                // Every outcome dismisses the dialog; only success goes on to the main screen.
                controller.dialog.dismiss();
                MainActivity.launch();
            }

            @Override
            public final void onCancel() {
                controller.dialog.dismiss();
            }

            @Override
            public final void onError() {
                controller.dialog.dismiss();
            }
        });

        IntentBuilder.Builder builder = new IntentBuilder.Builder();

        // platform 1 is Facebook, type 1 is a login request
        builder.setTarget(ThirdProxyActivity.class)
                .putExtra("platform", 1)
                .putExtra("type", 1)
                .start();
    }

    private void handleGoogleLogin() {
        controller.dialog.show();
    }

    private void handleGuestLogin() {
        MainActivity.launch();
    }

    /**
     * Each registered view shares one listener and is told apart by its id.
     */
    public LoginView(Context context) {
        rootView = View.inflate(context, R.layout.layout_login, null);
        rootView.findViewById(R.id.layout_facebook).setOnClickListener(clickListener);
        rootView.findViewById(R.id.layout_google).setOnClickListener(clickListener);
        rootView.findViewById(R.id.tv_guest).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btn_phone_login).setOnClickListener(clickListener);
    }
}
