package com.elverix.gluon.common.service.session;

import com.elverix.gluon.common.service.EventSinkBase;

/**
 * 游戏生命周期管理接口
 *
 */
public interface GameLifecycle {

  /**
   * Worships a deity (religionId) with a religion good of the warehouse, named by goodsName.
   */
  void waterCrop(int religionId, String goodsName, EventSinkBase sink);

  /**
   * Exchanges materials for count religion goods of religionGoodsId.
   */
  void queryFriend(String religionGoodsId, int count, EventSinkBase sink);
}
