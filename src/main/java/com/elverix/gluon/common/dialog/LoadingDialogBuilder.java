/*
 * Builds a LoadingDialog and lets the caller turn off cancel on an outside touch and choose
 * whether the dialog can be cancelled with the back key.
 */
package com.elverix.gluon.common.dialog;

import android.content.Context;

import com.elverix.gluon.base.ActivityBoundDialog;
import com.elverix.gluon.base.DialogCreator;

public final class LoadingDialogBuilder extends DialogCreator {

    public LoadingDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public final ActivityBoundDialog createDialog(Context context) {
        return new LoadingDialog(context);
    }

    public final LoadingDialogBuilder disableCancelOnTouchOutside() {
        ((LoadingDialog) dialog).setCanceledOnTouchOutside(false);
        return this;
    }

    public final LoadingDialogBuilder setBackCancelable(boolean cancelable) {
        ((LoadingDialog) dialog).setCancelable(cancelable);
        return this;
    }
}
