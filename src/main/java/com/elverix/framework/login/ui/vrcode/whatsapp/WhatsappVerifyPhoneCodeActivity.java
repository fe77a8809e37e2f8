/*
 * Hosts the WhatsApp code-verification screen, creating the view, linking a presenter to it, and
 * forwarding the activity lifecycle to that presenter.
 */
package com.elverix.framework.login.ui.vrcode.whatsapp;

import android.graphics.Color;
import android.os.Bundle;

import com.elverix.framework.report.EventReporter;
import com.elverix.framework.report.UmengReportActivity;
import com.elverix.framework.utils.statusbar.StatusBarHelper;

public class WhatsappVerifyPhoneCodeActivity extends UmengReportActivity {
    private WhatsappVerifyPresenter presenter;
    private WhatsappVerifyPhoneView view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBarColor(this, Color.WHITE, true, false);

        view = new WhatsappVerifyPhoneView(this);
        // The view must exist before the presenter, which takes it in its constructor, and its
        // presenter field is set before presenter.onCreate so the text watcher has a target.
        presenter = new WhatsappVerifyPresenter(this, view);
        view.presenter = presenter;
        presenter.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the INTENT_CONTEXT key the presenter falls back to when the activity has no
        // intent.
        outState.putSerializable("INTENT_CONTEXT", presenter.loginInfo);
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
}
