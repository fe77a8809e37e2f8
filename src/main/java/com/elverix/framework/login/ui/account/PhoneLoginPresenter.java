/*
 * Holds the state of the phone login screen and reacts to its lifecycle. When its content is
 * created it registers with the LoginRouter and picks a default country from the device locale. It
 * takes LoginParams from the launch intent, else saved state, else defaults, and then focuses the
 * input, shows a phone-permission dialog, or prefills the device number. PhoneLoginView reads and
 * writes its package-private fields (country, loginStep, attemptCount, loginParams,
 * facebookSession) directly. Both a received token and the router's finish callback close the
 * activity.
 */
package com.elverix.framework.login.ui.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.elverix.framework.R;
import com.elverix.framework.lifecycle.LifecycleComponent;
import com.elverix.framework.login.PhoneHelper;
import com.elverix.framework.login.flow.LoginParams;
import com.elverix.framework.login.flow.LoginRouter;
import com.elverix.framework.login.ui.account.permission.PhonePermissionDialog;
import com.elverix.framework.login.ui.country.model.CountryInfo;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.framework.registry.auth.LoginListener;
import com.elverix.framework.registry.auth.LoginParam;

import java.util.Locale;

public final class PhoneLoginPresenter extends LifecycleComponent implements LoginRouter.LoginCallback {
    Activity activity;
    PhoneLoginView view;
    LoginListener phoneVerifier;
    LoginRouter loginRouter;

    /**
     * Action for the next continue tap: 0 requests a code, 1 password login, 2 password
     * registration, 3 help; the view sets and resets it.
     */
    int loginStep = 0;
    /**
     * Failed code sends counted by the view; it returns to 0 when it reaches 3.
     */
    int attemptCount = 0;

    LoginParams loginParams;
    CountryInfo country;

    private PhonePermissionDialog loadingDialog;
    LoginParam facebookSession;

    public PhoneLoginPresenter(Activity activity, PhoneLoginView view) {
        this.activity = activity;
        this.view = view;

        this.phoneVerifier = ObjectRegistry.Holder.get().get(LoginListener.class);
        this.loginRouter = ObjectRegistry.Holder.get().get(LoginRouter.class);
    }

    @Override
    public final void onCreateContent(Bundle savedInstanceState) {
        loginRouter.addCallback(this);

        // 设置默认国别码
        this.country = PhoneHelper.getInstance().getCountry(Locale.getDefault().getCountry());
        this.view.setCountry(country);

        // 接收原始输入参数
        Intent intent = activity.getIntent();
        if (intent != null && null != intent.getSerializableExtra("INTENT_CONTEXT")) {
            // 使用入口传入登录参数
            loginParams = (LoginParams) intent.getSerializableExtra("INTENT_CONTEXT");
        } else if (savedInstanceState != null) {
            // 使用系统恢复的登录参数
            loginParams = (LoginParams) savedInstanceState.getSerializable("INTENT_CONTEXT");
        } else {
            // 使用默认参数
            LoginParams params = new LoginParams();
            // Defaults turn showUi off, so the device number is never read and the input is only
            // focused.
            params.showUi = false;
            loginParams = params;
        }


        // #1 不读取手机号，直接聚焦输入框
        if (!loginParams.showUi) {
            view.focusPhoneInput();
        }
        // #2读取电话权限
        else if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
            if (null == loadingDialog) {
                loadingDialog = new PhonePermissionDialog(activity, loginParams, this);
            }

            loadingDialog.show();
        } else {
            view.focusPhoneInput();
            restoreCachedLogin();
        }

        if (loginParams.showFacebook) {
            view.facebookButton.setVisibility(View.VISIBLE);
        }
        if (loginParams.showWhatsApp) {
            view.whatsappButton.setVisibility(View.VISIBLE);
        }
        if (loginParams.showGuest) {
            view.guestButton.setVisibility(View.VISIBLE);
        }
        // The divider shows when at least one of the three alternative login buttons is shown.
        if (loginParams.showFacebook || loginParams.showWhatsApp || loginParams.showGuest) {
            view.orLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onStartContent() {
    }

    @Override
    public final void onStopContent() {
    }

    @Override
    public final void onDestroyContent() {
        // Pairs with addCallback in onCreateContent.
        loginRouter.removeCallback(this);
    }

    @Override
    public final void onLoginFinished() {
        activity.finish();
    }

    void restoreCachedLogin() {
        // The showUi check is repeated here because the permission-result path in the activity
        // calls this method directly.
        if (!loginParams.showUi) {
            return;
        }

        PhoneHelper.PhoneInfo phone = PhoneHelper.getInstance().parsePhone(activity);
        // Only a non-empty, all-digit number is used: "5551234" fills the input and takes the
        // country parsed with it, while "+1 555" or an empty value leaves the view untouched.
        if (!TextUtils.isEmpty(phone.phone) && isAllDigits(phone.phone)) {
            if (phone.country != country) {
                country = phone.country;
            }
        } else {
            return;
        }

        // The country goes first so its length filter is in place before the number is set.
        this.view.setCountry(country);
        this.view.setPhone(phone.phone);
    }

    /**
     * 校验输入是否全为数字
     */
    private static boolean isAllDigits(String input) {
        // Null yields false and an empty string yields true; Character.isDigit also accepts
        // non-ASCII digits.
        if (input == null)
            return false;

        for (int idx = 0; idx < input.length(); idx++) {
            char character = input.charAt(idx);

            if (!Character.isDigit(character))
                return false;
        }

        return true;
    }

    /**
     * Result handler shared by guest and Facebook login; on both success and failure it hides the
     * loading dialog and re-enables the buttons.
     */
    LoginListener.ResultCallback createVerifyCallback() {
        return new LoginListener.ResultCallback() {
            @Override
            public void onTokenReceived(String accountId, String token) {
                view.hideLoading();
                view.enableButtons();

                // 当返回ID与当前ID不符时
                if (!TextUtils.equals(accountId, loginParams.accountId)) {
                    phoneVerifier.logout(loginParams.accountId, null);
                }

                // 登录成功
                view.hideLoading();
                activity.finish();

                loginRouter.clearSession();
            }

            @Override
            public void onResult(int resultCode, boolean allowRegister, boolean allowPassword, String errorMessage) {
                // 登录失败
                view.hideLoading();
                view.enableButtons();

                Toast.makeText(activity, R.string.vm_login_phone_guest_fail_tip,
                        Toast.LENGTH_SHORT).show();
            }
        };
    }
}
