/*
 * Profile header shown above the moments list. It fills name, avatar, id and gender from a
 * GameProfile and shows the friend-button state the presenter sets. Taps on the add-friend layout
 * go back through ProfileViewActions, chosen by that stored state. A scroll listener on the header
 * background tints the status bar: white or fading once the background is off the top of the
 * screen, transparent when it comes back.
 */
package com.elverix.gluon.feature.contacts.profile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.gluon.R;
import com.elverix.framework.utils.statusbar.StatusBarHelper;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.common.overlay.GuideUtils;
import com.elverix.gluon.feature.farmdata.GameProfile;

public final class ProfileHeaderView extends FrameLayout implements View.OnClickListener {
  private ImageView avatarView;
  private TextView nicknameView;
  private TextView userIdView;
  private ImageView genderView;
  private ImageView headBgView;
  private boolean headerScrolledPast = false;
  private ProfileContract.ProfileViewContract.ProfileViewActions actions;
  private TextView relationView;
  private ImageView addedIcon;

  private View friendLayout;
  private View addFriendLayout;
  private ImageView addFriendIcon;
  private TextView addFriendText;
  private CharSequence addFriendDefaultText;
  private View addedLayout;

  /**
   * Last stage passed to setFriendButtonState, 0 until then; onClick reads it to pick the action.
   */
  private int friendButtonState;
  private int statusBarColor;
  /**
   * True between a detach and the next attach of this header; the scroll listener reads it in the
   * top-0 case.
   */
  private boolean detachedFromWindow = false;

  public ProfileHeaderView(Context context, ProfileContract.ProfileViewContract.ProfileViewActions actions) {
    super(context);

    this.actions = actions;

    LayoutInflater.from(getContext()).inflate(R.layout.layout_friend_profile_header, this);
    avatarView = (ImageView)findViewById(R.id.ivAvatar);
    nicknameView = (TextView)findViewById(R.id.tvNickName);
    userIdView = (TextView)findViewById(R.id.tvUserId);
    genderView = (ImageView)findViewById(R.id.ivGender);
    headBgView = (ImageView)findViewById(R.id.head_bg);
    avatarView.setOnClickListener(this);

    // 朋友关系
    relationView = (TextView)findViewById(R.id.tvRelation);
    addedIcon = (ImageView)findViewById(R.id.ivAddedIcon);
    friendLayout = findViewById(R.id.llFriend);

    // Default id = 0
    friendLayout.setVisibility(View.INVISIBLE);

    addFriendLayout = findViewById(R.id.llAddFriend);
    addFriendIcon = (ImageView)findViewById(R.id.ivAddFriend);
    addFriendText = (TextView)findViewById(R.id.tvAddFriend);
    // Kept so states 0 and 2 can restore the original label after state 3 has replaced it with the
    // into-farm text.
    addFriendDefaultText = addFriendText.getText();
    addFriendLayout.setOnClickListener(this);

    addedLayout = findViewById(R.id.llAdded);
    addedLayout.setOnClickListener(this);

    final View title = this;
    // add头部标题栏背景渐变
    headBgView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
      @Override
      public void onScrollChanged() {

        Rect targetRect = GuideUtils.getScreenRect(headBgView);

        // 滑动超过 headerView
        if (targetRect.bottom <= 0) {
          headerScrolledPast = true;

          // 通过 avatarView 的 y 值判断渐变百分比
          Rect teamLogoRect = GuideUtils.getScreenRect(avatarView);

          if (teamLogoRect.bottom <= 0) {
            statusBarColor = Color.WHITE;
          } else {
            int alpha;
            // Alpha rises as the avatar bottom nears the top; e.g. avatar bottom 50 and background
            // bottom -150 give 255 - 255*(-50)/(-200) = 191.25, cast to 191.
            alpha = (int)(255.0f - 255.0f * (-teamLogoRect.bottom) / ((float)(targetRect.bottom - teamLogoRect.bottom)));
            statusBarColor = Color.argb(alpha, 0xFF, 0xFF, 0xFF);
          }
          StatusBarHelper.setStatusBarColor((Activity) getContext(), statusBarColor, true, true);
        } else {
          // 往下滑动过程 滑动距离小于 headerView, 恢复默认透明
          if (targetRect.top != 0) {
            headerScrolledPast = false;
            StatusBarHelper.setStatusBarColor((Activity) getContext(), Color.TRANSPARENT, false, true);
          } else {
            // 向上滑动过程 滑动距离小于 headerView
            if (detachedFromWindow) {
              headerScrolledPast = true;
              statusBarColor = Color.WHITE;
              StatusBarHelper.setStatusBarColor((Activity) getContext(), statusBarColor, true, true);
            }
          }
        }
      }
    });

    title.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View v) {
        detachedFromWindow = false;
      }

      @Override
      public void onViewDetachedFromWindow(View v) {
        detachedFromWindow = true;
      }
    });
  }

  /**
   * Null is ignored, so the header keeps what it shows. uid is passed to ImageLoader as the avatar
   * URL; mapLevel 1 or 2 picks sex_man or sex_woman, and any other value hides the gender icon.
   */
  public final void setProfileInfo(GameProfile profileInfo) {
    if (profileInfo == null) {
      return;
    }

    nicknameView.setText(profileInfo.title);
    ImageLoader.loadUrl(profileInfo.uid, avatarView);
    userIdView.setText("AajaFrenz ID: " + profileInfo.sessionId);
    genderView.setVisibility(View.VISIBLE);
    if (profileInfo.mapLevel == 1) {
      genderView.setImageResource(R.drawable.sex_man);
    } else if (profileInfo.mapLevel == 2) {
      genderView.setImageResource(R.drawable.sex_woman);
    } else {
      genderView.setVisibility(View.GONE);
    }
  }


  @Override
  public void onClick(View v) {
    // Only the add-friend layout acts. State 3 opens the friend's farm; states 0 and 2 both call
    // sendFriendRequest, where the presenter chooses between accepting and sending; state 1 does
    // nothing.
    if (v.getId() == R.id.llAddFriend) {
      if (friendButtonState == 3) {
        actions.openFriendGame();
      } else if (friendButtonState == 0) {
        actions.sendFriendRequest();
      } else if (friendButtonState == 2) {
        actions.sendFriendRequest();
      }
    }
  }

  /**
   * Always reveals the friend row first. States 0 and 2 show the add button with its original
   * label. State 1 shows only the request-sent label. State 3 shows the into-farm button without
   * its icon plus the friends label with its icon. Other values change nothing but the stored
   * state.
   */
  public void setFriendButtonState(int friendStage) {
    this.friendButtonState = friendStage;
    // 0:未添加 1：发送邀请中 2：收到添加好友申请 3：已添加
    friendLayout.setVisibility(View.VISIBLE);
    switch (friendStage) {
      case 0:
      case 2:
        addFriendLayout.setVisibility(View.VISIBLE);
        addFriendIcon.setVisibility(View.VISIBLE);
        addFriendText.setText(addFriendDefaultText);
        addedLayout.setVisibility(View.GONE);
        break;
      case 1:
        //request send
        addFriendLayout.setVisibility(View.GONE);
        addedLayout.setVisibility(View.VISIBLE);
        relationView.setText(GluonApplication.instance.getString(R.string.request_send));
        addedIcon.setVisibility(View.GONE);
        break;
      case 3:
        addFriendLayout.setVisibility(View.VISIBLE);
        addFriendIcon.setVisibility(View.GONE);
        addFriendText.setText(GluonApplication.instance.getString(R.string.gluon_friend_profile_into_farm));
        addedLayout.setVisibility(View.VISIBLE);
        relationView.setText(GluonApplication.instance.getString(R.string.friends));
        addedIcon.setVisibility(View.VISIBLE);
      default:
        break;
    }
  }
}
