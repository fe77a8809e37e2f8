/*
 * Shows the WhatsApp login welcome screen. It resolves the login parameters from the intent extra,
 * then saved state, then a new default, and clears their showUi, showGuest, showFacebook and
 * showWhatsApp flags. The agree button opens the phone entry screen with those parameters. Two
 * clickable spans in the terms text open the privacy policy and the terms of service in a browser.
 * The activity registers with the login router so that a finished login closes it, and it
 * unregisters on destroy.
 */
package com.elverix.framework.login.ui.account.whatsapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.elverix.framework.R;
import com.elverix.framework.login.flow.LoginParams;
import com.elverix.framework.login.flow.LoginRouter;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.framework.report.UmengReportActivity;

public class WhatsAppWelcomeActivity extends UmengReportActivity implements LoginRouter.LoginCallback {
    /**
     * Passed to the next screen through the intent and saved under INTENT_CONTEXT for recreation.
     */
    private LoginParams loginContext;
    private Button agreeButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_whatsapp_welcome);
        agreeButton = (Button) findViewById(R.id.argee_btn);

        // context
        Intent intent = getIntent();
        if (intent != null && intent.getSerializableExtra("INTENT_CONTEXT") != null) {
            loginContext = (LoginParams) intent.getSerializableExtra("INTENT_CONTEXT");
        } else if (savedInstanceState != null) {
            loginContext = (LoginParams) savedInstanceState.getSerializable("INTENT_CONTEXT");
        } else {
            loginContext = new LoginParams();
            loginContext.showUi = false;
        }
        // These flags are cleared on every path, including parameters restored from the intent or
        // from saved state, so the next screen always receives them switched off.
        loginContext.showUi = false;
        loginContext.showGuest = false;
        loginContext.showFacebook = false;
        loginContext.showWhatsApp = false;
        // Closes with the rest of the login screens when the login finishes.
        ObjectRegistry.Holder.get().get(LoginRouter.class).addCallback(this);
        //点击同意与继续
       agreeButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Each tap starts a new entry screen carrying the same parameters object. The
                // welcome screen is not finished and stays below it.
                Intent intent = new Intent(WhatsAppWelcomeActivity.this,WhatsAppFillPhoneActivity.class);
                intent.putExtra("INTENT_CONTEXT",loginContext);
                startActivity(intent);
            }
       });

        TextView termsTextView = (TextView) findViewById(R.id.tv_terms_of_use);
        String text = getString(R.string.vm_login_whatsapp_welcome_tip);
        SpannableStringBuilder value = new SpannableStringBuilder(text);
        // Needed so the clickable spans receive taps. Without a link movement method they are
        // drawn but do nothing.
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        ClickableSpan privacyTextViewSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Opens the privacy policy section of the service's public legal page in whatever
                // app handles ACTION_VIEW.
                Uri uri = Uri.parse("https://www.whatsapp.com/legal?lang=en#privacy-policy");
                Intent intent =new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link in the link color and without an underline, instead of the
                // default link style.
                ds.setColor(ContextCompat.getColor(WhatsAppWelcomeActivity.this,R.color.vm_login_link));
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan termsTextViewSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Same as the privacy link, but pointing at the terms of service section.
                Uri uri = Uri.parse("https://www.whatsapp.com/legal?lang=en#terms-of-service");
                Intent intent =new Intent(Intent.ACTION_VIEW,uri);
               startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(WhatsAppWelcomeActivity.this,R.color.vm_login_link));
                ds.setUnderlineText(false);
            }
        };

        // Fixed offsets into the tip string: characters 9 to 22 become the privacy link, and from
        // 57 up to two characters before the end become the terms link. Rewording or translating
        // the string resource moves the links off their words. A string shorter than 59 characters
        // makes setSpan throw.
        value.setSpan(privacyTextViewSpan, 9, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         value.setSpan(termsTextViewSpan, 57, text.length()-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         termsTextView.setText(value);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("INTENT_CONTEXT", loginContext);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Removes the registration made in onCreate, so a later login finish no longer reaches
        // this destroyed activity.
        ObjectRegistry.Holder.get().get(LoginRouter.class).removeCallback(this);
        super.onDestroy();
    }

    @Override
    public final void onLoginFinished() {
        // Called by the router when login finishes. It closes the welcome screen, and the entry
        // screen's presenter closes that screen the same way.
        finish();
    }

}
