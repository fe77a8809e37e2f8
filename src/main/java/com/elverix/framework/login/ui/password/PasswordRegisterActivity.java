/*
 * Has the user type a new password twice for the phone account in "INTENT_CONTEXT", then submits
 * it through LoginListener.login as a password login. The context handling, service lookup and
 * loading dialog work as in PasswordLoginActivity. One TextWatcher shared by both fields turns
 * continue on only when the first field holds 6 to 20 characters and both fields match, and it
 * shows an "inconsistent" tip on a mismatch. A success callback logs out a differing earlier
 * account, finishes and clears the LoginRouter session, while every onResult callback shows the
 * generic server-error toast.
 */
package com.elverix.framework.login.ui.password;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elverix.framework.R;
import com.elverix.framework.login.PhoneHelper;
import com.elverix.framework.login.flow.LoginParams;
import com.elverix.framework.login.flow.LoginRouter;
import com.elverix.framework.login.ui.LoadingDialog;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.framework.registry.auth.LoginListener;
import com.elverix.framework.registry.auth.LoginParam;
import com.elverix.framework.report.EventReporter;
import com.elverix.framework.report.UmengReportActivity;
import com.elverix.framework.utils.statusbar.StatusBarHelper;

public class PasswordRegisterActivity extends UmengReportActivity implements View.OnClickListener {
    private EditText passwordInput, rePasswordInput;
    private ImageView cleanButton, eyeButton, cleanReButton;
    private ImageView backButton, helpButton;
    /**
     * Phone number, country code and accountId for the account. It is saved and restored under
     * "INTENT_CONTEXT".
     */
    LoginParams loginContext;
    LoginRouter loginNavigator;
    View errorTipsLayout;
    TextView errorTipsText;
    LoginListener authService;
    Button continueButton;
    private LoadingDialog loadingDialog;
    /**
     * One flag controls the masking of both fields together.
     */
    private boolean passwordVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBarColor(this, -1, true, false);
        setContentView(R.layout.activity_password_register);
        if (getIntent() != null) {
            loginContext = (LoginParams) getIntent().getSerializableExtra("INTENT_CONTEXT");
        } else if (savedInstanceState != null) {
            // Reached only when getIntent() returns null. Otherwise the intent extra is used.
            loginContext = (LoginParams) savedInstanceState.getSerializable("INTENT_CONTEXT");
        }
        // Without both parts, the "countryCode-phoneNumber" key sent on continue cannot be built.
        if (TextUtils.isEmpty(loginContext.phoneNumber) || TextUtils.isEmpty(loginContext.countryCode)) {
            finish();
        } else {
            authService = ObjectRegistry.Holder.get().get(LoginListener.class);
            loginNavigator = ObjectRegistry.Holder.get().get(LoginRouter.class);

            errorTipsLayout = findViewById(R.id.layout_error_tips);
            errorTipsText = (TextView) findViewById(R.id.tv_error_tips);

            passwordInput = findViewById(R.id.ev_password);
            rePasswordInput = findViewById(R.id.ev_re_password);
            cleanButton = findViewById(R.id.clean_btn);
            eyeButton = findViewById(R.id.eye_btn);
            cleanReButton = findViewById(R.id.clean_re_btn);
            continueButton = findViewById(R.id.btn_continue);
            backButton = findViewById(R.id.iv_back);
            helpButton = findViewById(R.id.help_btn);
            passwordInput.setTransformationMethod(PhoneHelper.getInstance().getPasswordTransformation());
            rePasswordInput.setTransformationMethod(PhoneHelper.getInstance().getPasswordTransformation());
            backButton.setOnClickListener(this);
            helpButton.setOnClickListener(this);
            continueButton.setOnClickListener(this);
            cleanButton.setOnClickListener(this);
            eyeButton.setOnClickListener(this);
            cleanReButton.setOnClickListener(this);
            // A single watcher instance is attached to both fields, so an edit in either field
            // re-runs the whole check against the other.
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Starting disabled means only the matching branch at the end turns the button
                    // back on.
                    continueButton.setEnabled(false);
                    // The tip is hidden only when both fields are empty. If just one field is
                    // empty, the check continues.
                    if (passwordInput.getText().length() == 0 && rePasswordInput.getText().length() == 0) {
                        errorTipsLayout.setVisibility(View.INVISIBLE);
                        return;
                    }
                    // Passwords must be 6 to 20 characters long
                    int length = passwordInput.getText().length();
                    // Only the first field's length is tested, and on this return the tip keeps
                    // whatever visibility it already had.
                    if (length < 6 || length > 20) {
                        return;
                    }
                    // The fields are compared by content. For example, 8 characters in the first
                    // field and 5 in the second reach this check, fail it and show the tip, while
                    // "abc123" in both hides the tip and enables continue.
                    if (!TextUtils.equals(passwordInput.getText().toString(), rePasswordInput.getText().toString())) {
                        String toastText = getString(R.string.vm_login_password_inconsistent);
                        errorTipsLayout.setVisibility(View.VISIBLE);
                        errorTipsText.setText(toastText);
                        return;
                    } else {
                        errorTipsLayout.setVisibility(View.INVISIBLE);
                        continueButton.setEnabled(true);
                    }
                }
            };
            passwordInput.addTextChangedListener(textWatcher);
            rePasswordInput.addTextChangedListener(textWatcher);
            // Each field gets its own one-element filter array, which replaces any filters already
            // on it.
            passwordInput.setFilters(new InputFilter[]{PhoneHelper.getInstance().getPhoneInputFilter()});
            rePasswordInput.setFilters(new InputFilter[]{PhoneHelper.getInstance().getPhoneInputFilter()});

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("INTENT_CONTEXT", loginContext);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(final View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_back) {
            finish();
            return;
        }
        if (viewId == R.id.help_btn) {
            loginNavigator.showHelp(this);
            EventReporter.report("passwordregister_whatsapp_click");
            return;
        }
        if (viewId == R.id.clean_btn) {
            // Clearing the text runs the shared watcher, which disables continue.
            passwordInput.setText("");
            return;
        }
        if (viewId == R.id.eye_btn) {
            // Both fields switch transformation together, and each cursor is put back at the end
            // of its own text.
            if (!passwordVisible) {
                passwordVisible = true;
                eyeButton.setSelected(true);
                passwordInput.setTransformationMethod(PhoneHelper.getInstance().getHideTransformation());
                passwordInput.setSelection(passwordInput.getText().length());
                rePasswordInput.setTransformationMethod(PhoneHelper.getInstance().getHideTransformation());
                rePasswordInput.setSelection(rePasswordInput.getText().length());
            } else {
                passwordVisible = false;
                eyeButton.setSelected(false);
                passwordInput.setTransformationMethod(PhoneHelper.getInstance().getPasswordTransformation());
                passwordInput.setSelection(passwordInput.getText().length());
                rePasswordInput.setTransformationMethod(PhoneHelper.getInstance().getPasswordTransformation());
                rePasswordInput.setSelection(rePasswordInput.getText().length());
            }
            return;
        }
        if (viewId == R.id.clean_re_btn) {
            // Clears only the confirmation field. The watcher then re-evaluates the pair.
            rePasswordInput.setText("");
            return;
        }
        if (viewId == R.id.btn_continue) {
            // Stays disabled until a callback re-enables it, so a pending request cannot be sent
            // twice.
            continueButton.setEnabled(false);
            getLoadingDialog().show();
            // Sends the confirmation field's text. The button is enabled only while the two fields
            // match, so this equals the first field.
            LoginParam param = LoginParam.forPassword(
                    loginContext.countryCode + "-" + loginContext.phoneNumber,
                    rePasswordInput.getText().toString());
            authService.login(param,
                    new LoginListener.ResultCallback() {
                        @Override
                        public void onTokenReceived(String smsPhone, String token) {
                            // When the returned phone differs from loginContext.accountId, that
                            // earlier account is logged out.
                            if (!TextUtils.equals(smsPhone, loginContext.accountId)) {
                                authService.logout(
                                        loginContext.accountId, null);
                            }
                            continueButton.setEnabled(true);
                            // Dismissed before finish, because dismissLoading does nothing once
                            // the activity is finishing.
                            dismissLoading();
                            finish();
                            // The session is cleared after finish has been requested.
                            loginNavigator.clearSession();
                        }

                        @Override
                        public void onResult(int status, boolean badPwd, boolean serverError, String errorMessage) {
                            continueButton.setEnabled(true);
                            dismissLoading();
                            Toast.makeText(PasswordRegisterActivity.this, R.string.vm_login_net_server_error, Toast.LENGTH_LONG).show();
                        }
                    });
            // Reported right after the request is sent, before its outcome is known.
            EventReporter.report("passwordregister_done_click");
            return;
        }
    }

    /**
     * Created once and reused. It is non-cancelable, so back cannot dismiss it while the request
     * is pending.
     */
    private Dialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
        }
        return loadingDialog;
    }

    /**
     * Does nothing once finishing has started or when the dialog is not showing.
     */
    public final void dismissLoading() {
        if (!isFinishing() && getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the entry event on every resume.
        EventReporter.report("passwordregister_enter");
    }
}
