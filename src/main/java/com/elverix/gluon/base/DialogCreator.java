/*
 * Builds its dialog once, in the constructor, through the subclass's createDialog; get returns
 * that instance.
 */
package com.elverix.gluon.base;

import android.content.Context;

public abstract class DialogCreator<T extends ActivityBoundDialog> {
    protected T dialog;

    public DialogCreator(Context context) {
        dialog = createDialog(context);
    }

    public T get() {
        return dialog;
    }

    protected abstract T createDialog(Context context);
}
