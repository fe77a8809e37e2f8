/*
 * Builds a one-button CenterTipsDialog. The constructor switches the mode to ONE, setOptOption
 * supplies the single button, and setInDevMessage fills the message from a fixed string resource.
 */
package com.elverix.gluon.common.dialog;

import android.content.Context;

import com.uc.gluon.R;

public final class InDevDialogBuilder extends CenterTipsDialogBuilder {
    
    public InDevDialogBuilder(Context context) {
        super(context);
        ((CenterTipsDialog) dialog).mode = CenterTipsDialog.ButtonMode.ONE;
    }

    public final InDevDialogBuilder setOptOption(CenterTipsDialog.ButtonOption option) {
        ((CenterTipsDialog) dialog).optOption = option;
        return this;
    }

    public final InDevDialogBuilder setInDevMessage() {
        super.setMessage(R.string.ranch_in_dev);
        return this;
    }

    /**
     * The setMessage overrides only delegate, and they return the base builder type rather than
     * this one.
     */
    @Override
    public CenterTipsDialogBuilder setMessage(String message) {
        return super.setMessage(message);
    }

    @Override
    public CenterTipsDialogBuilder setMessage(int resId) {
        return super.setMessage(resId);
    }
}
