/*
 * Holds one chat session's columns in package-private fields that only the constructor sets, with
 * no accessors or validation.
 */
package com.elverix.framework.chat.db.bean;

/**
 * Row of table "CHAT_SESSION"; the fields and the constructor's order are those of ChatSessionDao.
 */
public final class ChatSession {

    /**
     * The only boxed field, so it may be null, while the int and long fields always hold a value.
     */
    Long id;
    String chatId;
    int userId;
    String name;
    int chatType;
    String icon;
    String lastMsgId;
    long lastMsgTime;
    String lastMsgContent;
    int lastMsgType;
    String lastMsgUserName;
    int unreadNum;
    long modifyTime;

    /**
     * Arguments are stored as given, so callers must keep this positional order, since many
     * adjacent parameters share a type.
     */
    public ChatSession(Long id, String chatId, int userId, String name, int chatType, String icon, String lastMsgId, long lastMsgTime, String lastMsgContent, int lastMsgType, String lastMsgUserName, int unreadNum, long modifyTime) {
        this.id = id;
        this.chatId = chatId;
        this.userId = userId;
        this.name = name;
        this.chatType = chatType;
        this.icon = icon;
        this.lastMsgId = lastMsgId;
        this.lastMsgTime = lastMsgTime;
        this.lastMsgContent = lastMsgContent;
        this.lastMsgType = lastMsgType;
        this.lastMsgUserName = lastMsgUserName;
        this.unreadNum = unreadNum;
        this.modifyTime = modifyTime;
    }
}
