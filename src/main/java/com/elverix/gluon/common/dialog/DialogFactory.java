/*
 * Static shortcuts that return a new BottomListBuilder or LoadingDialogBuilder for the given
 * context.
 */
package com.elverix.gluon.common.dialog;

import android.content.Context;

public final class DialogFactory {

    public static BottomListBuilder newWarnBuilder(Context context) {
        return new BottomListBuilder(context);
    }

    public static LoadingDialogBuilder newLoadingBuilder(Context context) {
        return new LoadingDialogBuilder(context);
    }
}
