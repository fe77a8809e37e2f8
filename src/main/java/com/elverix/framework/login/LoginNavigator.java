/*
 * Moves the user between the login screens. Each navigation method builds an explicit Intent for
 * one screen, attaches the LoginParams under the "INTENT_CONTEXT" extra and starts it from the
 * given Activity. The steps that need a phone number throw a RuntimeException for missing input
 * before any screen opens. The country picker is started for a result. Registered LoginCallbacks
 * are kept in a list, and clearSession walks that list to notify each one.
 */
package com.elverix.framework.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.elverix.framework.login.flow.LoginParams;
import com.elverix.framework.login.flow.LoginRouter;
import com.elverix.framework.login.ui.account.FillPhoneActivity;
import com.elverix.framework.login.ui.country.SelectCountryActivity;
import com.elverix.framework.login.ui.password.PasswordLoginActivity;
import com.elverix.framework.login.ui.password.PasswordRegisterActivity;
import com.elverix.framework.login.ui.vrcode.VerifyPhoneCodeActivity;

import java.util.concurrent.CopyOnWriteArrayList;

public final class LoginNavigator implements LoginRouter {

    /**
     * A copy-on-write list lets callbacks add or remove themselves from inside onLoginFinished
     * without a ConcurrentModificationException, because iteration runs over a snapshot.
     */
    private CopyOnWriteArrayList<LoginCallback> listeners;

    public LoginNavigator() {
        listeners = new CopyOnWriteArrayList<>();
    }

    @Override
    public final void startLogin(final Activity activity, final LoginParams Params) {
        Intent intent = new Intent(activity, FillPhoneActivity.class);
        intent.putExtra("INTENT_CONTEXT", Params);
        activity.startActivity(intent);
    }

    @Override
    public final void selectCountry(final Activity activity, final int countryIndex) {
        Intent intent = new Intent(activity, SelectCountryActivity.class);
        intent.putExtra("INTENT_DEFAULT_COUNTRY_INDEX", countryIndex);
        // The picked country comes back to the caller's onActivityResult under request code 120,
        // so the caller must check for that exact number.
        activity.startActivityForResult(intent, 120);
    }

    @Override
    public final void verifyPhone(final Activity activity, final LoginParams context) {
        // TextUtils.isEmpty treats null and "" alike, so a missing or blank country code or phone
        // number stops the flow here, before any screen starts.
        if (context == null || TextUtils.isEmpty(context.countryCode) || TextUtils.isEmpty(context.phoneNumber)) {
            throw new RuntimeException("gotoLoginByVerifyCode areaCode and phoneNum can not be null");
        }
        Intent intent = new Intent(activity, VerifyPhoneCodeActivity.class);
        intent.putExtra("INTENT_CONTEXT", context);
        activity.startActivity(intent);
    }

    @Override
    public final void loginWithPassword(final Activity activity, final LoginParams context) {
        // Same precondition as verifyPhone: null params, or an empty country code or phone number,
        // throw before the screen opens.
        if (context == null || TextUtils.isEmpty(context.countryCode) || TextUtils.isEmpty(context.phoneNumber)) {
            throw new RuntimeException("gotoRegisterByPassword areaCode and phoneNum can not be null");
        }
        Intent intent = new Intent(activity, PasswordLoginActivity.class);
        intent.putExtra("INTENT_CONTEXT", context);
        activity.startActivity(intent);
    }

    @Override
    public final void registerWithPassword(final Activity activity, final LoginParams context) {
        // Same precondition again; registering needs both the country code and the phone number.
        if (context == null || TextUtils.isEmpty(context.countryCode) || TextUtils.isEmpty(context.phoneNumber)) {
            throw new RuntimeException("gotoRegisterByPassword areaCode and phoneNum can not be null");
        }
        Intent intent = new Intent(activity, PasswordRegisterActivity.class);
        intent.putExtra("INTENT_CONTEXT", context);
        activity.startActivity(intent);
    }

    @Override
    public final void showHelp(final Activity activity) {
        String url = PhoneHelper.getWhatsappUrl();
        Uri uri = Uri.parse(url);
        // ACTION_VIEW on a whatsapp: URI opens whichever installed app handles that scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The toast is posted through runOnUiThread, so it appears correctly even if showHelp
            // is called off the main thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    Toast.makeText(activity, "No Installation WhatsApp", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public final void resetPassword(final Activity activity, final LoginParams Params) {
        // Unlike the phone steps, this one needs only a non-empty accountId; the phone fields are
        // not checked.
        if (Params == null || TextUtils.isEmpty(Params.accountId)) {
            throw new RuntimeException("gotoBindPhone idenitfy can not be null");
        }
        // Reuses the same phone-entry screen as startLogin, with the extra login options switched
        // off.
        Intent intent = new Intent(activity, FillPhoneActivity.class);
        // These flags are written onto the caller's own LoginParams object, so the caller still
        // sees them as false after this returns.
        Params.showFacebook = false;
        Params.showGuest = false;
        Params.showWhatsApp = false;
        intent.putExtra("INTENT_CONTEXT", Params);
        activity.startActivity(intent);
    }

    @Override
    public final void addCallback(final LoginCallback callback) {
        listeners.add(callback);
    }

    @Override
    public final void removeCallback(final LoginCallback callback) {
        listeners.remove(callback);
    }

    @Override
    public final void clearSession() {
        // Callbacks removed during this loop are still notified on this pass, because the loop
        // runs over the snapshot taken when it began.
        for (LoginCallback listener : listeners) {
            listener.onLoginFinished();
        }
    }
}
