/*
 * Holds one chat message as a serializable value object. The full constructor sets every field
 * except the two transient session references and cachedState. Fields are package-private, apart
 * from width and height, so classes in this package can read and write them directly.
 */
package com.elverix.framework.chat.db.bean;

import java.io.Serializable;

public final class ChatMessage implements Serializable  {

    /**
     * Fixing the ID keeps the serialized form stable across recompiles. Changing it makes
     * instances serialized earlier fail to deserialize with InvalidClassException.
     */
    public static final long serialVersionUID = 100L;

    /**
     * Marked transient so Java serialization skips them. A deserialized copy therefore has null
     * session and DAO references until something sets them again.
     */
    transient DaoSession daoSession;
    transient ChatMessageDao myDao;

    Long id;
    int userId;
    long msgLocalId;
    String msgId;
    int type;
    String content;
    int sendStatus;
    String chatId;
    long time;
    long senderId;
    int viewType;
    int isNew;
    int replyUserId;
    String replyUserName;
    String replyContent;
    int replyMsgType;
    String ext1;
    String ext2;
    long ext3;
    String originDetail;
    /**
     * Public, unlike the other fields, so code outside this package can read and set the media
     * size directly.
     */
    public int width;
    public int height;
    long duration;

    private int cachedState = -1;

    public ChatMessage() {
    }

    /**
     * Arguments are assigned in declaration order. Neighbours of the same type, such as time and
     * senderId or width and height, compile silently if swapped.
     */
    public ChatMessage(Long id, int userId, long msgLocalId, String msgId, int type, String content, int sendStatus, String chatId, long time, long senderId, int viewType, int isNew, int replyUserId, String replyUserName, String replyContent, int replyMsgType, String ext1, String ext2, long ext3, String originDetail, int width, int height, long duration) {
        this.id = id;
        this.userId = userId;
        this.msgLocalId = msgLocalId;
        this.msgId = msgId;
        this.type = type;
        this.content = content;
        this.sendStatus = sendStatus;
        this.chatId = chatId;
        this.time = time;
        this.senderId = senderId;
        this.viewType = viewType;
        this.isNew = isNew;
        this.replyUserId = replyUserId;
        this.replyUserName = replyUserName;
        this.replyContent = replyContent;
        this.replyMsgType = replyMsgType;
        this.ext1 = ext1;
        this.ext2 = ext2;
        this.ext3 = ext3;
        this.originDetail = originDetail;
        this.width = width;
        this.height = height;
        this.duration = duration;
    }

}
