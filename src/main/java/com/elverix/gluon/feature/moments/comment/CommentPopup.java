/*
 * Shows a CommentInputView in a dimmed popup tied to an anchor view. It creates the
 * CommentPresenter that drives the view and registers itself as that presenter's DismissListener,
 * so a finished request closes the popup. When the context is an Activity with a window, hiding
 * the soft keyboard closes the popup, and closing the popup hides the keyboard. The presenter's
 * public fields are left for the caller to fill in.
 */
package com.elverix.gluon.feature.moments.comment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elverix.gluon.common.util.KeyboardUtil;
import com.elverix.gluon.common.util.SoftKeyboardWatcher;
import com.elverix.gluon.common.widgets.DimPopupWindow;
import com.elverix.gluon.common.widgets.KeyboardEditText;

/**
 * Popup holding the comment input panel.
 */
public final class CommentPopup extends DimPopupWindow implements CommentPresenter.DismissListener {

    public CommentPresenter presenter;

    public CommentPopup(View anchor) {
        super(anchor, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The input view is inflated with the anchor's context, so the Activity check below
        // depends on what the anchor was created with.
        presenter = new CommentPresenter(new CommentInputView(anchor.getContext()));
        setContentView(presenter.inputView);
        // Assigned only after the presenter exists; until this line its result callbacks skip the
        // dismiss request.
        presenter.dismissListener = this;

        if (getContentView().getContext() instanceof Activity) {
            Activity activity = (Activity) (getContentView().getContext());
            if (activity.getWindow() != null) {
                SoftKeyboardWatcher watcher = new SoftKeyboardWatcher(activity.getWindow().getDecorView());
                watcher.setOnKeyboardHiddenListener(new SoftKeyboardWatcher.OnKeyboardHiddenListener() {
                    @Override
                    public void onKeyboardHidden() {
                        CommentPopup.this.dismiss();
                    }
                });
                // Registered only inside the Activity branch, which is what lets hideKeyboard cast
                // the context to Activity.
                setOnDismissListener(() -> hideKeyboard());
            }
        }
    }

    public KeyboardEditText getInput() {
        return presenter.inputView.getInput();
    }

    @Override
    public void onDismissRequested() {
        // Reached from the presenter's result callbacks once a request succeeds or fails.
        dismiss();
    }

    private void hideKeyboard() {
        KeyboardUtil.hideKeyboard((Activity) (getContentView().getContext()));
    }
}
