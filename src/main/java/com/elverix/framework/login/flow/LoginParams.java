/*
 * Serializable set of phone-login options and entered values, carried between screens in intents
 * and saved state under the "INTENT_CONTEXT" key, and filled in by the login view before it routes
 * on.
 */
package com.elverix.framework.login.flow;

import java.io.Serializable;

public final class LoginParams implements Serializable {

    /**
     * 用户本地ID，可传空
     */
    public String accountId = "";

    /**
     * 当前用户国别码
     */
    public String countryCode = "";

    /**
     * 当前用户手机号
     */
    public String phoneNumber = "";

    public boolean autoFillPhone = true;

    public boolean showUi = true;

    public int codeLength = 4;

    /**
     * 显示Whatsapp登录
     */
    public boolean showWhatsApp = false;

    /**
     * 显示Facebook登录
     */
    public boolean showFacebook = false;

    /**
     * 显示游客登录
     */
    public boolean showGuest = false;

    public boolean needsVerification;

    /**
     * 是否已经注册
     */
    public boolean isRegistered;

    @Override
    public Object clone() {
        // The copy is built field by field rather than through Object.clone, so a field added to
        // the class must be copied here too or the copy keeps its default; string fields are
        // shared by reference.
        LoginParams that = new LoginParams();

        that.showGuest = this.showGuest;
        that.showFacebook = this.showFacebook;
        that.showWhatsApp = this.showWhatsApp;
        that.accountId = this.accountId;
        that.countryCode = this.countryCode;
        that.showUi = this.showUi;
        that.autoFillPhone = this.autoFillPhone;
        that.needsVerification = this.needsVerification;
        that.isRegistered = this.isRegistered;
        that.phoneNumber = this.phoneNumber;
        that.codeLength = this.codeLength;

        return that;
    }

}
