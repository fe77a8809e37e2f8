/*
 * Declares the data source the presenter loads profiles from and the button actions the header
 * view calls back on the presenter.
 */
package com.elverix.gluon.feature.contacts.profile;

import com.elverix.gluon.common.service.ServiceCallback;
import com.elverix.gluon.feature.farmdata.GameProfile;

interface ProfileContract {
  interface ProfileDataSource {
    void loadProfile(ServiceCallback<GameProfile> callback);
  }

  interface ProfileViewContract {
    interface ProfileViewActions {
      void sendFriendRequest(); // 发送/接受好友请求
      void openFriendGame(); // 进入好友家园
    }
  }
}
