package com.elverix.gluon.common.service.session;

import com.elverix.gluon.common.service.CallbackAdapter;
import com.elverix.gluon.common.service.EventSinkBase;
import com.elverix.gluon.common.service.ServiceCallback;
import com.elverix.gluon.feature.contacts.ContactEntry;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.friends.FollowStatusCallback;
import com.elverix.gluon.feature.messages.MessageItem;

import java.util.List;
import java.util.Map;

/**
 * 好友服务接口
 *
 */
public interface FriendService {

  GameProfile getFriend(String userId);

  void setFriendPage(int page, int pageSize);

  void fetchFriends(int offset, CallbackAdapter<List<GameProfile>> callback);

  void addFriend(FriendListListener listener);

  void saveFriend(GameProfile friend);

  void fetchFriendDetail(String userId, int actionType, ServiceCallback<GameProfile> callback);

  void fetchFriendsByUser(String userId, CallbackAdapter<List<GameProfile>> callback);

  void setFriendSink(String userId, EventSinkBase sink);

  /**
   * Takes the ids as a single String, not as a list.
   */
  void fetchFollowStatus(String userIds, FollowStatusCallback callback);

  void matchContacts(List<ContactEntry> contacts, CallbackAdapter<List<GameProfile>> callback);

  void fetchMessages(int action, CallbackAdapter<List<MessageItem>> callback);

  void removeListener(FriendListListener listener);

  void checkFollowing(String userId, CallbackAdapter<Boolean> callback);

  void matchPhoneContacts(List<ContactEntry> contacts,
      CallbackAdapter<List<GameProfile>> callback);

  /**
   * Registered with addFriend and dropped with removeListener. Added and removed friends arrive as
   * maps of profiles, and counts arrive separately.
   */
  interface FriendListListener {

    void onFriendCount(int count, int newFriendCount);

    void onFriendsAdded(Map<String, GameProfile> friends);

    void onFriendsRemoved(Map<String, GameProfile> friends);
  }
}
