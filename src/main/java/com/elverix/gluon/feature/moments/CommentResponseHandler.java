/*
 * Adapts a network RequestCallback into a MomentRepository.DetailCallback. A success with request
 * code 1 reports a loaded MomentComment, any other code reports failure with the raw response, and
 * a transport error reports failure with a readable message. When the callback is null, both paths
 * return without doing anything.
 */
package com.elverix.gluon.feature.moments;

import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.network.RequestCallback;
import com.elverix.gluon.feature.moments.MomentRepository.DetailCallback;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Map;

public final class CommentResponseHandler implements RequestCallback {
    final MomentRepository repository;
    final DetailCallback callback;

    public CommentResponseHandler(MomentRepository repository, DetailCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int requestCode, String response, int total, Map<String, Object> ext) {
        if (callback == null) {
            return;
        }

        if (requestCode == 1) {
            MomentComment comment = new MomentComment();

            callback.onDetailLoaded(comment);
        } else {
            callback.onDetailFailed(requestCode, response);
        }
    }

    @Override
    public void onError(int requestCode, Exception exception, Map<String, Object> ext) {
        if (callback != null) {
            String tip;
            // An unknown host or refused connection is shown as the localized no-network string;
            // any other exception passes its own message, or null when the exception itself is
            // null.
            if (exception instanceof UnknownHostException || exception instanceof ConnectException) {
                tip = GluonApplication.instance.getString(R.string.net_no_network);
            } else {
                tip = exception != null ? exception.getMessage() : null;
            }
            callback.onDetailFailed(requestCode, tip);
        }
    }
}
