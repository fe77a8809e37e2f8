/*
 * Binds the phone entry screen's widgets and handles its two clicks: opening the country picker
 * and submitting the number. A submit is checked against the selected country and then shows a
 * blocking loading dialog. It asks the login listener to send a code to the country code joined
 * with the number. On a normal answer it stores the number in the shared login parameters and
 * opens the verification screen; the other answer shows a server error toast.
 */
package com.elverix.framework.login.ui.account.whatsapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elverix.framework.R;
import com.elverix.framework.login.PhoneHelper;
import com.elverix.framework.login.flow.LoginParams;
import com.elverix.framework.login.ui.LoadingDialog;
import com.elverix.framework.login.ui.country.model.CountryInfo;
import com.elverix.framework.login.ui.vrcode.whatsapp.WhatsappVerifyPhoneCodeActivity;
import com.elverix.framework.registry.auth.LoginListener;
import com.elverix.framework.report.EventReporter;

public final class WhatsAppPhoneInputView implements View.OnClickListener {
    /**
     * Assigned by the activity after construction, not passed to the constructor.
     */
    WhatsAppFillPhonePresenter presenter;

    Activity activity;

    private EditText countryCodeInput;
    private EditText phoneNumberInput;
    private Button continueButton;
    private LinearLayout countrySelectLayout;


    /**
     * Replaced by the selected country's phoneLength in setCountry.
     */
    private int phoneNumberLength = 10;
    private int maxCountryCodeLength = 3;

    private TextView countryNameView;



    private LoadingDialog loadingDialog;

    /**
     * Looks the views up in the activity's content, so setContentView must run first. Otherwise
     * the lookups return null and the listener calls below throw.
     */
    public WhatsAppPhoneInputView(Activity activity) {
        this.activity = activity;

        // views
        countryCodeInput = findView(R.id.etCountryNum);
        phoneNumberInput = findView(R.id.etPhoneNum);
        continueButton = findView(R.id.btn_continue);
        countrySelectLayout = findView(R.id.country_select_layout);
        countryNameView = findView(R.id.choose_country);

        countryCodeInput.requestFocus();
        continueButton.setOnClickListener(this);
        countrySelectLayout.setOnClickListener(this);
    }


    /**
     * Unchecked cast to the caller's expected type. A widget of the wrong type fails with a
     * ClassCastException at the caller's assignment.
     */
    private <T extends View> T findView(int id) {
        return (T) activity.findViewById(id);
    }


    //国家选择的回调：设置显示的国家、区号和手机号长度
    public final void setCountry(CountryInfo country) {
        if (country == null) {
            return;
        }
        // Replaces whatever code the user typed; an areaCode of 44 shows as "44".
        countryCodeInput.setText(country.areaCode + "");
        phoneNumberLength = country.phoneLength;
        countryNameView.setText(country.name);
    }

    /**
     * Creates the dialog lazily, once, and reuses it. It is not cancelable, so the back key cannot
     * close it while a request is pending.
     */
    private Dialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setCancelable(false);
        }

        return loadingDialog;
    }

    public final void dismissLoading() {
        // Does nothing while the activity is finishing. Calling getLoadingDialog here creates the
        // dialog if it was never shown.
        if (!activity.isFinishing()) {
            if (getLoadingDialog().isShowing()) {
                getLoadingDialog().dismiss();
            }
        }
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.country_select_layout) {
            // Passes the selected country's position in the helper's list as the picker's starting
            // index. It is 0 when no country is selected, and indexOf gives -1 if the country is
            // not in that list.
            int index = presenter.selectedCountry != null
                    ? PhoneHelper.getInstance().getCountries().indexOf(presenter.selectedCountry) : 0;
            presenter.loginContract.selectCountry(presenter.activity, index);
            return;
        }

        if (id == R.id.btn_continue) {
            final WhatsAppFillPhonePresenter currentPresenter = presenter;
            final String countryCode = countryCodeInput.getText().toString();
            final String phoneNumber = phoneNumberInput.getText().toString();
            if (currentPresenter.selectedCountry != null) {
                // Accepts a code of one to three characters. For example, "44" passes, while "" or
                // "1234" shows the invalid country code alert.
                if (countryCode != null && countryCode.length() <= 3 && countryCode.length() != 0) {
                    // Requires an exact length match. With phoneLength 10, only a 10-character
                    // number proceeds, and any other length shows the alert below.
                    if (phoneNumber != null && phoneNumber.length() == currentPresenter.selectedCountry.phoneLength) {
                        currentPresenter.inputView.getLoadingDialog().show();
                        String smsToken = "";
                        // On API 26 and later, an app-specific SMS token is created that fires the
                        // ACTION_SMS_BROAST broadcast when an SMS containing it arrives. On older
                        // versions an empty token is sent.
                        if (Build.VERSION.SDK_INT >= 26) {
                            PendingIntent broadcast = PendingIntent.getBroadcast(currentPresenter.activity, 0,
                                    new Intent("ACTION_SMS_BROAST"), 0);
                            smsToken = SmsManager.getDefault().createAppSpecificSmsToken(broadcast);
                        }
                        // The number is sent as country code, hyphen, number; for example, code
                        // "1" and number "5551234567" give "1-5551234567".
                        currentPresenter.smsVerifier.requestCode(countryCode + "-" + phoneNumber, smsToken,
                                new LoginListener.StateCallback() {
                                    @Override
                                    public final void onStateAll(boolean sendFailed, boolean limitReached,
                                                                boolean canLoginWithPassword, boolean canRegisterWithPassword) {
                                        currentPresenter.inputView.dismissLoading();
                                        Toast.makeText(currentPresenter.inputView.activity,
                                                R.string.vm_login_net_server_error, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public final void onState(boolean registered, boolean needsVerification) {
                                        currentPresenter.inputView.dismissLoading();
                                        Intent intent = new Intent(currentPresenter.activity, WhatsappVerifyPhoneCodeActivity.class);
                                        LoginParams params = currentPresenter.loginContext;
                                        params.countryCode = countryCode;
                                        params.phoneNumber = phoneNumber;
                                        params.needsVerification = needsVerification;
                                        params.isRegistered = registered;
                                        intent.putExtra("INTENT_CONTEXT", currentPresenter.loginContext);
                                        currentPresenter.activity.startActivity(intent);
                                    }
                                });
                    } else {
                        new AlertDialog.Builder(currentPresenter.activity)
                                .setTitle("The phone number you entered is too short for the country:"
                                        + currentPresenter.selectedCountry.name)
                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                } else {
                    new AlertDialog.Builder(currentPresenter.activity).setTitle("Invalid country code.")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            }
            // Reported on every continue click, including invalid input and the case where no
            // country is selected.
            EventReporter.report("phonelogin_nextbutton_click");
        }
    }
}
