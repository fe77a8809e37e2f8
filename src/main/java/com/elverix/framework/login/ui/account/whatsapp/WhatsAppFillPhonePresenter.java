/*
 * Holds the state of the phone entry screen: the login parameters, the selected country, and the
 * router and listener fetched from the object registry at construction. On create it takes the
 * login parameters from the launching intent, then from saved state, then from a new default. It
 * then registers itself with the router and preselects the locale's country in the view. When the
 * router reports that login finished, the activity is closed, and destroy unregisters the
 * callback.
 */
package com.elverix.framework.login.ui.account.whatsapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elverix.framework.lifecycle.LifecycleComponent;
import com.elverix.framework.login.PhoneHelper;
import com.elverix.framework.login.flow.LoginParams;
import com.elverix.framework.login.flow.LoginRouter;
import com.elverix.framework.login.ui.country.model.CountryInfo;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.framework.registry.auth.LoginListener;

public final class WhatsAppFillPhonePresenter extends LifecycleComponent implements LoginRouter.LoginCallback {
    Activity activity;
    WhatsAppPhoneInputView inputView;

    /**
     * Both are looked up once in the constructor. The input view reads them directly when it opens
     * the country picker or requests a code.
     */
    LoginRouter loginContract;
    LoginListener smsVerifier;

    /**
     * Null until onCreateContent runs. It is later replaced by the activity's result handler and
     * read by the view's click checks.
     */
    CountryInfo selectedCountry;
    LoginParams loginContext;

    public WhatsAppFillPhonePresenter(Activity activity, WhatsAppPhoneInputView inputView) {
        this.activity = activity;
        this.inputView = inputView;
        smsVerifier = ObjectRegistry.Holder.get().get(LoginListener.class);
        loginContract = ObjectRegistry.Holder.get().get(LoginRouter.class);
    }

    @Override
    public final void onCreateContent(Bundle savedInstanceState) {
        Intent intent = activity.getIntent();
        // The intent extra wins over saved state. A recreated activity whose intent still carries
        // the parameters therefore starts again from the intent's copy, not from the saved one.
        if (intent != null && intent.getSerializableExtra("INTENT_CONTEXT") != null) {
            loginContext = (LoginParams) intent.getSerializableExtra("INTENT_CONTEXT");

        } else if (savedInstanceState != null) {
            loginContext = (LoginParams) savedInstanceState.getSerializable("INTENT_CONTEXT");

        } else {
            loginContext = new LoginParams();
            // Fallback used when neither the intent nor saved state provides parameters.
            loginContext.showUi = false;
        }

        // Registered here and removed in onDestroyContent.
        loginContract.addCallback(this);

        // Preselects the country for the device locale; an unknown one gives the first country.
        selectedCountry = PhoneHelper.getInstance().getCountry(PhoneHelper.getLocaleCountry());
        inputView.setCountry(selectedCountry);

    }

    @Override
    public final void onStartContent() {
    }

    @Override
    public final void onStopContent() {

    }

    @Override
    public final void onDestroyContent() {
        loginContract.removeCallback(this);
    }

    @Override
    public final void onLoginFinished() {
        // Closes this screen when the router reports that login finished.
        activity.finish();
    }



}
