/*
 * Drives the profile screen: it asks the data source for the profile, applies each non-null result
 * to the header and input view on the main thread, and turns header button taps into FriendService
 * calls. The header is a ProfileHeaderView added to the list through MomentsListController, and it
 * calls back into this presenter. profileInfo, activity and relation are package-visible so
 * FriendProfileActivity.finish can read them into its result.
 */
package com.elverix.gluon.feature.contacts.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.uc.gluon.R;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.common.service.ServiceCallback;
import com.elverix.gluon.common.service.session.FriendService;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.friends.FriendGameActivity;
import com.elverix.gluon.feature.moments.MomentPresenter;

public final class FriendProfilePresenter extends MomentPresenter
    implements ProfileContract.ProfileViewContract.ProfileViewActions {
  GameProfile profileInfo;
  Activity activity;
  /**
   * Relation code handed back to the caller: 1 after sending a request, 3 after accepting one.
   */
  int relation;

  private ProfileContract.ProfileDataSource dataSource;
  private String currentUserId;
  private FriendService friendService;
  private MomentsListController momentsController;
  private FriendProfileView profileView;

  public FriendProfilePresenter(Activity activity, FriendProfileView profileView,
                                ProfileContract.ProfileDataSource dataSource, String currentUserId) {
    super(profileView, 0); //TODO 其他view不应该set
    this.currentUserId = currentUserId;
    this.activity = activity;
    this.dataSource = dataSource;
    // Looked up by the signed-in user id, the same key FriendProfileRepository uses.
    this.friendService = ObjectRegistry.Holder.get().getWithKey(FriendService.class, currentUserId);

    // 控制器
    momentsController = new MomentsListController(new ProfileHeaderView(activity, this));

    this.profileView = profileView;
    profileView.getMomentListView().addHeaderView(momentsController.headerView);

    // Profile 页面不需要底部输入view
    profileView.setInputViewVisibility(View.GONE);
  }

  @Override
  public void onCreateContent(Bundle savedInstanceState) {
    super.onCreateContent(savedInstanceState);
    // The repository may call back twice, first with a cached profile and then with the fetched
    // one; each non-null result replaces profileInfo and redraws the header.
    dataSource.loadProfile(new ServiceCallback<GameProfile>() {

      @Override
      public void onResult(GameProfile profileInfo) {
        if (profileInfo != null) {
          FriendProfilePresenter.this.profileInfo = profileInfo;
          MainThreadUtil.runOnMainThread(this::applyProfile);
        }
      }

      @Override
      public void onLog(int level, String format, Object... args) {
      }

      @Override
      public void onFinish() {
      }

      // Reads the presenter's profileInfo field rather than the callback argument, so a posted run
      // shows the newest profile even if a later result arrived before it ran.
      private void applyProfile() {
        momentsController.headerView.setProfileInfo(profileInfo);
        momentsController.setFriendButtonState(profileInfo.stage);

        // 好友状态显示输入 view
        profileView.setInputViewVisibility(profileInfo.stage == 3 ? View.VISIBLE : View.GONE);
      }
    });
  }

  @Override
  public void onStartContent() {
    super.onStartContent();
  }

  @Override
  public void onStopContent() {
    super.onStopContent();
  }

  @Override
  public void onDestroyContent() {
    super.onDestroyContent();
  }

  @Override
  public void sendFriendRequest() {
    //0:未添加 1：发送邀请中 2：收到添加好友申请 3：已添加
    if (profileInfo.stage == 2) {
      friendService.acceptFriendRequest(profileInfo.userId, null);
      relation = 3;
    } else {
      friendService.sendFriendRequest(profileInfo.userId, null);
      relation = 1;
    }
    ToastUtils.show((GluonApplication.instance.getString(R.string.gluon_friend_friend_request_send)));
    momentsController.setFriendButtonState(relation);
  }

  @Override
  public void openFriendGame() {
    if (profileInfo == null) {
      return;
    }
    FriendGameActivity.startFriendGame(profileInfo.userId, currentUserId);
  }
}
