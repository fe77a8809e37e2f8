package com.elverix.gluon.common.service.session;

import com.elverix.gluon.common.service.EventSink;
import com.elverix.gluon.common.service.EventSinkBase;
import com.elverix.gluon.common.service.VarargsEventSink;
import com.elverix.gluon.common.service.farmgame.sync.OpResultListener;
import com.elverix.gluon.common.service.farmgame.sync.OperationFilter;
import com.elverix.gluon.common.service.farmgame.sync.SyncListener;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.game.Farm;

/**
 * 游戏内容相关操作接口
 *
 */
public interface FarmGameService {

  /**
   * 获取用户对应的游戏
   */
  Farm getGame();

  /**
   * 获取 Farm
   */
  Farm getGameByUser(String userId);

  /**
   * 设置当前profile体力值
   */
  void setStamina(int energy);

  void setLandState(int landId, int state);

  /**
   * 土地里面作物状态更新
   */
  void updateLandCrop(int landId, int state, int cropState);

  /**
   * 异步 土地里面作物状态更新
   */
  void updateLandCropAsync(int landId, int state, int cropState, EventSink sink);

  /**
   * 异步更新
   */
  void setLandStateAsync(int landId, int state, EventSink sink);

  void setLandValue(int landId, long value);

  void setLandValueCallback(int landId, EventSinkBase callback);

  void setLandOwner(int state, String userId, EventSink sink);

  /**
   * 添加体力值监听
   */
  void addStaminaListener(StaminaListener listener);

  void setCallback(EventSinkBase callback);

  /**
   * 设置过滤器
   */
  void setFilter(OperationFilter filter);

  /**
   * 设置结果回调
   */
  void setResultListener(OpResultListener listener);

  void setUserLandState(String userId, int landId, int state, EventSink sink);

  void setUserLandOwner(String userId, int id, String time, EventSink sink);

  void setUserLand(String userId, int state, EventSink sink);

  void setUserEvent(String userId, VarargsEventSink sink);

  /**
   * StaminaGrowReceiver reads stamina from this profile after adding stamina, so it should not
   * return null while growing.
   */
  GameProfile getProfile();

  /**
   * 把指定的土地从游戏数据中移除
   */
  void removeLand(int landId);

  void clearLand(int landId, int state, EventSink sink);

  void removeLandCallback(int landId, EventSinkBase callback);

  void removeStaminaListener(StaminaListener listener);

  void removeFilter(OperationFilter filter);

  void removeResultListener(OpResultListener listener);

  /**
   * 移除某个用户数据
   *
   * @param userId userId
   */
  void removeUser(String userId);

  void removeUserLand(String userId, int state, EventSink sink);

  /**
   * 开始增长
   */
  void startGrowing();

  void switchUser(String userId);

  void switchUserLand(String userId, int state, EventSink sink);

  void reset();

  /**
   * 增加体力值
   */
  void addStamina();

  /**
   * Checked before startGrowing() in GluonUserService and before addStamina() in
   * StaminaGrowReceiver. Both of those look the service up per user id.
   */
  boolean isGrowing();

  boolean isReady();

  boolean isFull();

  void pause();

  /**
   * 恢复生长
   */
  void resume();


  /**
   * A SyncListener that addStaminaListener registers and removeStaminaListener drops.
   */
  interface StaminaListener extends SyncListener {

    void onStaminaChanged();
  }
}
