/*
 * Asks for the password of the phone account carried in the "INTENT_CONTEXT" LoginParams and signs
 * in with it through the LoginListener service looked up in ObjectRegistry. onCreate reads that
 * context, from the intent first and otherwise from saved state, finishes if the phone number or
 * country code is empty, and otherwise wires the views. A TextWatcher enables continue only for
 * input of 6 to 20 characters. On continue, a non-cancelable loading dialog stays up until a
 * callback arrives: onTokenReceived ends the screen and clears the LoginRouter session, while
 * onResult shows a help dialog, an inline wrong-password tip or a toast.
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
import com.elverix.framework.login.ui.LoginHelpDialog;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.framework.registry.auth.LoginListener;
import com.elverix.framework.registry.auth.LoginParam;
import com.elverix.framework.report.EventReporter;
import com.elverix.framework.report.UmengReportActivity;
import com.elverix.framework.utils.statusbar.StatusBarHelper;

public class PasswordLoginActivity extends UmengReportActivity implements View.OnClickListener {
    private EditText passwordInput;
    private ImageView cleanButton, eyeButton;
    private ImageView backButton, helpButton;
    /**
     * Phone number, country code and accountId of the account being signed in. It is written to
     * saved state under "INTENT_CONTEXT" so onCreate can read it back.
     */
    LoginParams loginContext;
    LoginRouter loginNavigator;
    LoginListener authService;
    View errorTipsLayout;
    TextView errorTipsText;
    Button continueButton;
    private LoadingDialog loadingDialog;
    /**
     * Tracks the eye toggle. False means the field uses PhoneHelper's password transformation.
     */
    private boolean passwordVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBarColor(this, -1, true, false);
        setContentView(R.layout.activity_password_login);
        if (getIntent() != null) {
            loginContext = (LoginParams) getIntent().getSerializableExtra("INTENT_CONTEXT");
        } else if (savedInstanceState != null) {
            loginContext = (LoginParams) savedInstanceState.getSerializable("INTENT_CONTEXT");
        }
        // Both parts are needed to build the account key on continue: country code 91 and number
        // 9876543210 give "91-9876543210".
        if (TextUtils.isEmpty(loginContext.phoneNumber) || TextUtils.isEmpty(loginContext.countryCode)) {
            finish();
        } else {
            // Both services are looked up by class in the shared registry. The click handler and
            // the login callbacks depend on them.
            authService = ObjectRegistry.Holder.get().get(LoginListener.class);
            loginNavigator = ObjectRegistry.Holder.get().get(LoginRouter.class);

            errorTipsLayout = findViewById(R.id.layout_error_tips);
            errorTipsText = (TextView) findViewById(R.id.tv_error_tips);

            passwordInput = findViewById(R.id.ev_password);
            cleanButton = findViewById(R.id.clean_btn);
            eyeButton = findViewById(R.id.eye_btn);
            continueButton = findViewById(R.id.btn_continue);
            backButton = findViewById(R.id.iv_back);
            helpButton = findViewById(R.id.help_btn);
            passwordInput.setTransformationMethod(PhoneHelper.getInstance().getPasswordTransformation());
            passwordInput.requestFocus();
            backButton.setOnClickListener(this);
            helpButton.setOnClickListener(this);
            continueButton.setOnClickListener(this);
            cleanButton.setOnClickListener(this);
            eyeButton.setOnClickListener(this);
            passwordInput.addTextChangedListener(new TextWatcher() {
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
                    // Disabling first means every early return below leaves the button off. For
                    // example, 5 characters keep it disabled, 6 enable it, and 21 disable it
                    // again.
                    continueButton.setEnabled(false);
                    // Passwords must be 6 to 20 characters long
                    int length = passwordInput.getText().length();
                    if (length < 6 || length > 20) {
                        return;
                    }
                    continueButton.setEnabled(true);
                }

            });
            // setFilters replaces any filters already on the field with this single one.
            passwordInput.setFilters(new InputFilter[]{PhoneHelper.getInstance().getPhoneInputFilter()});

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
            EventReporter.report("passwordlogin_error_wahelp_click");
            return;
        }
        if (viewId == R.id.clean_btn) {
            // Setting the text runs the TextWatcher, so clearing the field also disables continue.
            passwordInput.setText("");
            return;
        }
        if (viewId == R.id.eye_btn) {
            // Each press swaps between PhoneHelper's hide and password transformations and then
            // puts the cursor back at the end of the text.
            if (!passwordVisible) {
                passwordVisible = true;
                eyeButton.setSelected(true);
                passwordInput.setTransformationMethod(PhoneHelper.getInstance().getHideTransformation());
                passwordInput.setSelection(passwordInput.getText().length());
            } else {
                passwordVisible = false;
                eyeButton.setSelected(false);
                passwordInput.setTransformationMethod(PhoneHelper.getInstance().getPasswordTransformation());
                passwordInput.setSelection(passwordInput.getText().length());
            }
            return;
        }
        if (viewId == R.id.btn_continue) {
            // The button stays disabled until a callback re-enables it, so a second tap cannot
            // send another request while one is pending.
            continueButton.setEnabled(false);
            getLoadingDialog().show();
            // The account key joins the country code and phone number with a hyphen.
            LoginParam param = LoginParam.forPassword(
                    loginContext.countryCode + "-" + loginContext.phoneNumber,
                    passwordInput.getText().toString());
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
                            // Dismissing before finish matters, because dismissLoading does
                            // nothing once isFinishing() is true.
                            dismissLoading();
                            finish();
                            // The session is cleared only after this screen has started finishing.
                            loginNavigator.clearSession();
                        }

                        @Override
                        public void onResult(int status, boolean badPwd, boolean serverError, String errorMessage) {
                            continueButton.setEnabled(true);
                            dismissLoading();
                            if (serverError) {
                                new LoginHelpDialog(PasswordLoginActivity.this, 1).show();
                                return;
                            }
                            if (badPwd) {
                                String toastText = getString(R.string.vm_login_password_incorrect);
                                // Once shown, the tip stays visible, because this activity never
                                // hides it again.
                                errorTipsLayout.setVisibility(View.VISIBLE);
                                errorTipsText.setText(toastText);
                                return;
                            }
                            Toast.makeText(PasswordLoginActivity.this, R.string.vm_login_net_server_error, Toast.LENGTH_LONG).show();
                        }
                    });
            // Reported as soon as the request is sent, before any result arrives.
            EventReporter.report("passwordlogin_done_click");
            return;
        }
    }

    /**
     * Created on first use and reused afterwards. Making it non-cancelable stops back from
     * dismissing it while the request is pending.
     */
    private Dialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
        }
        return loadingDialog;
    }

    /**
     * The isFinishing check skips the dismiss once finish has begun.
     */
    public final void dismissLoading() {
        if (!isFinishing() && getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the entry event on each resume.
        EventReporter.report("passwordlogin_enter");
    }
}
