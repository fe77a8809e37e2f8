/*
 * Extends the base chat message with a nested type holding an image URL plus its width and height.
 */
package com.elverix.framework.chat.net.bean;

import androidx.annotation.Keep;

public final class ChatDynamicImgBean extends ChatMsgBean {

    // 图片详情
    @Keep
    public static class DynamicImgDetail {
        public String mImgUrl;
        public int mWidth;
        public int mHeight;
    }
}
