/*
 * Builds a new set of login parameters on each call: UI shown, phone auto-filled, Facebook and
 * guest login offered, WhatsApp hidden.
 */
package com.elverix.gluon.common.service.login;

import com.elverix.framework.login.flow.LoginParams;

/**
 * 登录配置工厂类
 *
 */
public final class LoginConfigFactory {

  /**
   * 创建登录配置
   *
   * @return 登录参数配置
   */
  public static LoginParams createLoginConfig() {
    LoginParams config = new LoginParams();

    config.showUi = true;
    config.autoFillPhone = true;
    config.showWhatsApp = false;
    config.showFacebook = true;
    config.showGuest = true;

    return config;
  }
}
