/*
 * Hosts the phone-number login screen: it sets its layout, builds a PhoneLoginView over it and a
 * PhoneLoginPresenter, and links them. The layout must be set first because the view looks up its
 * widgets from the activity. Lifecycle calls, saved state, activity results and permission results
 * are forwarded to the presenter. When no account ID is set, leaving by back needs a second tap
 * within a delay.
 */
package com.elverix.framework.login.ui.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.elverix.framework.R;
import com.elverix.framework.login.ui.country.model.CountryInfo;
import com.elverix.framework.report.EventReporter;
import com.elverix.framework.report.UmengReportActivity;
import com.elverix.framework.utils.statusbar.StatusBarHelper;
import com.elverix.framework.utils.thread.task.DelayedTaskRunner;

/**
 * 填写手机号登录界面
 */
public class FillPhoneActivity extends UmengReportActivity {

    private PhoneLoginPresenter presenter;

    private boolean exitPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set status bar
        StatusBarHelper.setStatusBarColor(this, Color.WHITE, true, false);

        // inflate view
        setContentView(R.layout.activity_fill_phone);
        PhoneLoginView view = new PhoneLoginView(this);
        presenter = new PhoneLoginPresenter(this, view);

        // dispatch view events to presenter
        view.presenter = presenter;
        // Passing savedInstanceState lets the presenter fall back to the LoginParams saved by
        // onSaveInstanceState when the launch intent carries none.
        view.presenter.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        presenter.onStart();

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
        // Saved under the same key the presenter reads on recreation, so edits made to loginParams
        // during the flow survive a restore.
        outState.putSerializable("INTENT_CONTEXT", presenter.loginParams);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PhoneLoginPresenter presenter = this.presenter;

        // 国家选择结果
        if (120 == requestCode && resultCode == RESULT_OK) {
            // Request 120 carries a country pick; a different country replaces the presenter's
            // one, updates flag, code and length limit, and clears the typed number, which may not
            // fit the new length.
            if (data != null) {
                CountryInfo country = (CountryInfo) data.getSerializableExtra("RESULT_SELECT_COUNTRY");
                if (country != null && !presenter.country.equals(country)) {
                    presenter.country = country;
                    presenter.view.setCountry(country);
                    presenter.view.clearPhone();
                }
            }
        } else if (presenter.facebookSession != null) {
            presenter.facebookSession.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PhoneLoginPresenter presenter = this.presenter;
        if (136 == requestCode) {
            presenter.view.focusPhoneInput();
            // Value 0 is PackageManager.PERMISSION_GRANTED; only then is the device number
            // prefilled, while focus moves to the input either way.
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == 0) {
                presenter.restoreCachedLogin();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 确保该页面为登录第一步，避免直接退出应用
        if (!TextUtils.isEmpty(presenter.loginParams.accountId)) {
            super.onBackPressed();
            return;
        }

        // Example: the first press shows the toast and sets the flag; a second press before the
        // delay ends calls super.onBackPressed, otherwise the delayed task resets the flag and the
        // next press shows the toast again.
        if (exitPending) {
            super.onBackPressed();
            exitPending = false;

            return;
        }

        exitPending = true;

        Toast.makeText(this, getString(R.string.vm_tap_again_to_exit), Toast.LENGTH_SHORT).show();
        DelayedTaskRunner.postDelayed(2, new Runnable() {
            @Override
            public void run() {
                exitPending = false;
            }
        }, getResources().getInteger(R.integer.vm_tap_again_to_exit_delay));
    }
}
