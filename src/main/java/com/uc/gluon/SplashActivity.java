package com.uc.gluon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.framework.registry.auth.LoginListener;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.login.LoginActivity;
import com.elverix.gluon.feature.main.MainActivity;

/**
 * The launcher. The application has already tried the token login; a logged-in user goes to the
 * main screen, anyone else to the login screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginListener login = ObjectRegistry.Holder.get().get(LoginListener.class);
        boolean loggedIn = login != null && login.isLoggedIn(UserManager.getInstance().getUserId());
        startActivity(new Intent(this, loggedIn ? MainActivity.class : LoginActivity.class));
        finish();
    }
}
