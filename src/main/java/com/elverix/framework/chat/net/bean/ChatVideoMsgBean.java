/*
 * Adds video details (URL, width, height and duration) to the base chat message. They sit in a
 * detail object created together with the message, so it is non-null on a new instance.
 */
package com.elverix.framework.chat.net.bean;

import androidx.annotation.Keep;

@Keep
public class ChatVideoMsgBean extends ChatMsgBean {

    @Keep
    public static class VideoDetail {
        public String mVideoUrl; // 视频地址
        public int mWidth;// 宽
        public int mHeight; // 高
        public long mDuration; // 时长

        /**
         * Lists all four fields for logging. The URL is wrapped in quotes, so an empty URL shows
         * as '' and a null one as 'null'.
         */
        @Override
        public String toString() {
            return "VideoDetail{" +
                    "mVideoUrl='" + mVideoUrl + '\'' +
                    ", mWidth=" + mWidth +
                    ", mHeight=" + mHeight +
                    ", mDuration=" + mDuration +
                    '}';
        }
    }

    public VideoDetail mVideoDetail = new VideoDetail();
}
