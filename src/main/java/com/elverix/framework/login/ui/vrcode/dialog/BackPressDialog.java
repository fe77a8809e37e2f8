package com.elverix.framework.login.ui.vrcode.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.elverix.framework.R;

/// 页面返回提示对话框
public final class BackPressDialog extends Dialog implements View.OnClickListener {
    private Button disallowButton;
    private Button allowButton;
    private Activity activity;

    public BackPressDialog(Activity ac) {
        super(ac, R.style.DialogTransparentTheme);
        activity = ac;

        // Style for dialog.
        Window window = getWindow();
        // A null background lets the transparent theme and the layout set the look. A dim amount
        // of 0.5 darkens the activity behind by half.
        window.setBackgroundDrawable(null);
        window.setDimAmount(0.5f);

        // UI elements.
        setContentView(R.layout.dialog_login_backpress);
        disallowButton = (Button) findViewById(R.id.disallow_btn);
        allowButton = (Button) findViewById(R.id.allow_btn);
        disallowButton.setOnClickListener(this);
        allowButton.setOnClickListener(this);
    }

    @Override
    public final void dismiss() {
        // Skip when the dialog is not showing. A finishing activity still dismisses the dialog,
        // so its window is removed before the activity is destroyed.
        if (!isShowing()) {
            return;
        }
        super.dismiss();
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();

        // Disallow leaves the page by finishing the activity. Allow only closes the dialog and
        // stays on the page.
        if (id == R.id.disallow_btn) {
            dismiss();
            activity.finish();
        } else if(id == R.id.allow_btn) {
            dismiss();
        }
    }
}
