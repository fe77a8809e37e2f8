/*
 * Forms the base network shape of a chat message, which the image and video beans extend. The
 * sender and reply parts are created together with the message, so they are non-null on a new
 * instance. The strings start empty rather than null, and the protocol version defaults to 2.
 * @Keep keeps the class and its members from being removed by code shrinking.
 */
package com.elverix.framework.chat.net.bean;

import androidx.annotation.Keep;

@Keep
public class ChatMsgBean {

    public int mApp; // 应用类型
    public long mMessageTime;	//消息时间戳
    public int mCommunicationType = 0;// 消息通信类型
    public String mChatId = "";
    public int mChatType = 0;
    public int mChatSource = 1;
    public String mMsgId = "";// 消息id
    public int mMsgType = 0;// 消息类型
    public String mMsgContent = "";// 消息内容
    public long mToken;
    public int mReceiverId; // 用户id
    public Sender mSender = new Sender();// 消息发送方信息
    public ReplyMsg mReplyMsg = new ReplyMsg(); // 消息回执部分
    public int mProtocolVer = 2;// 消息协议版本

    // 发送者
    @Keep
    public static class Sender {
        public String mSenderAvatar;// 发送者头像地址，
        public String mSenderName;// 消息发送者昵称
        public int mSenderId;// 发送者用户id
    }

    // 回执部分
    @Keep
    public static class ReplyMsg {
        public String mReplyContent; // 消息内容
        public String mReplyUserNickName;
        public int mReplyUserId; // 回执方id
        public int mReplyMsgType; // 消息类型
    }
}
