/*
 * Builds a two-button CenterTipsDialog. The constructor sets mode TWO, and the left and right
 * options are stored on the dialog and bound to the buttons when it is shown.
 */
package com.elverix.gluon.common.dialog;

import android.content.Context;

public final class TwoButtonDialogBuilder extends CenterTipsDialogBuilder {

    public TwoButtonDialogBuilder(Context context) {
        super(context);
        ((CenterTipsDialog) dialog).mode = CenterTipsDialog.ButtonMode.TWO;
    }

    public final TwoButtonDialogBuilder setLeftOption(CenterTipsDialog.ButtonOption option) {
        ((CenterTipsDialog) dialog).leftOption = option;
        return this;
    }

    public final TwoButtonDialogBuilder setRightOption(CenterTipsDialog.ButtonOption option) {
        ((CenterTipsDialog) dialog).rightOption = option;
        return this;
    }

    /**
     * setMessageRes and setMessageText return this subclass type, so a chain can continue to
     * setLeftOption and setRightOption, which the inherited setMessage does not allow.
     */
    public final TwoButtonDialogBuilder setMessageRes(int resId) {
        super.setMessage(resId);
        return this;
    }

    public final TwoButtonDialogBuilder setMessageText(String message) {
        super.setMessage(message);
        return this;
    }

    @Override
    public CenterTipsDialogBuilder setMessage(String message) {
        return super.setMessage(message);
    }

    @Override
    public CenterTipsDialogBuilder setMessage(int resId) {
        return super.setMessage(resId);
    }
}
