/*
 * Adds an image detail with URL, width and height to the base chat message. The detail object is
 * created together with the message, so it starts non-null.
 */
package com.elverix.framework.chat.net.bean;

import androidx.annotation.Keep;

@Keep
public class ChatStaticImgBean extends ChatMsgBean {

    // 图片详情
    @Keep
    public static class StaticImgDetail {
        public String mImgUrl;
        public int mWidth;
        public int mHeight;
    }

    public StaticImgDetail mStaticImgDetail = new StaticImgDetail();
}
