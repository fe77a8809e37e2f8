/*
 * Holds one chat contact's profile as a serializable record. ChatUserDao maps it to the CHAT_USER
 * table, reading and writing the package-private fields directly.
 */
package com.elverix.framework.chat.db.bean;

import java.io.Serializable;

/**
 * Entity mapped to table "CHAT_USER".
 */
public final class ChatUser implements Serializable {

    public static final long serialVersionUID = 101L;

    /**
     * Stored in the _id primary-key column. Being a primitive long, it is never null and defaults
     * to 0 on a new instance.
     */
    long userId;
    String userName;
    String headUrl;
    String desc;
    String phone;
    String whatsappNum;
    String facebookNum;
    int gender;
    String birthday;
    int age;
    String country;
    String email;
    /**
     * Persisted by ChatUserDao as 1 or 0 in IS_FRIEND and read back as true for any non-zero
     * value.
     */
    boolean isFriend;
    String chatId;

    public ChatUser() {
    }

    public ChatUser(long userId, String userName, String headUrl, String desc, String phone, String whatsappNum, String facebookNum, int gender, String birthday, int age, String country, String email, boolean isFriend, String chatId) {
        this.userId = userId;
        this.userName = userName;
        this.headUrl = headUrl;
        this.desc = desc;
        this.phone = phone;
        this.whatsappNum = whatsappNum;
        this.facebookNum = facebookNum;
        this.gender = gender;
        this.birthday = birthday;
        this.age = age;
        this.country = country;
        this.email = email;
        this.isFriend = isFriend;
        this.chatId = chatId;
    }

}
