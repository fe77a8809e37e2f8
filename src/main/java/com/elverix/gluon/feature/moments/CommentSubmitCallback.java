/*
 * Wraps a detail callback for a just-submitted comment. On success it stamps the returned
 * MomentComment with the current user's id and title, and with the text, post id, uid and
 * uidUsername given at construction. It then forwards the comment to the wrapped callback and
 * broadcasts it to every listener in MomentDataLoader.feedListeners. Failures go only to the
 * wrapped callback.
 */
package com.elverix.gluon.feature.moments;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;

public final class CommentSubmitCallback implements MomentRepository.DetailCallback {
    private final String postId;
    private final String text;
    private final MomentDataLoader loader;
    private final MomentRepository.DetailCallback callback;

    private final String uid;
    private final String uidUsername;

    public CommentSubmitCallback(MomentDataLoader loader,
                                 String text, String postId, String uid, String uidUsername,
                                 MomentRepository.DetailCallback callback) {
        this.loader = loader;
        this.text = text;
        this.postId = postId;
        this.uid = uid;
        this.uidUsername = uidUsername;
        this.callback = callback;
    }

    @Override
    public final void onDetailLoaded(MomentComment detail) {
        // A null detail skips the filling but is still forwarded and broadcast, so callers and
        // listeners must accept null.
        if (detail != null) {
            UserStore userStore = ObjectRegistry.Holder.get().get(UserStore.class);
            GameProfile myUser = userStore.getUser(UserManager.getInstance().getUserId());
            // If the profile lookup fails, userId and username keep whatever the server returned.
            if (myUser != null) {
                detail.userId = myUser.userId;
                detail.username = myUser.title;
            }
            detail.text = text;
            detail.postId = postId;
            detail.uid = uid;
            detail.uidUsername = uidUsername;
        }
        if (callback != null) {
            callback.onDetailLoaded(detail);
        }
        // Notify listeners of latest data
        for (MomentDataLoader.MomentFeedListener listener : MomentDataLoader.feedListeners) {
            // Null entries in the shared static listener list are skipped.
            if (listener != null) {
                listener.onCommentLoaded(detail);
            }
        }
    }

    @Override
    public final void onDetailFailed(int code, String msg) {
        if (callback != null) {
            callback.onDetailFailed(code, msg);
        }
    }
}
