/*
 * Hosts the profile screen for another user. onCreate reads the "userId" extra and builds a
 * FriendProfileView, a FriendProfileRepository for that user, and a FriendProfilePresenter keyed
 * by the signed-in user's id. It then forwards onCreate, onResume, onPause and onDestroy to the
 * presenter's onCreate, onStart, onStop and onDestroy. On finish, the loaded user's id, name and
 * relation go back to the caller as the activity result.
 */
package com.elverix.gluon.feature.contacts.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.elverix.framework.utils.statusbar.StatusBarHelper;
import com.elverix.gluon.base.BaseActivity;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.feature.farmdata.UserManager;

/**
 * 主动方：如陌生人或别人的farm页面
 */
public class FriendProfileActivity extends BaseActivity {
  private FriendProfilePresenter presenter;
  private FriendProfileView profileView;
  private ProfileContract.ProfileDataSource dataSource;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without an intent there is no user id to load, so the screen closes before the presenter
    // exists; finish() below copes with that through its presenter null check.
    if (getIntent() == null) {
      FileLogger.error("FriendProfileActivity", "getIntent() is null");
      finish();
      return;
    }

    // Profile 页面设置沉浸式状态栏
    StatusBarHelper.setStatusBarColor(this, Color.TRANSPARENT, false, true);

    // 数据
    String userId = getIntent().getStringExtra("userId");
    // UI
    profileView = new FriendProfileView(this);
    setContentView(profileView);
    dataSource = new FriendProfileRepository(userId);
    presenter = new FriendProfilePresenter(this, profileView, dataSource, UserManager.getInstance().getUserId());

    presenter.onCreate(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    presenter.onStart();
  }

  @Override
  public void onPause() {
    super.onPause();
    presenter.onStop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    presenter.onDestroy();
  }

  @Override
  public void finish() {
    // TODO: 结果回传统一方法
    if (presenter != null && presenter.profileInfo != null) {
      Intent data = new Intent();
      data.putExtra("userId", presenter.profileInfo.userId);
      data.putExtra("userName", presenter.profileInfo.title);
      data.putExtra("relation", presenter.relation);
      presenter.activity.setResult(Activity.RESULT_OK, data);
    }
    super.finish();
  }
}
