/*
 * Binds the phone login layout. It finds its widgets from the activity, limits and checks the
 * typed number against the selected country's length, and shows one shared loading dialog. The
 * continue button drives a small state machine kept in the presenter's loginStep. Step 0 requests
 * an SMS code and, from the server's answer, routes to verification, password login or password
 * registration, or switches the button to a password or help step. Guest and Facebook taps log in
 * through the presenter's LoginListener, WhatsApp opens its own screen with the current params,
 * and the presenter field must be set before any click arrives.
 */
package com.elverix.framework.login.ui.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.InputFilter;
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

import com.bumptech.glide.Glide;
import com.elverix.framework.R;
import com.elverix.framework.login.PhoneHelper;
import com.elverix.framework.login.flow.LoginParams;
import com.elverix.framework.login.ui.LoadingDialog;
import com.elverix.framework.login.ui.account.whatsapp.WhatsAppWelcomeActivity;
import com.elverix.framework.login.ui.country.model.CountryInfo;
import com.elverix.framework.registry.auth.LoginListener;
import com.elverix.framework.registry.auth.LoginParam;
import com.elverix.framework.report.EventReporter;

/**
 * 校验手机号码界面代码
 */
public final class PhoneLoginView implements View.OnClickListener {
    Activity activity;
    PhoneLoginPresenter presenter;

    private EditText phoneInput;
    private View errorTips;
    private TextView errorText;

    private ImageView countryIcon;
    private TextView countryCodeText;
    private LinearLayout countrySelectLayout;
    /**
     * Package-private so the presenter can show them according to the LoginParams flags.
     */
    LinearLayout guestButton, whatsappButton, facebookButton;
    private ImageView cleanButton, closeButton;
    private Button continueButton;

    RelativeLayout orLine;

    /**
     * Created on first use by getLoadingDialog and reused for every request.
     */
    private LoadingDialog loadingDialog;

    /**
     * 最大位数，根据选择的国家变动
     */
    private int phoneDigits = 10;

    // ============================================================================================

    public PhoneLoginView(Activity activity) {
        this.activity = activity;

        // Views are looked up from the activity, so its content view must already be set.
        closeButton = findView(R.id.close_btn);
        guestButton = findView(R.id.guest_login_btn);
        phoneInput = findView(R.id.etPhoneNum);
        errorTips = findView(R.id.layout_error_tips);
        errorText = findView(R.id.tv_error_tips);
        continueButton = findView(R.id.btn_continue);
        countryIcon = findView(R.id.ivCountryIcon);
        countryCodeText = findView(R.id.tvCountryNo);
        countrySelectLayout = findView(R.id.country_select_layout);
        cleanButton = findView(R.id.clean_btn);
        whatsappButton = findView(R.id.whatsapp_login_btn);
        facebookButton = findView(R.id.facebook_login_btn);
        orLine = findView(R.id.or_line);

        this.phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 根据情况判断是否展示错误提示及按钮状态
                if (s.length() < phoneDigits) {
                    // Any length below the limit shows the tip formatted with phoneDigits: with a
                    // 10-digit limit, 7 digits show it and 10 hide it, and clearing the field
                    // shows it too.
                    showError(String.format(activity.getString(R.string.vm_login_phone_number_limit_tip), phoneDigits));
                } else {
                    errorTips.setVisibility(View.INVISIBLE);
                }

                // 控制next按钮；输入的号码长度小于最大位数，不让点击
                final boolean enableNext = (!TextUtils.isEmpty(phoneInput.getText())) && phoneInput.getText().length() == phoneDigits;
                // Next is enabled only at exactly phoneDigits characters; the length filter keeps
                // input from going longer.
                continueButton.setEnabled(enableNext);
            }
        });

        // The input starts unfocused; the presenter decides when to request focus.
        this.phoneInput.clearFocus();

        continueButton.setOnClickListener(this);
        countrySelectLayout.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        guestButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    public void focusPhoneInput() {
        phoneInput.requestFocus();
    }

    // ============================================================================================

    @SuppressWarnings("unchecked")
    private <T extends View> T findView(int resId) {
        //noinspection ConstantConditions
        return (T) activity.findViewById(resId);
    }

    /**
     * The tip stays visible until the text reaches the length limit.
     */
    public void showError(String error) {
        errorTips.setVisibility(View.VISIBLE);
        errorText.setText(error);
    }

    public void setCountry(final CountryInfo country) {
        // Null is ignored, leaving the old flag, code and limit in place.
        if (country == null)
            return;

        Glide.with(activity.getApplication())
                .load(Integer.valueOf(country.iconResId))
                .into(countryIcon);

        // Concatenation turns the area code into text, and the continue handler later reads this
        // text back as the country code for the request.
        countryCodeText.setText("" + country.areaCode);

        // 设置最大位数
        this.phoneDigits = country.phoneLength;
        // Replacing the filters caps further typing at the new length; setFilters does not trim
        // text already entered, so a longer number stays until it is cleared.
        this.phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.phoneDigits)});
    }

    // ============================================================================================

    private Dialog getLoadingDialog() {
        if (loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(activity);
            // Not cancelable, so back cannot hide it while a request runs; hideLoading closes it.
            this.loadingDialog.setCancelable(false);
        }
        return loadingDialog;
    }

    public void hideLoading() {
        // Skips dismissing while the activity is finishing.
        if (!this.activity.isFinishing()) {
            if (getLoadingDialog().isShowing()) {
                getLoadingDialog().dismiss();
            }
        }
    }

    // ============================================================================================

    public void setContinueText(String text) {
        continueButton.setText(text);
    }

    /**
     * Setting empty text runs the watcher, so the length tip appears and Next is disabled.
     */
    public void clearPhone() {
        phoneInput.setText("");
    }

    public void setPhone(String phone) {
        phoneInput.setText(phone);
    }

    /**
     * Only the guest and Facebook buttons are toggled; continue and WhatsApp stay as they are.
     */
    public void enableButtons() {
        facebookButton.setEnabled(true);
        guestButton.setEnabled(true);
    }

    private void disableButtons() {
        facebookButton.setEnabled(false);
        guestButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // 选择国家
        if (v.getId() == R.id.country_select_layout) {

            // Passes the current country's index in PhoneHelper's list, or 0 when no country is
            // set; indexOf gives -1 for a country not in that list.
            presenter.loginRouter.selectCountry(presenter.activity,
                    presenter.country != null ? PhoneHelper.getInstance().getCountries().indexOf(presenter.country) : 0);

        }
        // 清空电话号码输入框内容
        else if (v.getId() == R.id.clean_btn) {

            clearPhone();

        }
        // 手机号码点下一步，先发短信再跳转验证页面
        else if (v.getId() == R.id.btn_continue) {

            final PhoneLoginPresenter presenter = this.presenter;
            final String countryCode = countryCodeText.getText().toString();
            final String phone = phoneInput.getText().toString();

            // With no country set, the tap only reports the click event.
            if (presenter.country != null) {
                if (presenter.loginStep == 0) {
                    presenter.view.getLoadingDialog().show();

                    String smsToken = "";
                    // On API 26 and above, an app-specific SMS token is created from a broadcast
                    // PendingIntent and sent with the request; below that the token stays empty.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        PendingIntent broadcast = PendingIntent.getBroadcast(presenter.activity, 0,
                                new Intent("ACTION_SMS_BROAST"), 0);
                        smsToken = SmsManager.getDefault().createAppSpecificSmsToken(broadcast);
                    }

                    // The number is sent as code text, a hyphen, then the digits: code "91" with
                    // 9876543210 gives "91-9876543210".
                    presenter.phoneVerifier.requestCode(countryCode + "-" + phone, smsToken,
                            new LoginListener.StateCallback() {
                                @Override
                                public void onStateAll(boolean sendFailed, boolean limitReached,
                                                      boolean canLoginWithPassword, boolean canRegisterWithPassword) {
                                    presenter.view.hideLoading();

                                    // 短信发送次数达到上限
                                    if (limitReached) {
                                        // Limit reached: step 1 if password login is allowed,
                                        // otherwise step 3 (help), with the button text changed to
                                        // match; the next tap acts on that step.
                                        presenter.view.showError(presenter.activity.getString(R.string.vm_login_phone_msg_limit_tip));
                                        if (canLoginWithPassword) {
                                            presenter.loginStep = 1;
                                            presenter.view.setContinueText(presenter.activity.getString(R.string.vm_login_continue_password));
                                            return;
                                        }
                                        presenter.loginStep = 3;
                                        presenter.view.setContinueText(presenter.activity.getString(R.string.vm_login_continue_help));
                                        return;
                                    }

                                    // 连续失败3次后切换到密码流程
                                    if (sendFailed) {
                                        // The counter is not reset on success, so it counts failed
                                        // sends overall. At the third one it resets to 0 and moves
                                        // to step 1 or 2 if allowed. Below three, with neither
                                        // allowed, or when no send failed, the server-error toast
                                        // shows.
                                        presenter.attemptCount++;
                                        if (presenter.attemptCount == 3) {
                                            presenter.attemptCount = 0;
                                            if (canLoginWithPassword) {
                                                presenter.loginStep = 1;
                                                presenter.view.setContinueText(presenter.activity.getString(R.string.vm_login_continue_password));
                                                return;
                                            }
                                            if (canRegisterWithPassword) {
                                                presenter.loginStep = 2;
                                                presenter.view.setContinueText(presenter.activity.getString(R.string.vm_login_continue_password));
                                                return;
                                            }
                                        }
                                    }

                                    Toast.makeText(presenter.view.activity, R.string.vm_login_net_server_error,
                                            Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onState(boolean registered, boolean needsVerification) {
                                    presenter.view.hideLoading();

                                    // A registered number goes to verification when the country
                                    // needs SMS, else to password login; an unregistered one goes
                                    // to verification or password registration, and only the
                                    // verify paths copy needsVerification and isRegistered.
                                    if (registered) {
                                        if (presenter.country.smsVerify) {
                                            // This edits the presenter's own LoginParams in place,
                                            // so later saved state holds these values.
                                            LoginParams params = presenter.loginParams;
                                            params.countryCode = countryCode;
                                            params.phoneNumber = phone;
                                            params.needsVerification = needsVerification;
                                            params.isRegistered = registered;
                                            presenter.loginRouter.verifyPhone(presenter.activity, params);
                                            return;
                                        }
                                        LoginParams params = presenter.loginParams;
                                        params.countryCode = countryCode;
                                        params.phoneNumber = phone;
                                        presenter.loginRouter.loginWithPassword(presenter.activity, params);
                                        return;
                                    }

                                    if (presenter.country.smsVerify) {
                                        LoginParams params = presenter.loginParams;
                                        params.countryCode = countryCode;
                                        params.phoneNumber = phone;
                                        params.needsVerification = needsVerification;
                                        params.isRegistered = registered;
                                        presenter.loginRouter.verifyPhone(presenter.activity, params);
                                        return;
                                    }
                                    LoginParams params = presenter.loginParams;
                                    params.countryCode = countryCode;
                                    params.phoneNumber = phone;
                                    presenter.loginRouter.registerWithPassword(presenter.activity, params);
                                }
                            });
                }

                // Steps 1 and 2 run at once and return to step 0 with the default text; step 3
                // opens help and stays at 3, so every later tap opens help again.
                if (presenter.loginStep == 1) {
                    presenter.view.setContinueText(presenter.activity.getString(R.string.vm_login_continue_next));
                    presenter.loginStep = 0;
                    LoginParams params = presenter.loginParams;
                    params.countryCode = countryCode;
                    params.phoneNumber = phone;
                    presenter.loginRouter.loginWithPassword(presenter.activity, params);
                } else if (presenter.loginStep == 2) {
                    presenter.view.setContinueText(presenter.activity.getString(R.string.vm_login_continue_next));
                    presenter.loginStep = 0;
                    LoginParams params = presenter.loginParams;
                    params.countryCode = countryCode;
                    params.phoneNumber = phone;
                    presenter.loginRouter.registerWithPassword(presenter.activity, params);
                } else if (presenter.loginStep == 3) {
                    presenter.loginRouter.showHelp(presenter.activity);
                }
            }

            // Reported for every continue tap, including when no country is set.
            EventReporter.report("phonelogin_nextbutton_click");

        }
        // 使用游客登录
        else if (v.getId() == R.id.guest_login_btn) {

            presenter.view.getLoadingDialog().show();
            presenter.view.disableButtons();
            // Guest login uses an empty LoginParam, and its result goes to the presenter's verify
            // callback.
            presenter.phoneVerifier.login(LoginParam.createEmpty(), presenter.createVerifyCallback());

        }
        // 使用WhatsApp登录
        else if (v.getId() == R.id.whatsapp_login_btn) {

            Intent intent = new Intent(presenter.activity, WhatsAppWelcomeActivity.class);
            // The WhatsApp screen gets the same params under INTENT_CONTEXT, and this screen stays
            // open.
            intent.putExtra("INTENT_CONTEXT", presenter.loginParams);
            presenter.activity.startActivity(intent);

        }
        // 使用Facebook登录
        else if (v.getId() == R.id.facebook_login_btn) {

            // 触发登录动作
            presenter.view.getLoadingDialog().show();
            presenter.view.disableButtons();
            // The session is kept on the presenter so the activity can hand it activity results
            // other than a country pick.
            presenter.facebookSession = LoginParam.forOpenId(presenter.activity, "", "");
            presenter.phoneVerifier.login(presenter.facebookSession, presenter.createVerifyCallback());

        }
        // 跳出登录界面
        else if (v.getId() == R.id.close_btn) {

            // 登录第一步时回到桌面
            if (TextUtils.isEmpty(presenter.loginParams.accountId)) {
                // The home screen is launched instead of finishing, so this activity stays in its
                // task.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                presenter.activity.startActivity(intent);
                return;
            }
            presenter.activity.finish();

        }
    }
}
