/*
 * Fills a ConfirmDialog's title, content and right-button text and attaches the right-button click
 * handler. Each setter writes directly to the dialog's views and returns the builder for chaining.
 */
package com.elverix.gluon.common.dialog;

import android.content.Context;
import android.view.View;

import com.elverix.gluon.base.ActivityBoundDialog;
import com.elverix.gluon.base.DialogCreator;

public final class ConfirmDialogBuilder extends DialogCreator {

    public ConfirmDialogBuilder(Context context) {
        super(context);
    }

    public final ConfirmDialogBuilder setTitle(String title) {
        ((ConfirmDialog) dialog).titleView.setText(title);
        return this;
    }

    public final ConfirmDialogBuilder setContent(String content) {
        ((ConfirmDialog) dialog).contentView2.setText(content);
        return this;
    }

    public final ConfirmDialogBuilder setRightText(String right) {
        ((ConfirmDialog) dialog).rightButtonView.setText(right);
        return this;
    }

    /**
     * Returns DialogCreator rather than this type, so further ConfirmDialogBuilder setters need a
     * cast. A null listener makes the click do nothing, and the dialog is not dismissed
     * automatically on click.
     */
    public final DialogCreator setRightListener(final ConfirmDialog.ConfirmClickListener listener) {
        final ConfirmDialog confirm = (ConfirmDialog) dialog;
        confirm.rightButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(confirm, v);
                }
            }
        });
        return this;
    }


    @Override
    public final ActivityBoundDialog createDialog(Context context) {
        return new ConfirmDialog(context);
    }
}
