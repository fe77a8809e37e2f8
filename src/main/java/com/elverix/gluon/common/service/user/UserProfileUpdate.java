/*
 * Carries the name, gender and optional avatar file path of a profile update; GluonUserService
 * reads these package-private fields directly.
 */
package com.elverix.gluon.common.service.user;

/**
 * 用户信息更新请求
 *
 */
public final class UserProfileUpdate {

  String username;
  String filePath;
  int gender;

  /**
   * Takes no avatar path, so filePath keeps the default set just above.
   */
  public UserProfileUpdate(String username, int gender) {
    this.username = "";
    this.filePath = "";
    this.gender = -1;

    this.username = username;
    this.gender = gender;
  }

  public UserProfileUpdate(String username, int gender, String filePath) {
    this.username = "";
    this.filePath = "";
    this.gender = -1;

    this.username = username;
    this.filePath = filePath;
    this.gender = gender;
  }
}
