/*
 * Drives the verification-code screen. On create it reads LoginParams and closes the screen if
 * they, the phone number or the country code are missing. Otherwise it may listen for SMS
 * broadcasts to fill in the code, registers for login-router callbacks and starts the resend
 * countdown in the view. Guest and Facebook logins share one result listener, which closes the
 * screen once a token arrives. The view reads this object's package-visible fields (verifyApi,
 * loginManager, intentContext, smsRequestKey) directly. Destroy stops the countdown, clears
 * AuthCodeManager, drops the router callback and unregisters the receiver.
 */
package com.elverix.framework.login.ui.vrcode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.security.SecureRandom;

import com.elverix.framework.R;
import com.elverix.framework.lifecycle.LifecycleComponent;
import com.elverix.framework.login.PhoneHelper;
import com.elverix.framework.login.flow.LoginParams;
import com.elverix.framework.login.flow.LoginRouter;
import com.elverix.framework.login.ui.vrcode.authcode.AuthCodeManager;
import com.elverix.framework.login.ui.vrcode.dialog.BackPressDialog;
import com.elverix.framework.login.ui.vrcode.dialog.LoginTipDialog;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.framework.registry.auth.LoginListener;
import com.elverix.framework.registry.auth.LoginParam;

public final class VerifyPhoneCodePresenter extends LifecycleComponent implements LoginRouter.LoginCallback {

    private static final String TAG = "VerifyPhoneCodePresente";

    VerifyPhoneCodeView view;

    public LoginParams intentContext;

    public Activity activity;

    LoginListener verifyApi;

    LoginRouter loginManager;

    LoginParam facebookLoginRequest;


    public VerifyPhoneCodePresenter(Activity activity, VerifyPhoneCodeView view) {
        this.activity = activity;
        this.view = view;
        // Both services are fetched from the shared registry once, at construction; every later
        // login, logout, help and session call goes through these references.
        verifyApi = ObjectRegistry.Holder.get().get(LoginListener.class);
        loginManager = ObjectRegistry.Holder.get().get(LoginRouter.class);
    }

    @Override
    public final void onStartContent() {

    }

    @Override
    public final void onStopContent() {

    }

    @Override
    public final void onCreateContent(Bundle savedInstanceState) {
        // The launch intent takes priority: saved state is read only when getIntent returns null,
        // so a recreated activity normally reloads the extra from its intent.
        if ((this.activity.getIntent()!=null)){
            this.intentContext = (LoginParams) this.activity.getIntent().getSerializableExtra("INTENT_CONTEXT");
        } else if (savedInstanceState != null) {
            this.intentContext = (LoginParams) savedInstanceState.getSerializable("INTENT_CONTEXT");
        }

        // Finishing here returns before the receiver is created, so smsReceiver stays null for
        // this instance.
        if (this.intentContext == null) {
            this.activity.finish();
            return;
        }

        if (TextUtils.isEmpty(this.intentContext.phoneNumber)
                || TextUtils.isEmpty(this.intentContext.countryCode)) {
            this.activity.finish();
            return;
        }

        if (this.intentContext != null
                && this.intentContext.autoFillPhone) {
            // read sms to auto fill verify code
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                smsReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent == null) {
                            return;
                        }
                        if (!TextUtils.equals(SMS_RECEIVER_ACTION, intent.getAction())) {
                            return;
                        }
                        // The key is a per-instance random value that the view attaches to the
                        // broadcast it requests when sending a code, so broadcasts carrying
                        // another key are ignored.
                        if (!TextUtils.equals(smsRequestKey, intent.getStringExtra(EXTRA_SMS_REQUEST_KEY))) {
                            return;
                        }
                        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                        for (SmsMessage message : messages) {
                            String msg = message.getDisplayMessageBody();
                            // the body holds the verification code, so only its length is logged
                            Log.d(TAG, "message length=" + (msg == null ? 0 : msg.length()));
                            boolean isVerifyMessage = false;
                            LoginParams params = intentContext;
                            if (params != null && !TextUtils.isEmpty(msg)) {
                                isVerifyMessage = true;
                            }
                            if (isVerifyMessage) {
                                // PhoneHelper picks the code out of the body using codeLength from
                                // the login parameters; writing it into the input runs the view's
                                // text watcher, which enables Continue only when the text is
                                // exactly four characters long.
                                int limit = intentContext.codeLength;
                                String verifyCode = PhoneHelper.getInstance().extractLastDigits(msg, limit);
                                if (view.codeInput != null) {
                                    view.codeInput.setText(verifyCode);
                                }
                            }
                        }
                    }
                };
                // Registered only when autoFillPhone is set on KitKat or later; otherwise
                // smsReceiver stays null, which is what destroy checks before unregistering.
                activity.registerReceiver(smsReceiver, new IntentFilter(SMS_RECEIVER_ACTION));
            }
        }

        // add callback
        loginManager.addCallback(this);

        // show phone num
        String formattedPhone = "+" + intentContext.countryCode + " " + intentContext.phoneNumber;
        // For countryCode 91 and phoneNumber 98765 this shows "+91 98765"; requests to the server
        // use the "91-98765" form instead.
        view.phoneNumText.setText(formattedPhone);

        // start tick
        this.view.startCountdown();

        if (this.intentContext.showFacebook) {
            this.view.facebookLoginButton.setVisibility(View.VISIBLE);
        }

        if (this.intentContext.showGuest) {
            this.view.guestLoginButton.setVisibility(View.VISIBLE);
        }

        if (this.intentContext.showFacebook
                || this.intentContext.showGuest) {
            this.view.orLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onDestroyContent() {
        // clear
        VerifyPhoneCodeView codeView = this.view;
        // Removing the pending tick stops the countdown runnable from reposting itself after the
        // screen is gone.
        codeView.sendButton.removeCallbacks(codeView.countdownTask);
        codeView.countdownMillis = 0L;
        codeView.sendButton.setEnabled(true);
        codeView.sendButton.setText(R.string.vm_login_phone_verify_send);

        AuthCodeManager.getInstance().clear();

        loginManager.removeCallback(this);

        if (smsReceiver != null) {
            activity.unregisterReceiver(smsReceiver);
        }
    }

    private LoginTipDialog exitDialog;
    /**
     * Created lazily and reused, so the countdown's end and the back-press check see the same
     * dialog instance.
     */
    final LoginTipDialog getExitDialog() {
        if (exitDialog == null) {
            exitDialog = new LoginTipDialog(activity, intentContext, this);
        }
        return exitDialog;
    }

    @Override
    public final void onLoginFinished() {
        // Router callback, added in create and removed in destroy; it closes this screen when the
        // login flow finishes elsewhere.
        activity.finish();
    }

    /**
     * Returns false while the exit dialog is showing, so the activity falls through to default
     * back handling; otherwise it shows a new BackPressDialog and reports the press as handled.
     * The view's back icon ignores the return value.
     */
    public final boolean handleBackPress() {
        boolean shouldShowWindow = false;
        if (getExitDialog().isShowing()) {
            shouldShowWindow = false;
            return shouldShowWindow;
        }
        BackPressDialog backPressDialog = new BackPressDialog(activity);
        backPressDialog.show();
        return true;

    }

    private BroadcastReceiver smsReceiver;
    private static final String SMS_RECEIVER_ACTION = "ACTION_SMS_BROAST";

    static final String EXTRA_SMS_REQUEST_KEY = "sms_request_key";

    final String smsRequestKey = createRequestKey();

    private static String createRequestKey() {
        SecureRandom random = new SecureRandom();
        // Two random longs in hex, each without zero padding, so the key is 2 to 32 characters
        // long; a long of 255 contributes "ff".
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private LoginListener.ResultCallback createVerifyListener() {
        return new LoginListener.ResultCallback() {
            @Override
            public void onTokenReceived(String accountId, String openId) {
                // Re-enables the guest and Facebook buttons that were disabled when the login
                // started, before the screen is finished.
                view.getLoadingDialog().dismiss();
                view.enableLoginOptions();
                // If the token belongs to a different account, the account the screen was
                // opened with is logged out.
                if (!TextUtils.equals(accountId, intentContext.accountId)) {
                    verifyApi.logout(intentContext.accountId, null);
                }
                view.getLoadingDialog().dismiss();

                activity.finish();

                // finish only requests closing, so this clear still runs within the same callback,
                // before the activity is destroyed.
                loginManager.clearSession();
            }

            @Override
            public void onResult(int code, boolean isSuccess, boolean isShouldRetry, String errorTip) {
                // Any failure from either guest or Facebook login ends here and shows the same
                // toast string, whatever the code or errorTip.
                view.getLoadingDialog().dismiss();

                view.enableLoginOptions();
                Toast.makeText(
                        activity,
                        R.string.vm_login_phone_guest_fail_tip,
                        Toast.LENGTH_SHORT
                ).show();
            }
        };
    }

    public final void loginAsGuest() {
        view.getLoadingDialog().show();
        // Disabling both buttons keeps a second guest or Facebook login from starting while this
        // one is pending.
        view.disableLoginOptions();

        verifyApi.login(LoginParam.createEmpty(), createVerifyListener());
    }

    public final void loginWithFacebook() {
        view.getLoadingDialog().show();
        view.disableLoginOptions();

        // Kept in a field so the activity can forward onActivityResult to this request.
        facebookLoginRequest = LoginParam.forOpenId(activity, "", "");
        verifyApi.login(facebookLoginRequest, createVerifyListener());
    }
}
