/*
 * Hosts the phone-number entry screen. onCreate builds the input view and the presenter and links
 * them to each other. The lifecycle callbacks (resume, pause, destroy) are forwarded to the
 * presenter. The login parameters are saved under INTENT_CONTEXT so that a recreated activity can
 * recover them. A country picked on the country screen is written into both the presenter and the
 * view.
 */
package com.elverix.framework.login.ui.account.whatsapp;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.elverix.framework.R;
import com.elverix.framework.login.ui.country.model.CountryInfo;
import com.elverix.framework.report.EventReporter;
import com.elverix.framework.report.UmengReportActivity;
import com.elverix.framework.utils.statusbar.StatusBarHelper;

public class WhatsAppFillPhoneActivity extends UmengReportActivity {
    private WhatsAppFillPhonePresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarHelper.setStatusBarColor(this, 0xFFFFFFFF, true, false);

        setContentView(R.layout.activity_whatsapp_fill_phone);

        // The view is built first because the presenter's constructor needs it. The back reference
        // is then set by assignment, and it must be set before any click reaches the view, since
        // the view's onClick dereferences presenter.
        WhatsAppPhoneInputView whatsAppPhoneInputView = new WhatsAppPhoneInputView(this);
        presenter = new WhatsAppFillPhonePresenter(this,whatsAppPhoneInputView);
        whatsAppPhoneInputView.presenter = presenter;
        presenter.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onStart();
        // Reported on every resume, so returning from the country picker or the verification
        // screen is counted again.
        EventReporter.report("phonelogin_enter");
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
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the key the presenter falls back to when the launching intent carries no
        // parameters.
        outState.putSerializable("INTENT_CONTEXT", presenter.loginContext);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        WhatsAppFillPhonePresenter presenter = this.presenter;
        // 120: result of the country selection screen
        if (120 == requestCode && resultCode == RESULT_OK && intent != null) {
            CountryInfo country = (CountryInfo) intent.getSerializableExtra("RESULT_SELECT_COUNTRY");
            // Only a different, non-null country is applied. Re-picking the current country leaves
            // the typed country code untouched, because setCountry would otherwise overwrite it.
            if (country != null && (presenter.selectedCountry == null || !presenter.selectedCountry.equals(country))) {
                presenter.selectedCountry = country;
                presenter.inputView.setCountry(country);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
