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
   * StaminaGrowReceiver reads stamina from this profile after adding stamina, so it should not
   * return null while growing.
   */
  GameProfile getProfile();

  /**
   * 设置当前profile体力值
   */
  void setStamina(int stamina);

  /**
   * Adds prize coins to the profile (local only).
   */
  void addGold(int coins);

  /**
   * Adds one seed of the good to the warehouse (local only).
   */
  void useItem(String goodsId);

  void claimTask(int stamina);

  /**
   * Loads the own farm: user, warehouse and lands, and starts the sync core.
   */
  void initFarm(EventSinkBase sink);

  /**
   * Enters a friend's farm; leave it with refreshFriend.
   */
  void refreshFriendFarm(String friendUid, VarargsEventSink sink);

  void refreshFriend(String friendUid);

  /**
   * Reloads the user and the temporary warehouse from the server.
   */
  void refreshPeople();

  void sowSeed(int landId, String seedId, EventSink sink);

  void sowFriendSeed(String ownerId, int landId, String seedId, EventSink sink);

  /**
   * landIndex below 15 is an own land, 15 and above a land of the friend's plot.
   */
  void reapCrop(int landId, int landIndex, EventSink sink);

  void reapFriendCrop(String friendId, int landId, EventSink sink);

  void stealCrop(String friendUid, int landId, EventSink sink);

  void buyItem(String goodsId, int count, EventSink sink);

  /**
   * goodsType: 1 seed, 2 grown product.
   */
  void sellItem(String goodsId, int goodsType, int count, EventSink sink);

  void buyLand(int landId, int landType, int landIndex, EventSink sink);

  void buyCapacity(int unitPrice, int unlockSize, EventSink sink);

  /**
   * Called when the server gave a bought land its id.
   */
  void unlockLand(int landId, int landIndex);

  /**
   * 接受临时仓库中的物品
   */
  void queryShop(int recordId, EventSinkBase sink);

  /**
   * 拒绝临时仓库中的物品
   */
  void queryWarehouse(int recordId, EventSinkBase sink);

  /**
   * Mini-game gold, user/ef: operateType 1 adds gold, -1 spends it.
   */
  void updateLevel(int gameId, int operateType, int gold);

  /**
   * Mini-game score, rank/uminigameranking.
   */
  void reportEvent(int gameId, long score);

  /**
   * 添加体力值监听
   */
  void addListener(StaminaListener listener);

  void removeListener(StaminaListener listener);

  /**
   * 设置过滤器
   */
  void addEvent(OperationFilter filter);

  void removeEvent(OperationFilter filter);

  /**
   * 设置结果回调
   */
  void addObserver(OpResultListener listener);

  void removeObserver(OpResultListener listener);

  /**
   * 开始增长
   */
  void startGrowing();

  /**
   * 增加体力值
   */
  void addStamina();

  /**
   * Checked before startGrowing() in GluonUserService and before addStamina() in
   * StaminaGrowReceiver. Both of those look the service up per user id.
   */
  boolean isGrowing();

  /**
   * True while the sync core waits for the network.
   */
  boolean isReady();

  /**
   * True while the sync core waits for a retry after a network failure.
   */
  boolean isFull();

  void pause();

  /**
   * 恢复生长
   */
  void resume();


  /**
   * A SyncListener that addListener registers and removeListener drops.
   */
  interface StaminaListener extends SyncListener {

    void onStaminaChanged();
  }
}
