/*
 * Hosts the phone verification-code screen. onCreate builds the view, then the presenter around
 * it, and links the two. Every later lifecycle step, back press and activity result is handed to
 * the presenter. The presenter's login parameters are saved into the state bundle so they can be
 * restored.
 */
package com.elverix.framework.login.ui.vrcode;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.elverix.framework.report.EventReporter;
import com.elverix.framework.report.UmengReportActivity;
import com.elverix.framework.utils.statusbar.StatusBarHelper;

public class VerifyPhoneCodeActivity extends UmengReportActivity {

    private VerifyPhoneCodeView view;

    private VerifyPhoneCodePresenter presenter;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBarColor(this, Color.WHITE, true, false);
        this.view = new VerifyPhoneCodeView(this);
        this.presenter = new VerifyPhoneCodePresenter(this, view);
        // Must be set before onCreate, because the countdown started during create and every
        // click handler read view.presenter.
        view.presenter = presenter;
        this.presenter.onCreate(savedInstanceState);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same key the presenter reads, from the launch intent or from saved
        // state, in its create step.
        outState.putSerializable("INTENT_CONTEXT", presenter.intentContext);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onStart();
        EventReporter.report("vercode_enter");
    }

    @Override
    public void onPause() {
        presenter.onStop();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // True means the presenter showed its own dialog and the press is consumed; false lets the
        // default back handling close the screen.
        if (presenter.handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Set only once a Facebook login has started, so results are forwarded only then.
        if (presenter.facebookLoginRequest != null) {
            presenter.facebookLoginRequest.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
