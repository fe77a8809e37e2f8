/*
 * Drives the WhatsApp code screen. onCreateContent loads the login params and finishes the
 * activity when they or the phone parts are missing. Otherwise it may register an SMS receiver
 * that writes the code into the view's input, subscribes to the login router and fills the phone
 * labels. onDestroyContent undoes these registrations, and onLoginFinished closes the activity.
 */
package com.elverix.framework.login.ui.vrcode.whatsapp;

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

import com.elverix.framework.R;
import com.elverix.framework.lifecycle.LifecycleComponent;
import com.elverix.framework.login.PhoneHelper;
import com.elverix.framework.login.flow.LoginParams;
import com.elverix.framework.login.flow.LoginRouter;
import com.elverix.framework.login.ui.vrcode.authcode.AuthCodeManager;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.framework.registry.auth.LoginListener;

public final class WhatsappVerifyPresenter extends LifecycleComponent implements LoginRouter.LoginCallback {
    WhatsappVerifyPhoneView view;
    LoginParams loginInfo;
    Activity activity;
    LoginListener verifyService;
    LoginRouter loginManager;

    private BroadcastReceiver smsReceiver;

    public WhatsappVerifyPresenter(Activity activity, WhatsappVerifyPhoneView view) {
        this.activity = activity;
        this.view = view;
        // Both services are fetched from the object registry at construction, so they are ready
        // before onCreateContent and before any code is typed.
        this.verifyService = ObjectRegistry.Holder.get().get(LoginListener.class);
        this.loginManager = ObjectRegistry.Holder.get().get(LoginRouter.class);
    }

    @Override
    public final void onCreateContent(Bundle savedInstanceState) {
        // The saved bundle is read only when getIntent returns null; an intent without the extra
        // leaves loginInfo null and the screen finishes.
        if (activity.getIntent() != null) {
            this.loginInfo = (LoginParams) activity.getIntent().getSerializableExtra("INTENT_CONTEXT");
        } else if(savedInstanceState != null) {
            this.loginInfo = (LoginParams) savedInstanceState.getSerializable("INTENT_CONTEXT");
        }

        // 如果从 Activity 里面没有拿到相关信息，则直接退出页面.
        if (loginInfo == null) {
            activity.finish();
            return;
        }

        // Both phone parts are required because they build the login id and labels; returning here
        // means no receiver or router callback has been registered yet.
        if (TextUtils.isEmpty(loginInfo.phoneNumber)|| TextUtils.isEmpty(loginInfo.countryCode)) {
            activity.finish();
            return;
        }

        // 自动填充手机验证码.
        if (loginInfo != null && loginInfo.autoFillPhone && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Auto-fill needs the autoFillPhone flag and API 19 or later, where
            // Telephony.Sms.Intents.getMessagesFromIntent exists.
            smsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        return;
                    }

                    String action = intent.getAction();
                    if (!TextUtils.equals(action, "ACTION_SMS_BROAST")) {
                        return;
                    }

                    // Parts are handled in order and each non-empty one overwrites the input, so
                    // the last part wins.
                    SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                    for (SmsMessage msg : msgs) {
                        String sms = msg.getDisplayMessageBody();
                        boolean validSms = loginInfo != null && !TextUtils.isEmpty(sms);

                        if (validSms) {
                            // Setting the text fires the view's TextWatcher, which logs in only
                            // when the extracted code is exactly four characters long.
                            String code = PhoneHelper.getInstance().extractLastDigits(sms, loginInfo.codeLength);
                            if (view.codeInput != null) {
                                view.codeInput.setText(code);
                            }
                        }
                    }
                }
            };

            // Register sms receiver.
            IntentFilter filter = new IntentFilter("ACTION_SMS_BROAST");
            // From API 33 the receiver is registered not exported, so other apps' broadcasts
            // cannot reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(smsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(smsReceiver, filter);
            }
        }

        // Register call back.
        loginManager.addCallback(this);

        // Set some data on view.
        String countryCode = loginInfo.countryCode;
        String phoneNumber = loginInfo.phoneNumber;
        // Both format strings take the country code then the number as their two arguments.
        view.phoneTitle.setText(String.format(view.activity.getString(R.string.vm_login_verify_your_phone_number_format), countryCode, phoneNumber));
        view.formatText.setText(String.format(view.activity.getString(R.string.vm_login_whtasapp_phone_format), countryCode, phoneNumber));
    }

    /**
     * Clearing AuthCodeManager drops its static instance so a later getInstance builds a new one;
     * the receiver is unregistered only when one was registered, which skips screens that finished
     * early or ran without auto-fill.
     */
    @Override
    public final void onDestroyContent() {
        // 释放生成验证码配置.
        AuthCodeManager.getInstance().clear();

        // Unregister call back.
        loginManager.removeCallback(this);
        // 释放自动短信监听.
        if (smsReceiver != null) {
            activity.unregisterReceiver(smsReceiver);
        }
    }

    @Override
    public final void onStartContent() {
    }

    @Override
    public final void onStopContent() {
    }

    // Implements login callback.
    @Override
    public final void onLoginFinished() {
        activity.finish();
    }
}
