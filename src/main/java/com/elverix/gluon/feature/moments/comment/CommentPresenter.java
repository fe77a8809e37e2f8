/*
 * Connects CommentInputView to the server. A reply goes through MomentDataLoader.loadFeedItem, and
 * a comment is sent as a request to "post/addcomment". Both pass this presenter as the callback.
 * Each result method closes the loading dialog, asks the DismissListener to close the popup and,
 * on failure, shows any server message as a toast. currentUid, postId and target are public and
 * must be set before a send; the lifecycle hooks do nothing.
 */
package com.elverix.gluon.feature.moments.comment;

import android.os.Bundle;
import android.text.TextUtils;

import com.elverix.framework.http.params.RequestParams;
import com.elverix.framework.lifecycle.LifecycleComponent;
import com.elverix.gluon.common.network.ApiUrlBuilder;
import com.elverix.gluon.common.network.GluonRequest;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.moments.CommentResponseHandler;
import com.elverix.gluon.feature.moments.CommentSubmitCallback;
import com.elverix.gluon.feature.moments.MomentComment;
import com.elverix.gluon.feature.moments.MomentDataLoader;
import com.elverix.gluon.feature.moments.MomentPost;
import com.elverix.gluon.feature.moments.MomentRepository;

import java.net.URLEncoder;

/**
 * Presenter for CommentInputView
 * Submit the comment to http server, Provides a callback when the submission is done.
 */
public final class CommentPresenter extends LifecycleComponent implements CommentInputView.InputCallback,
        MomentRepository.PostCallback, MomentRepository.DetailCallback {

    public String currentUid;
    public String postId;
    public CommentTarget target;
    public CommentInputView inputView;
    DismissListener dismissListener;

    private MomentDataLoader model;

    public CommentPresenter(CommentInputView inputView) {
        this.inputView = inputView;
        // Registers as the view's InputCallback so send clicks arrive in onReply and onComment.
        this.inputView.setCallback(this);
        model = new MomentDataLoader();
    }

    @Override
    public void onCreateContent(Bundle extras) {

    }

    @Override
    public void onReply(String text) {
        // The request starts before the dialog is shown; the isShowing check avoids showing it
        // twice. Only this reply path shows the dialog; onComment does not.
        model.loadFeedItem(currentUid, text, this);
        if (!inputView.loadingDialog.isShowing()) {
            inputView.loadingDialog.show();
        }
    }

    //The user publishes a comment of a post
    @Override
    public void onComment(String text) {
        MomentDataLoader model = this.model;
        String uid = currentUid;
        // Reads target, so a comment sent before target is set fails here.
        String userName = target.userName;
        String id = postId;
        MomentRepository repository = model.feedModel;
        // Bundles the loader, text, post id, uid and target user name with this presenter, so the
        // handler can report back through the callback methods below.
        CommentSubmitCallback callback = new CommentSubmitCallback(model, text, id, uid, userName, this);
        String url = ApiUrlBuilder.buildApiUrl("post/addcomment");
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("post_id", id);
        // The one-argument URLEncoder.encode uses the platform default charset and form encoding,
        // so "a b" becomes "a+b".
        params.put("text", URLEncoder.encode(text));
        GluonRequest.Builder builder = new GluonRequest.Builder().setMethod(0).setUrl(url);
        builder.params = params;
        builder.setCallback(new CommentResponseHandler(repository, callback)).build().sendOnMainThread();
    }

    @Override
    public void onPostAdded(MomentPost post) {
        inputView.hideLoading();
        // Null when the presenter is used without a CommentPopup; the request result then only
        // closes the dialog.
        if (null != dismissListener) {
            dismissListener.onDismissRequested();
        }
    }

    @Override
    public void onPostFailed(int status, String message) {
        inputView.hideLoading();
        if (null != dismissListener) {
            dismissListener.onDismissRequested();
        }
        // A null or empty message gives no toast, only the dismissal.
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.show(message);
        }
    }

    @Override
    public void onDetailLoaded(MomentComment comment) {
        inputView.hideLoading();
        if (null != dismissListener) {
            dismissListener.onDismissRequested();
        }
    }

    @Override
    public void onDetailFailed(int status, String message) {
        inputView.hideLoading();
        if (null != dismissListener) {
            dismissListener.onDismissRequested();
        }
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.show(message);
        }
    }

    //Provides hook back to caller, when needed to be dismissed after a request finishes.
    interface DismissListener {
        void onDismissRequested();
    }

    @Override
    public void onStartContent() {

    }

    @Override
    public void onStopContent() {

    }

    @Override
    public void onDestroyContent() {

    }
}
