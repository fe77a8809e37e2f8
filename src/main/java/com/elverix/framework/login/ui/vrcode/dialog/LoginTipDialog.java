/*
 * Offers other ways to sign in from the phone-code screen. Guest and Facebook clicks are handed to
 * the VerifyPhoneCodePresenter, and a WhatsApp click opens the WhatsApp welcome screen with the
 * presenter's intent context. Every choice, including close, then dismisses the dialog.
 */
package com.elverix.framework.login.ui.vrcode.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elverix.framework.R;
import com.elverix.framework.login.flow.LoginParams;
import com.elverix.framework.login.ui.account.whatsapp.WhatsAppWelcomeActivity;
import com.elverix.framework.login.ui.vrcode.VerifyPhoneCodePresenter;

public final class LoginTipDialog extends Dialog implements View.OnClickListener {
    private Activity activity;

    private LinearLayout whatsappLoginButton;
    private LinearLayout facebookLoginButton;
    private LinearLayout guestLoginButton;
    private ImageView  closeButton;

    private LoginParams loginInfo;
	private VerifyPhoneCodePresenter presenter;

    public LoginTipDialog(Activity ac, LoginParams info, VerifyPhoneCodePresenter p) {
        super(ac, R.style.DialogTransparentTheme);
        activity = ac;
		loginInfo = info;
		presenter = p;

        // Style for dialog.
        Window window = getWindow();
        window.setBackgroundDrawable(null);
        window.setDimAmount(0.5f);

        // UI elements.
        setContentView(R.layout.dialog_login_tip);
        guestLoginButton = (LinearLayout) findViewById(R.id.guest_login_btn);
        whatsappLoginButton = (LinearLayout) findViewById(R.id.whatsapp_login_btn);
        facebookLoginButton = (LinearLayout) findViewById(R.id.facebook_login_btn);
        closeButton = (ImageView) findViewById(R.id.close_btn);
        guestLoginButton.setOnClickListener(this);
        whatsappLoginButton.setOnClickListener(this);
        facebookLoginButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Facebook and guest buttons are only switched to visible when the login params allow
        // them; otherwise their visibility is whatever the layout declares.
        if(loginInfo.showFacebook) {
			facebookLoginButton.setVisibility(View.VISIBLE);
		}

		if(loginInfo.showGuest) {
			guestLoginButton.setVisibility(View.VISIBLE);
		}
    }

    @Override
    public final void dismiss() {
        // Returns early when the dialog is already hidden or its activity is finishing, so
        // super.dismiss runs only for a showing dialog on a live activity.
        if (!isShowing() || activity.isFinishing()) {
            return;
        }
        super.dismiss();
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();

		if (id == R.id.guest_login_btn) {
			presenter.loginAsGuest();
			dismiss();
		}  else if(id == R.id.whatsapp_login_btn) {
			VerifyPhoneCodePresenter p = presenter;
			// The WhatsApp route is built here from the presenter's activity and intentContext
			// rather than through a presenter method; the context travels under the INTENT_CONTEXT
			// extra.
			Intent intent = new Intent(p.activity, WhatsAppWelcomeActivity.class);
			intent.putExtra("INTENT_CONTEXT", p.intentContext);
			p.activity.startActivity(intent);
			dismiss();
        } else if(id == R.id.facebook_login_btn) {
			presenter.loginWithFacebook();
			dismiss();
        } else if(id == R.id.close_btn) {
            dismiss();
        }
    }
}
