/*
 * Hosts the login screen by creating a LoginController, showing its view and forwarding lifecycle
 * callbacks in pairs: resume to onStart, pause to onStop, destroy to onDestroy. Activity results
 * go to a Facebook login in progress, and a back press reports a cancelled result.
 */
package com.elverix.gluon.feature.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elverix.gluon.base.BaseActivity;

public class LoginActivity extends BaseActivity {
    private LoginController controller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The controller must exist before setContentView, since its constructor builds the view
        // that is shown.
        controller = new LoginController(this);

        setContentView(controller.view.rootView);

        controller.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        controller.onStart();
    }

    @Override
    public void onPause() {
        // The controller stops before the superclass pause runs, the reverse of resume, where it
        // starts after.
        controller.onStop();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        controller.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook login in progress gets the result of the sign-in it started.
        if (controller.facebookSession != null) {
            controller.facebookSession.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so it is in place
        // when the caller is answered.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
}
