package com.elverix.gluon.common.service.session;

import com.elverix.gluon.common.service.CallbackAdapter;
import com.elverix.gluon.common.service.EventSinkBase;
import com.elverix.gluon.common.service.ServiceCallback;
import com.elverix.gluon.feature.contacts.ContactEntry;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.friends.FriendStatusFetcher;
import com.elverix.gluon.feature.messages.MessageItem;

import java.util.List;
import java.util.Map;

/**
 * 好友服务接口
 *
 */
public interface FriendService {

  GameProfile getFriend(String userId);

  /**
   * Tells the listeners the friend count (current, new) through onFriendCount.
   */
  void notifyRangeChanged(int count, int newCount);

  /**
   * user/getfriendlist, one page of friends.
   */
  void fetchFriendList(int page, CallbackAdapter<List<GameProfile>> callback);

  void addListener(FriendListListener listener);

  /**
   * Caches a profile (only merges the relation stage of one already cached).
   */
  void addFriend(GameProfile friend);

  /**
   * user/detail; mode ServiceConstants.LOCAL_CACHE answers from the database cache first.
   */
  void fetchUser(String userId, int mode, ServiceCallback<GameProfile> callback);

  /**
   * user/search by phone or name.
   */
  void searchUsers(String searchKey, CallbackAdapter<List<GameProfile>> callback);

  /**
   * message/acceptfriendrequest.
   */
  void acceptFriendRequest(String userId, EventSinkBase sink);

  /**
   * user/isfarmavb. Takes the ids as a single String, not as a list.
   */
  void checkFarmAvailability(String userIds, FriendStatusFetcher.FollowStatusCallback callback);

  /**
   * message/potentialfriends for the phone contacts.
   */
  void listPotentialFriends(List<ContactEntry> contacts, CallbackAdapter<List<GameProfile>> callback);

  /**
   * message/getfriendrequest, one page of friend requests.
   */
  void fetchFriendRequests(int page, CallbackAdapter<List<MessageItem>> callback);

  void removeListener(FriendListListener listener);

  /**
   * message/sendfriendrequest; the callback gets true on success.
   */
  void sendFriendRequest(String userId, CallbackAdapter<Boolean> callback);

  /**
   * message/getpotentialList: requested, potential and related users (contacts may be null).
   */
  void fetchRelatedUsers(List<ContactEntry> contacts,
      CallbackAdapter<List<GameProfile>> callback);

  /**
   * Registered with addListener and dropped with removeListener. Updated profiles and new friends
   * arrive as maps of profiles, and counts arrive separately.
   */
  interface FriendListListener {

    void onFriendCount(int count, int newFriendCount);

    void onFriendsUpdated(Map<String, GameProfile> updated);

    void onNewFriends(Map<String, GameProfile> newFriends);
  }
}
