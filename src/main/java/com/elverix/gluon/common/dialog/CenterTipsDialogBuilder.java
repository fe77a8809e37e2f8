/*
 * Builds a CenterTipsDialog: createDialog supplies the dialog, and the setters write the title and
 * message straight into its views. buildOption makes a ButtonOption for the option setters of the
 * subclasses.
 */
package com.elverix.gluon.common.dialog;

import android.content.Context;

import com.elverix.gluon.base.ActivityBoundDialog;
import com.elverix.gluon.base.DialogCreator;

public class CenterTipsDialogBuilder extends DialogCreator {

    public CenterTipsDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public final ActivityBoundDialog createDialog(Context context) {
        return new CenterTipsDialog(context);
    }

    /**
     * Each setter casts the inherited dialog to CenterTipsDialog, which matches what createDialog
     * returns.
     */
    public final CenterTipsDialogBuilder setTitle(int resId) {
        ((CenterTipsDialog) dialog).titleView.setText(resId);
        return this;
    }

    public CenterTipsDialogBuilder setMessage(String message) {
        ((CenterTipsDialog) dialog).tipsView.setText(message);
        return this;
    }

    public CenterTipsDialogBuilder setMessage(int resId) {
        ((CenterTipsDialog) dialog).tipsView.setText(resId);
        return this;
    }

    public static final class ButtonOptionBuilder {

        CenterTipsDialog.ButtonOption option = new CenterTipsDialog.ButtonOption();

        ButtonOptionBuilder() {
        }

    }


    /**
     * text stays null, so CenterTipsDialog.bindOption falls back to textRes. A color of -1 keeps
     * the button's default color, and data stays null.
     */
    public static CenterTipsDialog.ButtonOption buildOption(int textRes, CenterTipsDialog.OnButtonClickListener listener) {
        ButtonOptionBuilder builder = new ButtonOptionBuilder();
        builder.option.textRes = textRes;
        builder.option.textColor = -1;
        builder.option.listener = listener;
        return builder.option;
    }
}
