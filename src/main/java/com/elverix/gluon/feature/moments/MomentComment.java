/*
 * Serializable record of one post comment, whose package-private fields MomentPost.fromJson fills
 * from JSON.
 */
package com.elverix.gluon.feature.moments;

import java.io.Serializable;

public final class MomentComment implements Serializable {
    int commentId;
    long modifyTime;
    String username;
    String text;
    String postId;
    String userId;
    String uid;
    String uidUsername;
}
