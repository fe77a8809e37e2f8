/*
 * Works on the profile cached in the registry's user store under the user id given at
 * construction. A profile update goes to user/update, through the upload channel when the avatar
 * file exists and as a plain request otherwise. On success the reply's user object is copied into
 * the cached profile, which is then handed to the sink. A score change notifies the registered
 * listeners. Friend counts persist in shared preferences keyed by user id, and a rise in the count
 * past a reward threshold calls startGrowing on the farm game service.
 */
package com.elverix.gluon.common.service.user;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.upload.UploadManager;
import com.alibaba.upload.UploadRequest;
import com.alibaba.upload.UploadResponse;
import com.alibaba.upload.callback.UploadCallback;
import com.alibaba.sharkupload.core.UploadParams;
import com.elverix.framework.EnvironmentHolder;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.network.ApiUrlBuilder;
import com.elverix.gluon.common.network.NetworkRequest;
import com.elverix.gluon.common.h.PrefsUtil;
import com.elverix.gluon.common.service.EventSink;
import com.elverix.gluon.common.service.session.FarmGameService;
import com.elverix.gluon.common.service.session.UserStateService;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.game.GameConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户状态服务实现
 * <p>
 * 负责管理用户状态、分数、能量等信息
 *
 */
public final class GluonUserService implements UserStateService {

  /**
   * Key for every profile lookup in the store; set once by the constructor.
   */
  private String userId;
  private UserStore userStore;
  /**
   * Copy-on-write, so a listener may be added or removed while a notification loop iterates.
   */
  private CopyOnWriteArrayList<UserStateService.UserChangeListener> listeners = new CopyOnWriteArrayList<>();


  public GluonUserService(String userId) {
    this.userId = userId;
    // Fetched once here; the updateProfile callback fetches the store from the registry again.
    this.userStore = ObjectRegistry.Holder.get().get(UserStore.class);
  }

  @Override
  public final void updateProfile(final UserProfileUpdate upi, final EventSink sink) {
    UploadRequest upr;
    File file = new File(upi.filePath);
    // 有头像文件时走上传通道，否则走普通请求
    if (file.exists()) {
      UploadParams fur = new UploadParams();
      fur.setServiceKey("upload");
      fur.setProperty("filepath", file.getAbsolutePath());
      upr = fur;
    } else {
      NetworkRequest ntr = new NetworkRequest();
      ntr.setServiceKey("default");
      ntr.setProperty("REQUEST_METHOD", Integer.valueOf(1));
      upr = ntr;
    }
    upr.setServerUrl(ApiUrlBuilder.buildApiUrl("user/update"));
    HashMap<String, String> map = new HashMap();
    // The request names the logged-in user from UserManager, while the success path updates the
    // profile cached under this.userId.
    map.put("user_id", UserManager.getInstance().getUserId());
    map.put("username", upi.username);
    map.put("gender", upi.gender + "");
    map.put("filekey", "avatar");
    // Environment parameters go in last, so on a key clash they replace the user fields above.
    map.putAll(EnvironmentHolder.getInstance().getEnvironment().getParams());
    upr.setParams(map).setCallback(new UploadCallback() {
      @Override
      public final void onSuccess(UploadResponse uploadResponse) {
        // Any reply whose code is not 1 goes straight to the sink with a null object, and the
        // cached profile stays unchanged.
        if (uploadResponse.getResponseCode() != 1) {
          if (sink != null) {
            sink.onEvent(uploadResponse.getResponseCode(), uploadResponse.getResponseBody(), null);
          }
          return;
        }
        Log.i("GluonUserService", "success");
        GameProfile gpf = ObjectRegistry.Holder.get().get(UserStore.class)
            .getUser(GluonUserService.this.userId);
        if (gpf == null) {
          if (sink != null) {
            sink.onEvent(uploadResponse.getResponseCode(), uploadResponse.getResponseBody(), null);
          }
          return;
        }
        String responseBody = uploadResponse.getResponseBody();
        try {
          // Throws JSONException if the body is not JSON or has no user object, and the catch
          // turns that into an error event with a null object.
          JSONObject userJson = new JSONObject(responseBody).getJSONObject("user");
          // Each field is copied only when present and non-empty, so a field the reply leaves out
          // keeps its cached value.
          if (!TextUtils.isEmpty(userJson.optString("username"))) {
            gpf.setTitle(userJson.getString("username"));
          }
          if (!TextUtils.isEmpty(userJson.optString("avatar"))) {
            gpf.setUid(userJson.getString("avatar"));
          }
          if (!TextUtils.isEmpty(userJson.optString("gender"))) {
            // getInt throws for a non-numeric gender; the catch then reports an error, though
            // title and avatar may already have been changed.
            gpf.mapLevel = userJson.getInt("gender");
          }
          if (sink != null) {
            // Success passes the cached profile object itself to the sink, not a copy.
            sink.onEvent(gpf);
          }
        } catch (JSONException e) {
          e.printStackTrace();
          if (sink != null) {
            sink.onEvent(uploadResponse.getResponseCode(), responseBody, null);
          }
        }
      }

      @Override
      public final void onFailure(UploadResponse uploadResponse) {
        Log.i("GluonUserService", "error");
        if (sink != null) {
          sink.onEvent(uploadResponse.getResponseCode(), uploadResponse.getResponseBody(), null);
        }
      }
    });
    // Both branches send through the same upload driver, and the callback above reports the
    // outcome to the sink.
    UploadManager.getDriver().execute(upr);
  }

  @Override
  public final void setEnergy(int stamina) {
    // Without a cached profile the call does nothing.
    GameProfile user = this.userStore.getUser(this.userId);
    if (user == null) {
      return;
    }
    user.setEnergy(stamina);
    Iterator it = this.listeners.iterator();
    while (it.hasNext()) {
      it.next();
    }
  }

  @Override
  public final boolean updateState(long score) {
    boolean addScore;
    GameProfile user = this.userStore.getUser(this.userId);
    if (user == null) {
      return false;
    }
    boolean needNotify = false;
    // The result of addScore decides both whether listeners are told and what this method returns.
    addScore = user.addScore(score);
    Iterator it = this.listeners.iterator();
    while (it.hasNext()) {
      it.next();
    }
    // Each listener gets the same cached profile, and only this case returns true.
    if (addScore) {
      Iterator it2 = this.listeners.iterator();
      while (it2.hasNext()) {
        ((com.elverix.gluon.common.service.session.UserStateService.UserChangeListener) it2.next())
            .onUserChanged(user);
      }
      needNotify = true;
    }
    return needNotify;
  }

  @Override
  public final int getFriendCount(String userId) {
    // Stored per user under the prefix plus the id; 0 when nothing was ever saved.
    return PrefsUtil.getInt(GluonApplication.instance, "friend_count" + userId, 0);
  }

  @Override
  public final void setFriendCount(String userId, int count) {
    PrefsUtil.putInt(GluonApplication.instance, "friend_count" + userId, count);
  }

  @Override
  public final void startGrowingIfNeeded(int friendCount) {
    String userId = UserManager.getInstance().getUserId();
    // Compared with the newly reported count to detect a rise; this method never saves the new
    // count, so callers keep it through setFriendCount.
    int savedFriendCount = getFriendCount(userId);
    boolean shouldGrow = false;
    // Checks the friend-reward thresholds of land indices 15 to 19. Example: saved 2, new 4, first
    // threshold 3 gives 2 < 4 and 4 >= 3, so shouldGrow is set at i = 0. If the count did not
    // rise, no index can match.
    for (int i = 0; i < 5; i++) {
      int fsLandFriendReward = GameConfig.getInstance().getFsLandFriendReward(i + 15);
      if (savedFriendCount < friendCount && friendCount >= fsLandFriendReward) {
        shouldGrow = true;
        break;
      }
    }
    if (!shouldGrow) {
      return;
    }
    FarmGameService farmGameService = ObjectRegistry.Holder.get()
        .getWithKey(FarmGameService.class, UserManager.getInstance().getUserId());
    // startGrowing is called only when the service already reports growing.
    if (farmGameService != null && farmGameService.isGrowing()) {
      farmGameService.startGrowing();
    }
  }

  @Override
  public final void addListener(UserChangeListener listener) {
    // Duplicates are kept, so a listener added twice is called twice per change.
    listeners.add(listener);
  }

  @Override
  public final void removeListener(UserChangeListener listener) {
    listeners.remove(listener);
  }
}
