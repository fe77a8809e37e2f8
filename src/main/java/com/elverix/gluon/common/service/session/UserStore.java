package com.elverix.gluon.common.service.session;

import com.elverix.gluon.feature.farmdata.GameProfile;

/**
 * 用户信息存储接口
 *
 */
public interface UserStore {

  /**
   * 根据userId获取user数据
   *
   * @param userId userId
   */
  GameProfile getUser(String userId);

  /**
   * 存储user数据
   *
   * @param userId userId
   * @param user   user 数据
   */
  void putUser(String userId, GameProfile user);

}
