/*
 * Supplies one user's profile from the signed-in user's FriendService. loadProfile first hands
 * over any cached friend entry, then fetches the user remotely and forwards that result and its
 * log calls to the same callback. A caller can therefore get onResult twice, and the remote result
 * may be null.
 */
package com.elverix.gluon.feature.contacts.profile;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.common.service.ServiceCallback;
import com.elverix.gluon.common.service.ServiceConstants;
import com.elverix.gluon.common.service.session.FriendService;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;

/**
 * 陌生人profile数据获取
 */
public final class FriendProfileRepository implements ProfileContract.ProfileDataSource {
  private FriendService friendService;
  private String userId;

  public FriendProfileRepository(String userId) {
    this.userId = userId;
    String currentUserId = UserManager.getInstance().getUserId();
    this.friendService = ObjectRegistry.Holder.get().getWithKey(FriendService.class, currentUserId);
  }

  @Override
  public final void loadProfile(ServiceCallback<GameProfile> callback) {
    // 优先从缓存加载
    GameProfile cachedInfo = friendService.getFriend(userId);
    // A cache miss is silent; only the remote fetch reports in that case.
    if (cachedInfo != null) {
      callback.onResult(cachedInfo);
    }

    // 从远程仓库加载
    friendService.fetchUser(userId, ServiceConstants.DEFAULT_KEY, new ServiceCallback<GameProfile>() {
      @Override
      public void onResult(GameProfile newProfile) {
        if (callback != null) {
          callback.onResult(newProfile);
        }
      }

      @Override
      public void onLog(int level, String format, Object... args) {
        if (callback != null) {
          callback.onLog(level, format, args);
        }
      }

      // The remote onFinish is not passed on, so the caller's own onFinish is never invoked from
      // here.
      @Override
      public void onFinish() {

      }
    });
  }
}
