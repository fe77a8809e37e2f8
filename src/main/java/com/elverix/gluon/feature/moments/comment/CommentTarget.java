package com.elverix.gluon.feature.moments.comment;

/**
 * Utility object, holding information about the post being commented.
 */
public final class CommentTarget {

    /**
     * type 1 sends the text as a reply; every other value sends it as a comment.
     */
    public int type;
    public String targetId;
    public String userName;
    public String text;
    public int position = 0;
}
