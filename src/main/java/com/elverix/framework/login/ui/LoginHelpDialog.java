/*
 * Two-button help prompt. The help button asks the LoginRouter from ObjectRegistry to open help,
 * reports an analytics event chosen by the source code given at construction, and closes the
 * dialog. The cancel button only closes it, and dismiss ignores calls while hidden or while the
 * activity is finishing.
 */
package com.elverix.framework.login.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.elverix.framework.R;
import com.elverix.framework.login.flow.LoginRouter;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.framework.report.EventReporter;

public final class LoginHelpDialog extends Dialog implements View.OnClickListener {
    private Button helpButton;
    private Button cancelButton;
    private Activity activity;
    /**
     * Caller-supplied origin of the dialog; only 1 and 2 map to events, and any other value
     * reports nothing.
     */
    private int source;

    public LoginHelpDialog(Activity activity, int source) {
        super(activity, R.style.DialogTransparentTheme);

        this.activity = activity;

        Window win = getWindow();
        win.setBackgroundDrawable(null);
        win.setDimAmount(0.5f);

        //noinspection ConstantConditions
        setContentView(R.layout.dialog_login_help);

        helpButton = (Button) findViewById(R.id.help_btn);
        cancelButton = (Button) findViewById(R.id.cancel_btn);

        helpButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        this.source = source;
    }

    @Override
    public void onClick(View v) {
        //noinspection ConstantConditions
        if (v.getId() == R.id.cancel_btn) {

            dismiss();
            return;

        }
        //noinspection ConstantConditions
        if (v.getId() == R.id.help_btn) {

            // Help is started from the activity held at construction, before the dialog closes.
            ObjectRegistry.Holder.get().get(LoginRouter.class).showHelp(activity);

            // 1: 密码注册页, 2: 手机登录页
            if (source == 1) {
                EventReporter.report("passwordregister_error_wahelp_click");
            } else if (source == 2) {
                EventReporter.report("phonelogin_whatsapp_click");
            }

            dismiss();
            return;

        }
    }

    @Override
    public void dismiss() {
        // No-op while hidden or while the activity is finishing, so both buttons can call it
        // unconditionally.
        if (!isShowing() || activity.isFinishing())
            return;

        super.dismiss();
    }
}
