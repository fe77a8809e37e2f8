/*
 * Declares the user state operations: energy, score, friend counts per user, starting growth,
 * profile updates, and listeners told of a changed profile.
 */
package com.elverix.gluon.common.service.session;

import com.elverix.gluon.common.service.EventSink;
import com.elverix.gluon.common.service.user.UserProfileUpdate;
import com.elverix.gluon.feature.farmdata.GameProfile;

/**
 * 用户状态服务：分数、能量、头像等
 *
 */
public interface UserStateService {

  void setEnergy(int energy);

  boolean updateState(long score);

  int getFriendCount(String userId);

  void setFriendCount(String userId, int count);

  void startGrowingIfNeeded(int friendCount);

  /**
   * 包含修改头像
   */
  void updateProfile(UserProfileUpdate upi, EventSink sink);

  void addListener(UserChangeListener listener);

  void removeListener(UserChangeListener listener);

  /**
   * Gets the changed profile after it was registered through addListener.
   */
  interface UserChangeListener {

    void onUserChanged(GameProfile user);
  }
}
