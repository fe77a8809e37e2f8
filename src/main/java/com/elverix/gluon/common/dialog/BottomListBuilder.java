/*
 * A fluent builder for BottomListDialog: createDialog supplies the dialog, and each setter writes
 * directly into it and returns the builder so calls chain.
 */
package com.elverix.gluon.common.dialog;

import android.content.Context;

import com.elverix.gluon.base.ActivityBoundDialog;
import com.elverix.gluon.base.DialogCreator;

public final class BottomListBuilder extends DialogCreator {

    public BottomListBuilder(Context context) {
        super(context);
    }

    /**
     * The cast relies on this.dialog being the BottomListDialog from createDialog. The added item
     * is drawn once the dialog's show refreshes the adapter.
     */
    public final BottomListBuilder addItem(BottomListDialog.Item item) {
        ((BottomListDialog) this.dialog).adapter.add(item);
        return this;
    }

    public final BottomListBuilder enableDismissFirst() {
        ((BottomListDialog) this.dialog).dismissFirst = true;
        return this;
    }

    public final BottomListBuilder setTitle(String title) {
        ((BottomListDialog) this.dialog).titleView.setText(title);
        return this;
    }

    @Override
    public final ActivityBoundDialog createDialog(Context context) {
        return new BottomListDialog(context);
    }
}
