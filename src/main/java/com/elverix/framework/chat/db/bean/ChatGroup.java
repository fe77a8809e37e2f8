/*
 * Holds one chat group's columns in package-private fields that only the constructor sets, with no
 * accessors or validation.
 */
package com.elverix.framework.chat.db.bean;

/**
 * Row of table "CHAT_GROUP"; the fields and the constructor's order are those of ChatGroupDao.
 */
public final class ChatGroup {

    /**
     * Boxed, so it may be null, unlike every other numeric field here.
     */
    Long id;
    String chatId;
    String name;
    String notice;
    String memberIdList;
    long creatorUid;
    String country;
    String category;
    String label;
    int isTelegram;
    String language;
    String desc;
    String resourceList;

    /**
     * Arguments are stored as given, so their order must match the field order exactly, since
     * several neighbouring parameters share the type String.
     */
    public ChatGroup(Long id, String chatId, String name, String notice, String memberIdList, long creatorUid, String country, String category, String label, int isTelegram, String language, String desc, String resourceList) {
        this.id = id;
        this.chatId = chatId;
        this.name = name;
        this.notice = notice;
        this.memberIdList = memberIdList;
        this.creatorUid = creatorUid;
        this.country = country;
        this.category = category;
        this.label = label;
        this.isTelegram = isTelegram;
        this.language = language;
        this.desc = desc;
        this.resourceList = resourceList;
    }
}
