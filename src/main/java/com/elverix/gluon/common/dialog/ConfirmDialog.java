/*
 * Shows a centered confirm dialog with a title, a content text and a right button. It can't be
 * cancelled by the back key or by touching outside, so it closes only when code dismisses it, for
 * example the right button's listener. The views are package-visible so ConfirmDialogBuilder can
 * fill them.
 */
package com.elverix.gluon.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.uc.gluon.R;
import com.elverix.gluon.base.SlideUpDialog;

public final class ConfirmDialog extends SlideUpDialog {

    TextView titleView;
    TextView contentView2;
    TextView rightButtonView;

    public ConfirmDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_center_content);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView2 = (TextView) findViewById(R.id.tv_content);
        rightButtonView = (TextView) findViewById(R.id.btn_right);
    }

    @Override
    public final void onInitWindow(Context context, Window window) {
        super.onInitWindow(context, window);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        // Dims the content behind the dialog to 40 percent, while the width fills the window and
        // the height wraps the content.
        params.dimAmount = 0.4F;
        window.setAttributes(params);
    }

    public interface ConfirmClickListener {
        void onClick(DialogInterface dialog, View v);
    }
}
