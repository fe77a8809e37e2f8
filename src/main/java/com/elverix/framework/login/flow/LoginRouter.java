package com.elverix.framework.login.flow;

import android.app.Activity;

/**
 * 登录模块路由，将自动跳到对应模块流程中去
 *
 */
public interface LoginRouter {

    /**
     * 触发登陆流程
     *
     * @param stackBased 当前Activity
     * @param preparams  预注册参数
     */
    void startLogin(Activity stackBased, LoginParams preparams);

    /**
     * 选择国家代码
     *
     * @param stackBased 当前Activity
     */
    void selectCountry(Activity stackBased, int index);

    /**
     * 执行手机验证
     *
     * @param stackBased 当前Activity
     * @param newParams  最新登录参数
     */
    void verifyPhone(Activity stackBased, LoginParams newParams);

    /**
     * 重置密码
     *
     * @param stackBased 当前Activity
     * @param newParams  最新登录参数
     */
    void resetPassword(Activity stackBased, LoginParams newParams);

    /**
     * 注册，并设置密码
     *
     * @param stackBased 当前Activity
     * @param newParams  最新登录参数
     */
    void registerWithPassword(Activity stackBased, LoginParams newParams);

    /**
     * 密码登录
     *
     * @param stackBased 当前Activity
     * @param newParams  最新登录参数
     */
    void loginWithPassword(Activity stackBased, LoginParams newParams);

    /**
     * 跳转到帮助界面
     *
     * @param stackBased 当前Activity
     */
    void showHelp(Activity stackBased);

    void clearSession();

    void addCallback(LoginCallback callback);

    void removeCallback(LoginCallback callback);

    interface LoginCallback {

        void onLoginFinished();

    }

}
