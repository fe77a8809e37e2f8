package com.elverix.gluon.common.push;

/**
 * Called by FcmService after each successfully parsed data payload.
 */
public interface MessageListener {

    /**
     * 处理完推送消息后回调
     */
    void onMessage(int messageType, String fromAppUid);
}
