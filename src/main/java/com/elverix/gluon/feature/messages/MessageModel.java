/*
 * Fetches notification messages from the newmessage/get endpoint for the logged-in user, keeps
 * them newest first in messages, and hands them to one ListLoadCallback listener. requestData
 * pages forward with a server cursor; it replaces the stored list on load types 0 and 1 and
 * appends otherwise. syncLastMessageList fetches without a cursor, prepends only messages not yet
 * stored, and triggers farm refreshes. isRequesting and isSyncing each block a second request of
 * their kind until its callback runs. Both paths pass results through attachTimeLabels, whose
 * lastFarmHash carries the previous date label across calls.
 */
package com.elverix.gluon.feature.messages;

import com.elverix.framework.http.params.RequestParams;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.framework.registry.auth.LoginListener;
import com.elverix.gluon.common.network.ApiUrlBuilder;
import com.elverix.gluon.common.network.GluonRequest;
import com.elverix.gluon.common.network.ListLoadCallback;
import com.elverix.gluon.common.network.RequestCallback;
import com.elverix.gluon.common.service.session.FarmGameService;
import com.elverix.gluon.common.service.session.FriendService;
import com.elverix.gluon.common.util.DateUtils;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.feature.farmdata.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageModel {

  /**
   * volatile lets the double-checked locking in getInstance publish a fully built instance.
   */
  private static volatile MessageModel instance;
  private boolean isRequesting;
  /**
   * Empty for the first page; after each page it holds the response's max_cursor.
   */
  private String maxCursor = "";
  ListLoadCallback<MessageItem> listener;
  private List<MessageItem> messages;
  private String lastFarmHash = null;
  /**
   * Page value from the last requestData response. A value of 0 makes further next-page calls
   * return 2, and a refresh resets it to -1.
   */
  private int pageState = -1;
  /**
   * Last nonzero temp_cap_message timestamps seen; a different value triggers a farm refresh once.
   */
  private long lastFriendFarmTs = 0, lastTempWarehouseTs = 0;
  private boolean isSyncing;

  private MessageModel() {
    messages = new ArrayList<>();
  }

  public static MessageModel getInstance() {
    if (instance == null) {
      synchronized (MessageModel.class) {
        if (instance == null) {
          instance = new MessageModel();
        }
      }
    }
    return instance;
  }

  /**
   * Returns 0 when a request was sent and 1 when it was skipped because one is in flight or the
   * user is logged out. Returns 2 when the last response reported page 0 and this call is not a
   * refresh.
   */
  public final int requestData(int loadType) {
    FileLogger.debug("MessageModel",
        "requestData isRequesting = " + this.isRequesting + " , " + "mMaxCursor = "
            + this.maxCursor);
    FileLogger.debug("MessageModel", "login=" + ObjectRegistry.Holder.get()
        .get(LoginListener.class).isLoggedIn(UserManager.getInstance().getUserId()) + ",uid="
        + UserManager.getInstance().getUserId());
    if (!this.isRequesting && ObjectRegistry.Holder.get().get(LoginListener.class)
        .isLoggedIn(UserManager.getInstance().getUserId())) {
      // The reset runs before the pageState check, so a refresh still loads after the end was
      // reached. With pageState 0, loadType 2 returns 2, while loadType 1 resets it to -1 and
      // sends.
      if (loadType == 0 || loadType == 1) {
        this.lastFarmHash = null;
        this.maxCursor = "";
        this.pageState = -1;
      }
      if (this.pageState == 0) {
        return 2;
      }
      // Set before sending and cleared in both callbacks, so a failed request does not block later
      // ones.
      this.isRequesting = true;
      String url = ApiUrlBuilder.buildApiUrl("newmessage/get");
      RequestParams params = new RequestParams();
      params.put("message_timestamp", this.maxCursor);
      FileLogger.debug("MessageModel", "start requestData");
      GluonRequest.Builder builder = new GluonRequest.Builder().setMethod(0).setUrl(url);
      builder.params = params;
      builder.setCallback(new RequestCallback() {
            @Override
            public final void onSuccess(int state, String data, int page, Map<String, Object> extra) {
              FileLogger.info("MessageModel", "success requestData, data = " + data);
              MessageModel.this.isRequesting = false;
              MessageModel.this.pageState = page;
              List<MessageItem> messages = new ArrayList<>();
              try {
                JSONObject json = new JSONObject(data);
                JSONArray jsonArray = json.optJSONArray("message_list");
                if (jsonArray != null && jsonArray.length() > 0) {
                  MessageItem message;
                  for (int i = 0; i < jsonArray.length(); i++) {
                    message = MessageItem.parse(jsonArray.optJSONObject(i));
                    messages.add(message);
                    FriendService friendService = ObjectRegistry.Holder.get()
                        .getWithKey(FriendService.class, UserManager.getInstance().getUserId());
                    // Each message's sender is handed to the current user's FriendService.
                    friendService.addFriend(message.userInfo);
                  }
                }
                // A missing max_cursor gives "", the same value a first page sends.
                MessageModel.this.maxCursor = json.optString("max_cursor");
              } catch (JSONException e) {
                e.printStackTrace();
              }
              // Labels continue from lastFarmHash, which a refresh cleared, so a new page does not
              // repeat the last header of the previous one.
              messages = attachTimeLabels(messages);
              if (listener != null) {
                // The listener receives only this page, with loadType telling it whether to
                // replace or append. After a JSON error it gets the items parsed so far.
                listener.onData(messages, loadType);
              }
              // Load types 0 and 1 replace the stored list; other types append to it.
              if (loadType == 0 || loadType == 1) {
                MessageModel.this.messages.clear();
              }
              MessageModel.this.messages.addAll(messages);
            }

            @Override
            public final void onError(int errorCode, Exception e, Map<String, Object> extra) {
              FileLogger.error("MessageModel", "onError requestData, errorCode = " + errorCode
                  + ", message = " + (e == null ? "" : e.getMessage()));
              MessageModel.this.isRequesting = false;
              if (listener != null) {
                listener.onFinish();
              }
            }
          }).build().sendOnMainThread();
      // The result arrives later through the callback; 0 only means the request was sent.
      return 0;
    }
    return 1;
  }

  public final void syncLastMessageList() {
    if (!ObjectRegistry.Holder.get().get(LoginListener.class)
        .isLoggedIn(UserManager.getInstance().getUserId())) {
      FileLogger.error("MessageModel", "syncLastMessageList not login");
    } else if (this.isSyncing) {
      FileLogger.debug("MessageModel", "syncLastMessageList isSyncing = true");
    } else {
      // Unlike requestData, no message_timestamp parameter is sent.
      String url = ApiUrlBuilder.buildApiUrl("newmessage/get");
      RequestParams params = new RequestParams();
      GluonRequest.Builder builder = new GluonRequest.Builder().setMethod(0).setUrl(url);
      builder.params = params;
      this.isSyncing = true;
      builder.setCallback(new RequestCallback() {
            @Override
            public final void onSuccess(int state, String data, int page, Map<String, Object> extra) {
              MessageModel.this.isSyncing = false;
              // Responses with any state other than 1 are ignored, apart from clearing isSyncing.
              if (state == 1) {
                List<MessageItem> messages = new ArrayList<>();
                try {
                  JSONObject json = new JSONObject(data);
                  JSONArray jsonArray = json.optJSONArray("message_list");
                  if (jsonArray != null && jsonArray.length() > 0) {
                    MessageItem message;
                    for (int i = 0; i < jsonArray.length(); i++) {
                      message = MessageItem.parse(jsonArray.optJSONObject(i));
                      messages.add(message);
                      FriendService friendService = ObjectRegistry.Holder.get()
                          .getWithKey(FriendService.class, UserManager.getInstance().getUserId());
                      if (friendService != null) {
                        friendService.addFriend(message.userInfo);
                      }
                    }
                    // The newest stored messageIdx, or "" when nothing is stored, marks where
                    // already-known messages begin.
                    String messageIdx = "";
                    if (MessageModel.this.messages.size() > 0) {
                      messageIdx = MessageModel.this.messages.get(0).messageIdx;
                    }
                    List<MessageItem> newMessages = new ArrayList<>();
                    // Takes response items until the known index appears. A stored head m5 and a
                    // response of m7, m6, m5, m4 give m7 and m6; with no match, every item counts
                    // as new.
                    for (int i = 0; i < messages.size(); i++) {
                      if (messageIdx.equals(messages.get(i).messageIdx)) {
                        break;
                      }
                      newMessages.add(messages.get(i));
                    }
                    if (newMessages.size() > 0) {
                      // Prepending keeps the list newest first, and clearing lastFarmHash makes
                      // the whole list be relabelled from its top.
                      MessageModel.this.messages.addAll(0, newMessages);
                      MessageModel.this.lastFarmHash = null;
                      List<MessageItem> items = attachTimeLabels(MessageModel.this.messages);
                      // attachTimeLabels returned a separate list of the same items, so clearing
                      // the stored list before refilling it keeps them.
                      MessageModel.this.messages.clear();
                      MessageModel.this.messages.addAll(items);
                      if (MessageModel.this.listener != null) {
                        // Load type 1 tells the listener to replace its list with the full stored
                        // one.
                        MessageModel.this.listener.onData(MessageModel.this.messages, 1);
                      }
                      for (MessageItem msg : newMessages) {
                        // Only the first new type 2 message triggers startGrowing, so a batch of
                        // them refreshes the farm at most once.
                        if (msg.type == 2) {
                          FileLogger.debug("MessageModel",
                              "syncLastMessageList syncMyFarm refresh farm");
                          FarmGameService farmService = ObjectRegistry.Holder.get()
                              .getWithKey(FarmGameService.class,
                                  UserManager.getInstance().getUserId());
                          if (farmService != null && farmService.isGrowing()) {
                            farmService.startGrowing();
                          }
                          break;
                        }
                      }
                    }
                  }
                  // Checked even when no message is new. optLong gives 0 for a missing timestamp,
                  // and 0 is skipped.
                  JSONObject temp_cap_message = json.optJSONObject("temp_cap_message");
                  if (temp_cap_message != null) {
                    long frindFarmTs = temp_cap_message.optLong("friend_farm_ts");
                    long tempWarehouseTs = temp_cap_message.optLong("temp_warehouse_ts");
                    if (frindFarmTs != 0 && frindFarmTs != lastFriendFarmTs) {
                      lastFriendFarmTs = frindFarmTs;
                      FarmGameService farmService = ObjectRegistry.Holder.get()
                          .getWithKey(FarmGameService.class, UserManager.getInstance().getUserId());
                      if (farmService != null && farmService.isGrowing()) {
                        farmService.startGrowing();
                      }
                    }
                    // A changed warehouse timestamp calls refreshPeople, while a changed
                    // friend-farm timestamp calls startGrowing.
                    if (tempWarehouseTs != 0 && tempWarehouseTs != lastTempWarehouseTs) {
                      FileLogger.debug("MessageModel", "tempWarehouseTs=" + tempWarehouseTs+",=lastTempWarehouseTs"+lastTempWarehouseTs);
                      lastTempWarehouseTs = tempWarehouseTs;
                      FarmGameService farmService = ObjectRegistry.Holder.get()
                          .getWithKey(FarmGameService.class, UserManager.getInstance().getUserId());
                      if (farmService != null && farmService.isGrowing()) {
                        farmService.refreshPeople();
                      }
                    }
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }
            }

            @Override
            public final void onError(int errorCode, Exception e, Map<String, Object> extra) {
              FileLogger.error("MessageModel",
                  "syncLastMessageList onError errorCode = " + errorCode + " message = " + (
                      e == null ? "" : e.getMessage()));
              // Only the flag is reset here; the listener is not told about sync failures.
              MessageModel.this.isSyncing = false;
            }
          }).build().sendOnMainThread();
    }
  }

  /**
   * Each item gets its relative-date string only when it differs from the previous item's, and ""
   * otherwise: dates formatting to A, A, B get labels A, "", B. Items are changed in place and
   * returned in a new list. lastFarmHash keeps the last item's string for the next call. Null or
   * empty input returns an empty list and leaves lastFarmHash unchanged.
   */
  private List<MessageItem> attachTimeLabels(List<MessageItem> messages) {
    List<MessageItem> items = new ArrayList<>();
    if (messages != null && !messages.isEmpty()) {
      MessageItem item;
      String timeHash;
      for (int i = 0; i < messages.size(); i++) {
        item = messages.get(i);
        item.timeLabel = "";
        timeHash = DateUtils.formatRelativeDate(item.time);
        if (this.lastFarmHash == null) {
          item.timeLabel = timeHash;
        } else if (!this.lastFarmHash.equals(timeHash)) {
          item.timeLabel = timeHash;
        }
        this.lastFarmHash = timeHash;
        items.add(item);
      }
      return items;
    }
    return items;
  }
}
