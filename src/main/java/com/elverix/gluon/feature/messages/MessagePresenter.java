/*
 * Drives the message screen. It builds the MessageListLayout and registers itself as the list's
 * callback, as MessageModel's listener and as a FriendService listener. Model results go to the
 * list view, replacing it on load types 0 and 1 and appending otherwise. MainView's red dot is
 * shown when messages arrive while the component is not STARTED and the newest time differs from
 * the read mark stored under message_feed_red_point. Clicks open a friend profile, a friend's game
 * or a level-up dialog, depending on the message type.
 */
package com.elverix.gluon.feature.messages;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import com.uc.gluon.R;
import com.elverix.framework.lifecycle.LifecycleComponent;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.h.PrefsUtil;
import com.elverix.gluon.common.network.ListLoadCallback;
import com.elverix.gluon.common.service.EventSinkBase;
import com.elverix.gluon.common.service.session.FriendService;
import com.elverix.gluon.common.service.session.UserStateService;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.common.util.IntentBuilder;
import com.elverix.gluon.feature.analytics.ReportHelper;
import com.elverix.gluon.feature.contacts.profile.FriendProfileActivity;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.levelup.LevelUpDialog;
import com.elverix.gluon.feature.friends.FriendGameActivity;
import com.elverix.gluon.feature.main.MainView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MessagePresenter extends LifecycleComponent
    implements ListLoadCallback<MessageItem>, FriendService.FriendListListener,
    MessageListView.MessageListListener {

  public MessageListLayout view;
  private Context context;
  private long lastRedPoint = 0, latestTime = 0;
  private MessageModel messageModel;
  private List<MessageItem> messages = new ArrayList<>(0);
  private FriendService messageService;
  private String identify;

  public MessagePresenter(Context context, String identify) {
    this.context = context;
    this.identify = identify;
    this.view = new MessageListLayout(context);
    this.view.setMessageViewCallback(this);
    this.messageModel = MessageModel.getInstance();
    // The model is a singleton, so this replaces any listener an earlier presenter set.
    this.messageModel.listener = this;
    this.messageService = ObjectRegistry.Holder.get()
        .getWithKey(FriendService.class, UserManager.getInstance().getUserId());
  }

  @Override
  public final void onCreateContent(Bundle savedInstanceState) {
    if (this.messageService != null) {
      this.messageService.addListener(this);
    }
    this.lastRedPoint = PrefsUtil.getLong(GluonApplication.instance, "message_feed_red_point", 0);
    // Passes 0 to requestData, so the first load is a refresh.
    getAdjustedPosition(0);
  }

  @Override
  public final void onStartContent() {
    MainView.showRedDot(this.view, 3, false);
    // Opening the screen marks the newest known message as read and persists that mark.
    this.lastRedPoint = this.latestTime;
    PrefsUtil.putLong(GluonApplication.instance, "message_feed_red_point", lastRedPoint);
  }

  @Override
  public final void onStopContent() {
  }

  @Override
  public final void onDestroyContent() {
    if (this.messageService != null) {
      this.messageService.removeListener(this);
    }
    // Clears the shared listener only if no newer presenter has replaced it.
    if (this.messageModel.listener == this) {
      this.messageModel.listener = null;
    }
  }

  @Override
  public final void onData(List<MessageItem> messages, int loadType) {
    // Holds the list from the latest callback; after an append, this is just the new page.
    this.messages = messages;
    if ((loadType == 0 || loadType == 1) && messages != null && !messages.isEmpty()) {
      // Only refreshes move latestTime, which is taken from the first and newest item.
      this.latestTime = messages.get(0).time;
    }
    if (getLifecycle().getCurrentState() != Lifecycle.State.STARTED) {
      // For example, a stored mark of 100 and a newest time of 120 while the screen is not started
      // shows the dot. While started, the mark just follows latestTime in memory.
      if (messages != null && messages.size() > 0 && this.latestTime != this.lastRedPoint) {
        MainView.showRedDot(this.view, 3, true);
      }
    } else {
      this.lastRedPoint = this.latestTime;
    }
    if (loadType == 1 || loadType == 0) {
      this.view.listView.setData(messages);
    } else {
      this.view.listView.appendData(messages);
    }
  }

  @Override
  public final void onFinish() {
    // Called by the model only when requestData fails.
    this.view.listView.showErrorMessage(
        this.view.getContext().getResources().getString(R.string.network_error));
  }

  @Override
  public final void onFriendsUpdated(Map<String, GameProfile> updated) {
  }

  @Override
  public final void onNewFriends(Map<String, GameProfile> newFriends) {
    // Items whose sender is among the new friends get stage 3 and status 1, so a later click opens
    // the friend's game instead of the profile.
    if (this.messages != null && newFriends != null && !newFriends.isEmpty()) {
      int c = 0;
      for (MessageItem item : this.messages) {
        if (item.userInfo == null) {
          continue;
        }
        GameProfile profile = item.userInfo;
        if (newFriends.containsKey(profile.userId)) {
          profile.stage = 3;
          item.status = 1;
          c++;
        }
        // Stops once every item in the list has matched.
        if (c == this.messages.size()) {
          break;
        }
      }
      MessageListView messageListView = this.view.listView;
      if (messageListView.adapter != null) {
        messageListView.adapter.loadMoreController.size();
      }
    }
  }

  @Override
  public final void onFriendCount(int oldCount, int newCount) {
    // Only a real change in friend count updates the user state service.
    if (newCount != oldCount) {
      UserStateService userStateService = ObjectRegistry.Holder.get()
          .getWithKey(UserStateService.class, UserManager.getInstance().getUserId());
      userStateService.startGrowingIfNeeded(newCount);
      userStateService.setFriendCount(UserManager.getInstance().getUserId(), newCount);
    }
  }

  @Override
  public final void onItemClick(MessageItem item) {
    if (item != null) {
      GameProfile userInfo = item.userInfo;
      // Type 1 with status 0 opens the profile with relation 2; any other status opens the
      // friend's game.
      if (item.type == 1) {
        if (item.status == 0) {
          new IntentBuilder.Builder().setTarget(FriendProfileActivity.class).putExtra("userId", item.userId)
              .putExtra("userName", item.username).putExtra("mIdentify", this.identify).putExtra("relation", 2)
              .start();
          return;
        } else {
          FriendGameActivity.startFriendGame(item.userId, UserManager.getInstance().getUserId());
          return;
        }
      } else if (item.type == 3) {
        new LevelUpDialog(this.context, item.userLevel, userInfo.uid, userInfo.sessionId).show();
        return;
      } else if (item.type == 0 || item.type == 4 || item.type == 2) {
        FriendGameActivity.startFriendGame(item.userId, UserManager.getInstance().getUserId());
      }
    }
    // Reached only for a null item or for types other than 1 and 3, since those branches return
    // first.
    ReportHelper.report("notifications_any_click");
  }

  @Override
  public final boolean isAdPosition(int position) {
    int result = this.getAdjustedPosition(position);
    FileLogger.debug("MessagePresenter", "MessagePresenter onRefresh result = " + result);
    // True only when requestData reported that a request was sent.
    return result == 0;
  }

  @Override
  public final int getAdjustedPosition(int position) {
    // The position is used as the load type, and requestData's 0, 1 or 2 code is returned
    // unchanged.
    int result = this.messageModel.requestData(position);
    return result;
  }

  @Override
  public final void onAddClick(MessageItem item) {
    this.messageService.acceptFriendRequest(item.userId, (EventSinkBase) null);
    // The item is marked accepted locally right away, so the next click on it opens the friend's
    // game.
    item.status = 1;
  }
}
