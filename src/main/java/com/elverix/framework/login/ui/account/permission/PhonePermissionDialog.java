/*
 * A half-dimmed dialog that asks the user to let the app read phone state. It has two buttons, and
 * both close the dialog. Only the allow button first raises the runtime permission request against
 * the hosting activity. The system then delivers the user's answer to that activity's
 * onRequestPermissionsResult.
 */
package com.elverix.framework.login.ui.account.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.core.app.ActivityCompat;

import com.elverix.framework.R;
import com.elverix.framework.login.flow.LoginParams;
import com.elverix.framework.login.ui.account.PhoneLoginPresenter;

public final class PhonePermissionDialog extends Dialog implements View.OnClickListener {
    /**
     * The hosting activity. It is the target of the permission request, and its finishing state
     * decides whether dismiss does anything.
     */
    private Activity activity;
    private LoginParams loginContext;
    private PhoneLoginPresenter accountController;

    private Button allowBtn;
    private Button disallowBtn;

    public PhonePermissionDialog(Activity activity, LoginParams loginContext, PhoneLoginPresenter accountController) {
        super(activity, R.style.DialogTransparentTheme);
        this.activity = activity;
        this.loginContext = loginContext;
        this.accountController = accountController;

        Window window = this.getWindow();
        window.setBackgroundDrawable(null);
        // Dims whatever is behind the dialog to half brightness, because the theme is transparent
        // and the background drawable is removed.
        window.setDimAmount(0.5f);
        this.setContentView(R.layout.dialog_phonenum_permission);

        disallowBtn = (Button) this.findViewById(R.id.disallow_btn);
        allowBtn = (Button) this.findViewById(R.id.allow_btn);

        disallowBtn.setOnClickListener(this);
        allowBtn.setOnClickListener(this);
    }

    @Override
    public final void dismiss() {
        // Skips the dismiss once the activity is finishing. A second call is a no-op because
        // isShowing is then false.
        if (isShowing() && !activity.isFinishing()) {
            super.dismiss();
        }
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.disallow_btn) {
            dismiss();

        } else if (id == R.id.allow_btn) {
            // Request code 136 identifies this request in the activity's result callback. The
            // dialog closes straight away, without waiting for the user's answer.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, 136);
            dismiss();
        }
    }
}
