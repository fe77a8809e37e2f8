/*
 * Builds the comment entry panel from a text field and a send icon. The icon is enabled only while
 * the trimmed text is non-empty. On a send click the panel hands the text to the registered
 * InputCallback, then clears the field and hides the keyboard. The loading dialog is built against
 * whichever activity ActivityTracker reports as current; CommentPresenter shows it, and
 * hideLoading closes it.
 */
package com.elverix.gluon.feature.moments.comment;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.uc.gluon.R;
import com.elverix.gluon.base.ActivityTracker;
import com.elverix.gluon.common.dialog.DialogFactory;
import com.elverix.gluon.common.dialog.LoadingDialog;
import com.elverix.gluon.common.util.KeyboardUtil;
import com.elverix.gluon.common.widgets.KeyboardEditText;
import com.elverix.gluon.common.widgets.SimpleTextWatcher;

/**
 * Input panel with comment button.
 */
public final class CommentInputView extends FrameLayout implements View.OnClickListener {

    private KeyboardEditText input;
    private ImageView sendButton;
    private CommentTarget target;
    private InputCallback callback;
    LoadingDialog loadingDialog;

    public CommentInputView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_leave_comment_view, this);
        input = findViewById(R.id.etInput);
        sendButton = findViewById(R.id.ivSend);
        // The layout's android:enabled is read by TextViews only: the empty input starts disabled here.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(this);
        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // Trimming means a field of only spaces leaves the icon disabled and dimmed. The
                // text sent in onClick is not trimmed, so "  hi " goes out with its spaces.
                String text = input.getText().toString().trim();
                sendButton.setEnabled(text.length() > 0);
                sendButton.setAlpha(text.length() > 0 ? 1.0f : 0.5f);
            }
        });

        loadingDialog = (LoadingDialog) DialogFactory.newLoadingBuilder(ActivityTracker.instance.getCurrentActivity())
                .setBackCancelable(true)
                .disableCancelOnTouchOutside()
                .get();
    }

    /**
     * Requires a non-null model. The hint changes only when userName is non-empty and type is 2 or
     * 3; any other type keeps the layout's own hint.
     */
    public void setPostInfo(CommentTarget model) {
        this.target = model;
        if (!TextUtils.isEmpty(this.target.userName)) {
            if (target.type == 2) {
                input.setHint("Write a comment");
            } else if (target.type == 3) {
                input.setHint("Reply @" + target.userName);
            }
        }
    }

    public KeyboardEditText getInput() {
        return input;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivSend) {
            // setPostInfo must run before any click, since target is read here. Type 1 goes to
            // onReply; every other value, including 2 and 3, goes to onComment.
            if (target.type == 1) {
                callback.onReply(input.getText().toString());
            } else {
                //Add comment to the post
                callback.onComment(input.getText().toString());
            }
            // Clearing fires afterTextChanged, which disables and dims the icon again until new
            // text is typed.
            input.setText("");
            KeyboardUtil.hideKeyboard(input, getContext());
        }
    }

    interface InputCallback {
        void onReply(String text);

        void onComment(String text);
    }

    public void setCallback(InputCallback callback) {
        this.callback = callback;
    }

    /**
     * Called by each of the presenter's result callbacks; the isShowing check makes a call while
     * no dialog is up do nothing.
     */
    public void hideLoading() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
