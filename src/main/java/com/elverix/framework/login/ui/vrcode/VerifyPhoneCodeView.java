/*
 * Builds the verification-code layout, binds its widgets and routes each click to the presenter's
 * services. Typing enables Continue only at exactly four characters. Send requests a new code,
 * Continue logs in with the typed code, and Guest or Facebook defer to the presenter. A 30-second
 * countdown on the Send button runs as a self-reposting Runnable on the button's handler, and when
 * it ends it can pop the presenter's exit dialog. The presenter field must be assigned before any
 * click or countdown end, since both dereference it.
 */
package com.elverix.framework.login.ui.vrcode;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elverix.framework.R;
import com.elverix.framework.login.ui.LoadingDialog;
import com.elverix.framework.login.ui.LoginHelpDialog;
import com.elverix.framework.registry.auth.LoginListener;
import com.elverix.framework.registry.auth.LoginParam;
import com.elverix.framework.report.EventReporter;

public final class VerifyPhoneCodeView implements View.OnClickListener {

    TextView phoneNumText;

    Button sendButton;

    Button continueButton;

    EditText codeInput;

    private ImageView helpButton;

    private ImageView backButton;

    private Activity activity;

    View errorTipsLayout;

    TextView errorTipsText;

    LinearLayout guestLoginButton;

    LinearLayout facebookLoginButton;

    RelativeLayout orLine;

    VerifyPhoneCodePresenter presenter;

    public VerifyPhoneCodeView(Activity activity) {
        this.activity = activity;
        // The layout must be set before any findView call, since findViewById searches the
        // activity's current content view.
        this.activity.setContentView(R.layout.activity_verify_phone_code);

        this.phoneNumText = findView(R.id.tv_phone_num);
        this.codeInput = findView(R.id.ev_code);
        this.sendButton = findView(R.id.btn_send);
        this.continueButton = findView(R.id.btn_continue);
        this.errorTipsLayout = findView(R.id.layout_error_tips);
        this.errorTipsText = findView(R.id.tv_error_tips);
        this.backButton = findView(R.id.iv_back);
        this.helpButton = findView(R.id.help_btn);
        guestLoginButton = findView(R.id.guest_login_btn);
        facebookLoginButton = findView(R.id.facebook_login_btn);
        orLine = findView(R.id.or_line);

        this.codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Continue is enabled only for exactly CODE_COUNT characters: "123" and "12345"
                // both leave it disabled, "1234" enables it. Any edit also hides an earlier
                // wrong-code tip.
                boolean enableContinueBtn = !TextUtils.isEmpty(codeInput.getText())
                        && codeInput.getText().length() == VerifyPhoneCodeView.this.CODE_COUNT;
                continueButton.setEnabled(enableContinueBtn);
                errorTipsLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.findView(R.id.iv_back).setOnClickListener(this);
        this.sendButton.setOnClickListener(this);
        this.continueButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.helpButton.setOnClickListener(this);

        this.errorTipsLayout.setVisibility(View.INVISIBLE);

        // Auto request focus to auto show keyboard
        this.codeInput.requestFocus();

        guestLoginButton.setOnClickListener(this);
        facebookLoginButton.setOnClickListener(this);
    }

    /**
     * The return type is inferred from the assignment target, so a layout id bound to the wrong
     * widget type fails with a ClassCastException at the assignment.
     */
    private <T extends View> T findView(int id) {
        return this.activity.findViewById(id);
    }

    private static final int CODE_COUNT = 4;

    /**
     * Sets the Send button's lockout; with one-second ticks the label runs from 30s down to 1s.
     */
    private static final long COUNT_DOWN_DURATION_MILLIS = 30000;

    /**
     * Milliseconds still to show; reset to zero when the countdown ends or the presenter is
     * destroyed.
     */
    long countdownMillis;

    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Worked trace: startCountdown sets 30000, so the first run shows "30s" and leaves
            // 29000; the run that shows "1s" leaves 0, and the next run, about 30 seconds after
            // the start, takes the else branch. The repost is queued before the text changes, so
            // the next tick is scheduled whenever the count is positive.
            if (countdownMillis > 0L) {
                sendButton.postDelayed(countdownTask, 1000);
                sendButton.setText((countdownMillis / 1000) + "s");
                countdownMillis -= 1000;
            } else {
                countdownMillis = 0L;
                sendButton.setEnabled(true);
                sendButton.setText(R.string.vm_login_phone_verify_send);
                VerifyPhoneCodePresenter p = presenter;
                // The exit dialog is offered only when the parameters allow at least one other way
                // in: guest, WhatsApp or Facebook.
                boolean shouldShowWindow = p.intentContext.showGuest || p.intentContext.showWhatsApp || p.intentContext.showFacebook;
                if (shouldShowWindow) {
                    p.getExitDialog().show();
                }
            }
        }
    };

    public final void startCountdown() {
        countdownMillis = COUNT_DOWN_DURATION_MILLIS;
        sendButton.setEnabled(false);
        // Posted rather than run directly, so the first tick shows on the next pass of the main
        // looper.
        sendButton.post(countdownTask);
    }

    private LoadingDialog loadingDialog;

    final Dialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            // Not cancelable, so back cannot dismiss it while a request is in flight; each
            // callback dismisses it.
            loadingDialog.setCancelable(false);
        }
        return loadingDialog;
    }

    public final void showNetworkError() {
        Toast.makeText(activity, R.string.vm_login_net_server_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            // back
            this.presenter.handleBackPress();
            return;
        }
        if (id == R.id.help_btn) {
            // help
            VerifyPhoneCodePresenter p = this.presenter;
            // Help is shown by the login router, using the presenter's activity.
            p.loginManager.showHelp(p.activity);
            EventReporter.report("phonelogin_whatsapp_help_click");
            return;
        }

        if (id == R.id.btn_send) {
            // send
            final VerifyPhoneCodePresenter p = this.presenter;
            p.view.getLoadingDialog().show();
            // Send disables Continue and relabels it with the done string; the label is checked
            // again when Continue is clicked to choose which event to report.
            p.view.continueButton.setEnabled(false);
            VerifyPhoneCodeView codeView = p.view;
            String doneText = p.activity.getString(R.string.vm_login_continue_done);
            codeView.continueButton.setText(doneText);
            String smsToken = "";
            // On Android O and later an app-specific SMS token is created whose PendingIntent
            // broadcasts the presenter's receiver action with its request key, so an incoming SMS
            // with that token reaches the auto-fill receiver; on older versions the token sent is
            // an empty string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent smsIntent = new Intent("ACTION_SMS_BROAST");
                smsIntent.setPackage(p.activity.getPackageName());
                smsIntent.putExtra(VerifyPhoneCodePresenter.EXTRA_SMS_REQUEST_KEY, p.smsRequestKey);
                PendingIntent broadcast = PendingIntent.getBroadcast(p.activity, 0, smsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                smsToken = SmsManager.getDefault().createAppSpecificSmsToken(broadcast);
            }
            // The number is sent as countryCode-phoneNumber, for example "91-98765".
            p.verifyApi.requestCode(p.intentContext.countryCode + "-" + p.intentContext.phoneNumber, smsToken,
                    new LoginListener.StateCallback() {
                        @Override
                        public void onStateAll(boolean fromServer, boolean showHelp, boolean canRetry, boolean limited) {
                            p.view.getLoadingDialog().dismiss();
                            // showHelp wins over the generic error: a help dialog replaces the
                            // network toast.
                            if (showHelp) {
                                new LoginHelpDialog(p.activity, 2).show();
                                return;
                            }
                            p.view.showNetworkError();
                        }

                        @Override
                        public void onState(boolean fromServer, boolean resent) {
                            p.view.getLoadingDialog().dismiss();
                            // A successful request restarts the 30-second lockout on Send.
                            p.view.startCountdown();
                        }
                    });
            EventReporter.report("vercode_resen_click");
            return;
        }
        if (id == R.id.btn_continue) {
            // continue
            final VerifyPhoneCodePresenter p = this.presenter;
            String verifyCode = this.codeInput.getText().toString();
            p.view.getLoadingDialog().show();
            p.verifyApi.login(LoginParam.forPhone(p.intentContext.countryCode + "-" + p.intentContext.phoneNumber, verifyCode),
                    new LoginListener.ResultCallback() {
                        @Override
                        public void onResult(int code, boolean isCodeError, boolean isShouldRetry, String errorTip) {
                            p.view.getLoadingDialog().dismiss();
                            // A wrong code is shown inline under the input and stays until the
                            // text changes; any other failure gets the network toast.
                            if (isCodeError) {
                                VerifyPhoneCodeView codeView = p.view;
                                String tip = p.activity.getString(R.string.vm_login_phone_verify_fail_tip);
                                codeView.errorTipsLayout.setVisibility(View.VISIBLE);
                                codeView.errorTipsText.setText(tip);
                                return;
                            }
                            p.view.showNetworkError();
                        }

                        @Override
                        public void onTokenReceived(String accountId, String openId) {
                            // Same rule as the presenter's shared listener: a mismatched account
                            // logs the original accountId out.
                            if (!TextUtils.equals(accountId, p.intentContext.accountId)) {
                                p.verifyApi.logout(p.intentContext.accountId, null);
                            }
                            p.view.getLoadingDialog().dismiss();
                            p.activity.finish();
                            p.loginManager.clearSession();
                        }
                    });
            // The event depends on the Continue label: its lowercased text is compared to "done",
            // and Send changes that label, so the result depends on whether a code was requested
            // on this screen.
            if (!this.continueButton.getText().toString().toLowerCase().equals("done")) {
                EventReporter.report("phonelogin_passwordbutton_click");
            } else {
                EventReporter.report("vercode_continue_click");
            }
            return;
        }
        if (id == R.id.guest_login_btn) {
            this.presenter.loginAsGuest();
            return;
        }
        if (id == R.id.facebook_login_btn) {
            this.presenter.loginWithFacebook();
            return;
        }
    }

    /**
     * Only the Facebook and guest buttons are toggled; Send and Continue keep their own state.
     */
    public final void disableLoginOptions() {
        facebookLoginButton.setEnabled(false);
        guestLoginButton.setEnabled(false);
    }

    public final void enableLoginOptions() {
        facebookLoginButton.setEnabled(true);
        guestLoginButton.setEnabled(true);
    }
}
