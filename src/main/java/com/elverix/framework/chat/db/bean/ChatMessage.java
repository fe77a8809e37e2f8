package com.elverix.framework.chat.db.bean;

import java.io.Serializable;

/**
 * The session and DAO references are transient, so a deserialized message has both set to null.
 */
public final class ChatMessage implements Serializable  {

    public static final long serialVersionUID = 100L;

    transient DaoSession daoSession;
    transient ChatMessageDao chatMessageDao;

    Long rowId;
    int app;
    long messageTime;
    String chatId;
    int communicationType;
    String msgId;
    int msgType;
    String msgContent;
    long token;
    long receiverId;
    int chatType;
    int chatSource;
    int protocolVer;
    String senderName;
    String senderAvatar;
    int senderId;
    String replyContent;
    String replyUserNickName;
    long replyUserId;
    String videoUrl;
    public int width;
    public int height;
    long duration;

    private int cachedState = -1;

    public ChatMessage() {
    }

    /**
     * Arguments are assigned in declaration order. Neighbours of the same type, such as token and
     * receiverId or width and height, compile silently if swapped.
     */
    public ChatMessage(Long rowId, int app, long messageTime, String chatId, int communicationType, String msgId, int msgType, String msgContent, long token, long receiverId, int chatType, int chatSource, int protocolVer, String senderName, String senderAvatar, int senderId, String replyContent, String replyUserNickName, long replyUserId, String videoUrl, int width, int height, long duration) {
        this.rowId = rowId;
        this.app = app;
        this.messageTime = messageTime;
        this.chatId = chatId;
        this.communicationType = communicationType;
        this.msgId = msgId;
        this.msgType = msgType;
        this.msgContent = msgContent;
        this.token = token;
        this.receiverId = receiverId;
        this.chatType = chatType;
        this.chatSource = chatSource;
        this.protocolVer = protocolVer;
        this.senderName = senderName;
        this.senderAvatar = senderAvatar;
        this.senderId = senderId;
        this.replyContent = replyContent;
        this.replyUserNickName = replyUserNickName;
        this.replyUserId = replyUserId;
        this.videoUrl = videoUrl;
        this.width = width;
        this.height = height;
        this.duration = duration;
    }

}
