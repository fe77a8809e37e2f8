package com.elverix.gluon.common.service.session;

import com.elverix.gluon.common.service.EventSinkBase;

/**
 * 游戏生命周期管理接口
 *
 */
public interface GameLifecycle {

  /**
   * The uid comes after gameId here, and startGameForUser takes the user id first.
   */
  void startGame(int gameId, String uid, EventSinkBase sink);

  void startGameForUser(String userId, int gameId, EventSinkBase sink);
}
