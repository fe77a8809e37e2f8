/*
 * Mutable holder of one login request's inputs, built only through static factories. Each factory
 * stamps a type: forToken 8, forPhone 0, forPassword 1, createEmpty 10, forOpenId 20. Each then
 * fills just the fields that kind of login uses. An optional ActivityResultListener can be
 * attached so that activity results are forwarded to whoever started an external step.
 */
package com.elverix.framework.registry.auth;

import android.app.Activity;
import android.content.Intent;

public final class LoginParam {

    /**
     * The private constructor always overwrites this default.
     */
    public int type = 0;
    /**
     * String fields start as "", so fields a factory leaves unset read as empty rather than null.
     */
    public String phone = "";
    public String verCode = "";
    public String password = "";
    /**
     * Only forOpenId sets activity; every other factory leaves it null.
     */
    public Activity activity;
    /**
     * Only forToken writes the token, and in this class only toString reads it.
     */
    private String token = "";
    public String openId = "";
    public String userId = "";

    public interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Set by the caller after construction; it stays null unless assigned.
     */
    public ActivityResultListener listener;

    private LoginParam(int type) {
        this.type = type;
    }

    public static LoginParam forToken(String currentPhone, String token) {
        LoginParam param = new LoginParam(8);
        param.phone = currentPhone;
        param.token = token;
        return param;
    }

    public static LoginParam forPhone(String currentPhone, String verCode) {
        LoginParam param = new LoginParam(0);
        param.phone = currentPhone;
        param.verCode = verCode;
        return param;
    }

    public static LoginParam forPassword(String currentPhone, String password) {
        LoginParam param = new LoginParam(1);
        param.phone = currentPhone;
        param.password = password;
        return param;
    }

    public static LoginParam createEmpty() {
        return new LoginParam(10);
    }

    public static LoginParam forOpenId(Activity activity, String userId, String openId) {
        LoginParam loginParamm = new LoginParam(20);
        loginParamm.activity = activity;
        loginParamm.userId = userId;
        loginParamm.openId = openId;
        return loginParamm;
    }

    /**
     * Returns the listener's answer, or false when no listener is set, so the caller can tell
     * whether the result was handled.
     */
    public final boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (listener != null) {
            return listener.onActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    @Override
    public final String toString() {
        // Every field is written in declaration order, including password, verCode and token, as
        // their raw values.
        final StringBuilder sb = new StringBuilder("LoginParam{");
        sb.append("LoginType=").append(type);
        sb.append(", phone='").append(phone).append('\'');
        sb.append(", verCode='").append(verCode).append('\'');
        sb.append(", password='").append(password).append('\'');
        sb.append(", token='").append(token).append('\'');
        sb.append(", activity=").append(activity);
        sb.append(", openId='").append(openId).append('\'');
        sb.append(", userId='").append(userId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
