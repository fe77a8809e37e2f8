/*
 * Binds the WhatsApp verification layout and runs the login attempt from it. Once the code field
 * holds exactly four characters, a text watcher sends the code and the countryCode-phoneNumber id
 * to the presenter's login service behind a non-cancelable loading dialog. On failure the result
 * callback shows a toast; on success it may log out the params' account, finishes the screen and
 * clears the router session. Package-visible fields let the presenter fill the labels and the SMS
 * receiver fill the code.
 */
package com.elverix.framework.login.ui.vrcode.whatsapp;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elverix.framework.R;
import com.elverix.framework.login.ui.LoadingDialog;
import com.elverix.framework.registry.auth.LoginListener;
import com.elverix.framework.registry.auth.LoginParam;

public final class WhatsappVerifyPhoneView implements View.OnClickListener {
    Activity activity;

    EditText codeInput;
    TextView phoneTitle;
    TextView formatText;
    private TextView wrongNumberText;
    private LoadingDialog loadingDialog;

    WhatsappVerifyPresenter presenter;

    public WhatsappVerifyPhoneView(Activity ac) {
        activity = ac;
        activity.setContentView(R.layout.activity_whatsapp_verify_phone);
        codeInput = findView(R.id.ev_code);
        phoneTitle = findView(R.id.phone_title);
        formatText = findView(R.id.format_text);
        wrongNumberText = findView(R.id.wrong_number_text);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so only a length of exactly 4 starts a login: typing a fifth
                // digit sends nothing, while deleting back to four sends again.
                if (!TextUtils.isEmpty(codeInput.getText()) && codeInput.getText().length() == 4) {
                    // have the last 4 code.
                    final WhatsappVerifyPresenter p = presenter;
                    String code = codeInput.getText().toString();
                    p.view.getLoadingDialog().show();
                    // The phone id joins country code and number with a hyphen, e.g. 44 and
                    // 7000000000 become 44-7000000000.
                    p.verifyService.login(LoginParam.forPhone(p.loginInfo.countryCode + "-" + p.loginInfo.phoneNumber, code), new LoginListener.ResultCallback() {
                        @Override
                        public final void onResult(int errorCode, boolean verifyFailed, boolean retry, String message) {
                            // The loading dialog closes on every result; verifyFailed picks the
                            // wrong-code tip and every other failure the generic network/server
                            // tip, while errorCode, retry and message are not read.
                            p.view.getLoadingDialog().dismiss();
                            if (verifyFailed) {
                                WhatsappVerifyPhoneView v = p.view;
                                String tip = p.activity.getString(R.string.vm_login_phone_verify_fail_tip);
                                Toast.makeText(v.activity, tip, Toast.LENGTH_LONG).show();
                                return;
                            }
                            Toast.makeText(p.view.activity, R.string.vm_login_net_server_error, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public final void onTokenReceived(String accountId, String token) {
                            // When the returned account differs from the one in the login params,
                            // the params' account is logged out. The token is not used here.
                            if (!TextUtils.equals(accountId, p.loginInfo.accountId)) {
                                p.verifyService.logout(p.loginInfo.accountId, null);
                            }
                            p.view.getLoadingDialog().dismiss();
                            // The loading dialog is dismissed before finish so it does not outlive
                            // the closing window.
                            p.activity.finish();
                            p.loginManager.clearSession();
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        wrongNumberText.setOnClickListener(this);
    }

    /**
     * Unchecked cast: T is inferred from the assignment target, so a mismatched view type fails
     * with ClassCastException there.
     */
    private <T extends View> T findView(int id) {
        return (T)activity.findViewById(id);
    }

    /**
     * Created on first use and reused for later attempts; it is non-cancelable so back cannot hide
     * it while a request is pending.
     */
    final Dialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setCancelable(false);
        }
        return loadingDialog;
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.wrong_number_text) {
            activity.finish();
        }
    }
}
