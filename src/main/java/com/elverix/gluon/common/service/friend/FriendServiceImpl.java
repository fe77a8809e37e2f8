/*
 * Keeps user profiles in a size-bounded in-memory cache keyed by user id, fills it from the
 * server's friend, search, contact-match and friend-request endpoints, and tells registered
 * FriendListListener objects about changes. Each request method builds a GluonRequest, parses the
 * returned profiles with GameJsonParser and passes them through cacheUsers. cacheUsers merges them
 * into cached objects and posts an update notification to the main thread. fetchUser and
 * fetchFriendList also write profile JSON to UserInfoManager, and fetchUser can answer from that
 * store first. joinPhoneNumbers records contact names in phoneNames, which fetchRelatedUsers later
 * reads to title profiles.
 */
package com.elverix.gluon.common.service.friend;

import android.text.TextUtils;
import android.util.LruCache;

import com.elverix.framework.executor.ThreadPool;
import com.elverix.framework.http.params.RequestParams;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.common.db.UserInfoManager;
import com.elverix.gluon.common.db.entity.CacheRecord;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.common.network.ApiUrlBuilder;
import com.elverix.gluon.common.network.GluonRequest;
import com.elverix.gluon.common.network.RequestCallback;
import com.elverix.gluon.common.service.CallbackAdapter;
import com.elverix.gluon.common.service.EventSinkBase;
import com.elverix.gluon.common.service.ServiceCallback;
import com.elverix.gluon.common.service.ServiceConstants;
import com.elverix.gluon.common.service.session.FriendService;
import com.elverix.gluon.common.service.session.UserStateService;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.common.util.GameJsonParser;
import com.elverix.gluon.feature.contacts.ContactEntry;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.friends.FriendStatusFetcher;
import com.elverix.gluon.feature.messages.MessageItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 朋友关系管理服务实现
 */
public final class FriendServiceImpl implements FriendService {

    /**
     * LruCache with its default sizeOf counts every profile as one unit, so at most 2000 profiles
     * stay cached; adding beyond that evicts the least recently used, and a get also counts as
     * use. Both getFriend and cacheUsers go through this cache, so an evicted profile is treated
     * as new on its next cacheUsers call.
     */
    private LruCache<String, GameProfile> userCache = new LruCache<>(2000);
    /**
     * Maps a contact phone number to a contact name; joinPhoneNumbers fills it and
     * fetchRelatedUsers reads it. Entries are only added, never removed, so names accumulate for
     * the life of this object. ConcurrentHashMap rejects null keys, so every ContactEntry passed
     * in must carry a non-null phone.
     */
    private Map<String, String> phoneNames = new ConcurrentHashMap<>();
    // Register of listeners
    private CopyOnWriteArrayList<FriendListListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Answers from memory only: returns null when the id was never cached or has been evicted, and
     * a hit refreshes the entry's place in the LRU order. The returned object is the cached
     * instance itself, so later cacheUsers calls change it in place.
     */
    @Override
    public final GameProfile getFriend(String id) {
        return userCache.get(id);
    }

    /**
     * Merges a batch into the cache and reports it. A profile whose id is not yet cached is stored
     * as given; one already cached is folded into the existing instance, so code holding that
     * instance sees the new values. Null elements are skipped, but a null list throws. A duplicate
     * id in one batch is stored on its first occurrence and merged on its second, so it lands in
     * both maps.
     */
    public final void cacheUsers(final List<GameProfile> users) {
        Map<String, GameProfile> newUsers = new HashMap<>();
        Map<String, GameProfile> updatedUsers = new HashMap<>();
        for (GameProfile user : users) {
            if (user == null) {
                continue;
            }
            GameProfile existing = userCache.get(user.userId);
            if (existing != null) {
                // mergeStatus runs before copyFrom so the incoming profile already carries the
                // higher of the two stages when its fields are copied onto the cached one; for a
                // cached stage of 3 and an incoming 1, the incoming profile is raised to 3 first.
                mergeStatus(existing, user);
                existing.copyFrom(user);
                updatedUsers.put(existing.userId, existing);
            } else {
                newUsers.put(user.userId, user);
                userCache.put(user.userId, user);
            }
        }
        // The two maps are built on the calling thread and handed to the main thread unchanged, so
        // the listener calls happen later, after this method has returned.
        MainThreadUtil.postToMainThread(new Runnable() {
            @Override
            public void run() {
                notifyUsersChanged(newUsers, updatedUsers);
            }
        });
    }

    /**
     * Only the map of updated, previously cached profiles reaches listeners, through
     * onFriendsUpdated. Profiles cached for the first time are not forwarded.
     */
    private void notifyUsersChanged(Map<String, GameProfile> newUsers, Map<String, GameProfile> updatedUsers) {
        // Iterating a CopyOnWriteArrayList walks a snapshot, so a listener added or removed while
        // this loop runs does not disturb it.
        CopyOnWriteArrayList<FriendListListener> listeners = this.listeners;
        for (FriendListListener listener : listeners) {
            // An empty update map, such as one from a batch made only of first-time profiles,
            // produces no listener call at all.
            if (!updatedUsers.isEmpty()) {
                listener.onFriendsUpdated(updatedUsers);
            }
        }
    }

    @Override
    public final void addFriend(GameProfile user) {
        // A null profile is logged and dropped without touching the cache or any listener.
        if (user == null) {
            FileLogger.error("FriendService", "putUserIfAbsent user is null");
            return;
        }

        GameProfile existing = userCache.get(user.userId);
        // Only a cache miss goes through cacheUsers, which also posts a notification. A hit only
        // reconciles the stage, so this call does not overwrite the other fields of the cached
        // profile and notifies no one.
        if (existing == null) {
            cacheUsers(Arrays.asList(user));
        } else {
            // mergeStatus works in both directions: the cached profile is raised to a higher
            // incoming stage, or the incoming profile takes the cached stage. If this second
            // lookup finds nothing, mergeStatus ignores the null.
            mergeStatus(userCache.get(user.userId), user);
        }
    }

    /**
     *
     * @param userid  用户ID
     * @param mode   为 ServiceConstants.LOCAL_CACHE 时先读取本地缓存
     * @param callback 回调函数
     */
    @Override
    public final void fetchUser(final String userid, final int mode, final ServiceCallback<GameProfile> callback) {
        // All the work, including the local store read, runs on a ThreadPool thread, so in the
        // local-cache path the callback is invoked on that pool thread.
        ThreadPool.Holder.get().execute(new Runnable() {
            @Override
            public void run() {
                if(mode == ServiceConstants.LOCAL_CACHE){
                    UserInfoManager userInfoManager = UserInfoManager.getInstance();
                    CacheRecord cacheRecord = userInfoManager.findByUserId(userid);
                    // A missing record or an empty detail string leaves this branch empty, so
                    // control falls through to the network request. Any mode other than
                    // LOCAL_CACHE skips the store entirely.
                    if(cacheRecord == null || TextUtils.isEmpty(cacheRecord.detail)){
                    }else{
                        // Whatever parseUser returns, null included, is handed to onResult, and
                        // the network is not queried. This path does not put the profile into the
                        // memory cache.
                        final GameProfile user = GameJsonParser.parseUser(cacheRecord.detail);
                        if(callback != null){
                            callback.onResult(user);
                            callback.onFinish();
                        }
                        return;
                    }
                }
                // The request is built on the pool thread and sent with sendOnMainThread; parsing,
                // caching and the store write all happen in onSuccess below.
                String url = ApiUrlBuilder.buildApiUrl("user/detail");
                RequestParams params = new RequestParams();
                params.put("uid", userid);
                GluonRequest.Builder builder = new GluonRequest.Builder()
                        .setMethod(0)
                        .setUrl(url);
                builder.params = params;
                builder.setCallback(new RequestCallback() {
                            @Override
                            public void onSuccess(int id, String result, int responseCode, Map<String, Object> extra) {
                                // 返回-用户详细信息
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(result);
                                    // optString yields an empty string when the response has no
                                    // user key. A null parse result is reported through onLog, and
                                    // onFinish is not called.
                                    String userInfo = jsonObject.optString("user");
                                    final GameProfile user = GameJsonParser.parseUser(userInfo);
                                    if(user == null){
                                        if(callback != null){
                                            callback.onLog(id , "user is null" , extra);
                                        }
                                        return ;
                                    }
                                    // 返回用户信息 重新缓存
                                    // 如果存在 则保存缓存用户token不被后台更改
                                    GameProfile gameProfile = getFriend(user.userId);
                                    // Keeps the session token already held in memory, so a
                                    // server-side change does not overwrite it.
                                    if(gameProfile != null){
                                        user.token = gameProfile.token;
                                    }
                                    // Updates memory first, then persists the server profile with
                                    // the kept token.
                                    cacheUsers(Arrays.asList(user));
                                    // 本地缓存
                                    UserInfoManager userInfoManager = UserInfoManager.getInstance();
                                    userInfoManager.saveDetail(user.userId, GameJsonParser.userToJson(user));
                                    // onFinish follows onResult only on this success path. A JSON
                                    // failure or a network error reports through onLog alone.
                                    if(callback != null){
                                        callback.onResult(user);
                                        callback.onFinish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if(callback != null){
                                        callback.onLog(id , e.toString() , extra);
                                    }
                                }
                            }
                            @Override
                            public void onError(int i, Exception e, Map<String, Object> map) {
                                if(callback != null){
                                    callback.onLog(i , e.toString() , map);
                                }
                            }
                        })
                        .build()
                        .sendOnMainThread();
            }
        });
    }

    /**
     * Fetch list of friends(users)
     * @param page      page number of request
     * @param callback  callback after loaded
     */
    @Override
    public final void fetchFriendList(int page, final CallbackAdapter<List<GameProfile>> callback) {
        // Requests one page of up to 500 friends. Parsed profiles go to memory at once, while
        // their raw JSON is handed off for storage. The callback receives the parsed list, which
        // is empty when the response has no user array.
        String url = ApiUrlBuilder.buildApiUrl("user/getfriendlist");
        RequestParams params = new RequestParams();
        params.put("requests_type", "1");
        params.put("page", String.valueOf(page));
        params.put("page_size", "500");
        GluonRequest.Builder builder = new GluonRequest.Builder()
                .setMethod(0)
                .setUrl(url);
        builder.params = params;
        builder.setCallback(new RequestCallback() {
                    @Override
                    public void onSuccess(int i, String s, int i1, Map<String, Object> map) {
                        try {
                            JSONObject jObj = new JSONObject(s);
                            JSONArray jUserArr = jObj.optJSONArray("user");

                            final List<GameProfile> list = new ArrayList<>();

                            // A missing or empty user array skips caching and storage, and the
                            // callback still receives the empty list.
                            if (jUserArr != null && jUserArr.length() > 0) {
                                List<CacheRecord> cacheList = new ArrayList<>();

                                GameProfile user = null;
                                for (int ii = 0; ii < jUserArr.length(); ii++) {
                                    user = GameJsonParser.parseUser(jUserArr.getString(ii));
                                    if (user == null) {
                                        continue;
                                    }
                                    list.add(user);

                                    CacheRecord cacheRecord = new CacheRecord();
                                    cacheRecord.userId = user.userId;
                                    // The stored detail is the element's original text, not the
                                    // merged profile, so the local store keeps exactly what the
                                    // server sent. fetchUser's local-cache mode later parses this
                                    // text.
                                    cacheRecord.detail = jUserArr.getString(ii);
                                    cacheList.add(cacheRecord);
                                }
                                // Memory is updated on this thread before the store write is
                                // scheduled, so getFriend sees the page before it is persisted.
                                cacheUsers(list); // 存入内存

                                // 存入本地缓存
                                final List<CacheRecord> box = cacheList;
                                MainThreadUtil.runOrPost(new Runnable() {
                                    @Override
                                    public void run() {
                                        UserInfoManager userInfoManager = UserInfoManager.getInstance();
                                        userInfoManager.insertOrReplaceAll(box);
                                    }
                                });
                            }
                            final List<GameProfile> flist = list;
                            // The result is delivered through runOnMainThread, while onError below
                            // calls onLog directly on whatever thread delivers the error.
                            MainThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onResult(flist);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Copies into final locals so the posted Runnable can capture the
                            // result id and the raw body. The body is passed to onLog in place of
                            // a message.
                            final int fi = i;
                            final String fs = s;
                            MainThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onLog(fi, fs);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int i, Exception e, Map<String, Object> map) {
                        if (callback != null) {
                            callback.onLog(i, e.toString());
                        }
                    }
                })
                .build()
                .sendOnMainThread();
    }

    @Override
    public final void checkFarmAvailability(String uids, final FriendStatusFetcher.FollowStatusCallback callback) {
        // Sends uids unchanged as the single uid_list parameter, so the caller must join the ids
        // beforehand, and turns the reply into a map for the callback.
        String url = ApiUrlBuilder.buildApiUrl("user/isfarmavb");
        RequestParams params = new RequestParams();
        params.put("uid_list", uids);
        GluonRequest.Builder builder = new GluonRequest.Builder()
                .setMethod(0)
                .setUrl(url);
        builder.params = params;
        builder.setCallback(new RequestCallback() {
                    @Override
                    public void onSuccess(int id, String result, int responseCode, Map<String, Object> extra) {
                        if (callback == null) {
                            return;
                        }
                        // Nothing is delivered when there is no callback or when the result id is
                        // not 1.
                        if (id != 1) {
                            return;
                        }
                        // Every string in the returned array becomes a key mapped to 1, so
                        // ["a","b"] gives {a=1, b=1}, and ids missing from the reply are missing
                        // from the map. If parsing fails partway, the keys read so far are still
                        // delivered.
                        Map<String, Integer> map = new HashMap<>();
                        JSONArray jArr = null;
                        try {
                            jArr = new JSONArray(result);
                            for (int i = 0; i < jArr.length(); i++) {
                                map.put(jArr.getString(i), 1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onStatusLoaded(map);
                    }

                    // Errors are not forwarded, so on failure the callback receives nothing.
                    @Override
                    public void onError(int i, Exception e, Map<String, Object> map) {

                    }
                })
                .build().sendOnMainThread();
    }

    /**
     * Search users
     * @param searchKey search parameters
     * @param callback  callback after loaded
     */
    @Override
    public final void searchUsers(String searchKey, final CallbackAdapter<List<GameProfile>> callback) {

        String url = ApiUrlBuilder.buildApiUrl("user/search");
        RequestParams params = new RequestParams();
        // 添加的国家代号
        UserStore mCoreDataManager = ObjectRegistry.Holder.get().get(UserStore.class);
        // The search carries a ccode taken from the signed-in user's profile in UserStore. Without
        // that profile the request is not sent. callback is used here without a null check, so it
        // must be non-null.
        GameProfile gameProfile = mCoreDataManager.getUser(UserManager.getInstance().getUserId());
        if(gameProfile == null){
            callback.onLog(-1,"user is null");
            return ;
        }
        String areaStr = gameProfile.resolveChannel("91");
        params.put("ccode", areaStr);
        params.put("search_key", searchKey);
        GluonRequest.Builder builder = new GluonRequest.Builder()
                .setMethod(0)
                .setUrl(url);
        builder.params = params;
        builder.setCallback(new RequestCallback() {
                    @Override
                    public void onSuccess(int i, String s, int i1, Map<String, Object> map) {


                        // An empty body yields an empty list without parsing or caching.
                        if(TextUtils.isEmpty(s)){
                            if(callback!=null){
                                callback.onResult(new ArrayList<GameProfile>(0));
                            }
                            return ;
                        }

                        final List<GameProfile> list = new ArrayList<>();
                        try {

                            JSONObject jObj = new JSONObject(s);
                            JSONArray jUserArr = jObj.optJSONArray("user");

                            if (jUserArr != null && jUserArr.length() > 0) {

                                GameProfile user = null;
                                for (int ii = 0; ii < jUserArr.length(); ii++) {
                                    user = GameJsonParser.parseUser(jUserArr.getString(ii));
                                    if (user == null) {
                                        continue;
                                    }
                                    list.add(user);
                                }
                                // cacheUsers runs only after the whole array parses. If a
                                // JSONException stops the loop, the profiles read so far are still
                                // passed to onResult below but are not cached.
                                cacheUsers(list); // 存入内存
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(callback!=null){
                            callback.onResult(list);
                        }

                    }

                    @Override
                    public void onError(int i, Exception e, Map<String, Object> map) {
                        if(callback!=null){
                            callback.onLog(i,e.toString());
                        }
                    }
                })
                .build()
                .sendOnMainThread();

    }

    @Override
    public final void sendFriendRequest(final String uid, final CallbackAdapter<Boolean> callback) {
        // On success, the cached profile for uid, if any, has its stage changed. An uncached uid
        // changes nothing locally, though the callback still gets true; network errors give false.
        String url = ApiUrlBuilder.buildApiUrl("message/sendfriendrequest");
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        GluonRequest.Builder builder = new GluonRequest.Builder()
                .setMethod(0)
                .setUrl(url);
        builder.params = params;
        builder.setCallback(new RequestCallback() {
                    @Override
                    public void onSuccess(int i, String s, int i1, Map<String, Object> map) {

                        GameProfile user = userCache.get(uid);
                        if (user != null) {
                            // A stage of 2 becomes 3 and triggers a broadcast. Any other value,
                            // higher ones included, is set to 1, so a cached 3 drops to 1 here.
                            if (user.stage == 2) {
                                user.stage = 3;
                                // Broadcast to all listeners
                                final Map<String, GameProfile> changedValue = new HashMap<>();
                                changedValue.put(user.userId, user);
                                UserStateService userStateService = ObjectRegistry.Holder.get().getWithKey(UserStateService.class, UserManager.getInstance().getUserId());
                                // The count is read on the response thread before posting, so
                                // listeners receive the value from that moment, not from when the
                                // Runnable runs.
                                final int currCount = userStateService.getFriendCount(UserManager.getInstance().getUserId());
                                MainThreadUtil.postToMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyFriendsLoaded(changedValue, currCount);
                                    }
                                });
                            } else {
                                user.stage = 1;
                            }
                            // The profile is the cached instance itself, so this takes the update
                            // path: mergeStatus and copyFrom act on one object and leave it as it
                            // is. The profile then reaches listeners through onFriendsUpdated.
                            cacheUsers(Arrays.asList(user));
                        }
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }

                    @Override
                    public void onError(int i, Exception e, Map<String, Object> map) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                })
                .build()
                .sendOnMainThread();
    }

    @Override
    public final void acceptFriendRequest(final String uid, final EventSinkBase callback) {

        String url = ApiUrlBuilder.buildApiUrl("message/acceptfriendrequest");
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        GluonRequest.Builder builder = new GluonRequest.Builder()
                .setMethod(0)
                .setUrl(url);
        builder.params = params;
        builder.setCallback(new RequestCallback() {
                    @Override
                    public void onSuccess(final int i, final String s, int i1, final Map<String, Object> map) {
                        // A result id other than 1 is reported through onEvent, and nothing is
                        // parsed or cached.
                        if (i != 1) {

                            MainThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onEvent(i, s, map);
                                    }
                                }
                            });
                            return;
                        }
                        JSONObject jObj;
                        try {
                            jObj = new JSONObject(s);
                            String userStr = jObj.optString("user");

                            // 返回用户信息 重新缓存
                            final GameProfile ret = GameJsonParser.parseUser(userStr);
                            // The parsed profile is forced to stage 3 before caching, so
                            // mergeStatus raises a lower cached stage to 3 and keeps a higher one.
                            // A null parse skips both caching and the broadcast.
                            if (ret != null) {
                                ret.stage = 3;
                                cacheUsers(Arrays.asList(ret));

                                // Broadcast to all listeners
                                final Map<String, GameProfile> changedValue = new HashMap<>();
                                changedValue.put(ret.userId, ret);

                                UserStateService userStateService = ObjectRegistry.Holder.get().getWithKey(UserStateService.class, UserManager.getInstance().getUserId());
                                final int currCount = userStateService.getFriendCount(UserManager.getInstance().getUserId());
                                MainThreadUtil.postToMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyFriendsLoaded(changedValue, currCount);
                                    }
                                });
                            }
                        } catch (Throwable tt) {
                            // Catching Throwable covers JSON errors as well as failures in the
                            // registry or count lookups. After logging, control still reaches the
                            // no-argument onEvent below, the same call made after a successful
                            // parse.
                            FileLogger.error("FriendService", "acceptFriendRequest parse failed: " + tt);
                        }


                        // The no-argument onEvent is sent for a result id of 1 whether or not a
                        // profile was parsed. Errors and other ids use the three-argument form.
                        MainThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onEvent();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final int i, final Exception e, final Map<String, Object> map) {
                        MainThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onEvent(i, e.toString(), map);
                                }
                            }
                        });

                    }
                })
                .build()
                .sendOnMainThread();

    }

    /**
     * Each listener gets the changed profiles through onNewFriends, then a count pair one
     * apart: a total of 4 gives onFriendCount(4, 5).
     */
    private void notifyFriendsLoaded(Map<String, GameProfile> changedValue, int currentTotal) {
        // The empty check only gates onNewFriends; onFriendCount is sent to every listener
        // regardless. Both callers pass a map holding exactly one profile.
        for (FriendListListener listener : listeners) {
            if (!changedValue.isEmpty()) {
                listener.onNewFriends(changedValue);
            }
            listener.onFriendCount(currentTotal, currentTotal + 1);
        }
    }

    /**
     * 重复调用, 会导致网络IO + JSON解析, 因此要注意
     */
    @Override
    public final void listPotentialFriends(List<ContactEntry> contactEntryList, final CallbackAdapter<List<GameProfile>> callback) {

        // Builds the phones parameter and, as a side effect, records contact names in phoneNames.
        // A null list throws here, while fetchRelatedUsers checks for one.
        String phones = joinPhoneNumbers(contactEntryList);

        String url = ApiUrlBuilder.buildApiUrl("message/potentialfriends");
        RequestParams params = new RequestParams();
        params.put("phones", phones);
        GluonRequest.Builder builder = new GluonRequest.Builder()
                .setMethod(1)
                .setUrl(url);
        builder.params = params;
        builder.setCallback(new RequestCallback() {
                    @Override
                    public void onSuccess(int i, String s, int i1, Map<String, Object> map) {

                        final List<GameProfile> gameProfiles = new ArrayList<>();

                        JSONObject jObj;
                        try {

                            jObj = new JSONObject(s);
                            JSONArray userProfileArray = jObj.optJSONArray("user");

                            if (userProfileArray != null && userProfileArray.length() > 0) {
                                for (int ii = 0; ii < userProfileArray.length(); ii++) {
                                    GameProfile user = GameJsonParser.parseUser(userProfileArray.getString(ii));
                                    if (user == null) {
                                        continue;
                                    }
                                    gameProfiles.add(user);
                                }
                                // Matched profiles are cached in memory only: nothing is written
                                // to UserInfoManager and no stage is set. A parse failure midway
                                // skips this call, but the profiles read so far are still
                                // returned.
                                cacheUsers(gameProfiles); // 存入内存
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // onResult is called directly on whatever thread delivers the response,
                        // without going through MainThreadUtil.
                        if (callback != null) {
                            callback.onResult(gameProfiles);
                        }
                    }

                    @Override
                    public void onError(int i, final Exception e, Map<String, Object> map) {
                        if (callback != null) {
                            callback.onLog(i, e.toString());
                        }
                    }
                })
                .build()
                .sendOnMainThread();

    }

    @Override
    public final void fetchFriendRequests(int page, final CallbackAdapter<List<MessageItem>> callback) {

        String url = ApiUrlBuilder.buildApiUrl("message/getfriendrequest");
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        params.put("page_size", "20");
        GluonRequest.Builder builder = new GluonRequest.Builder()
                .setMethod(0)
                .setUrl(url);
        builder.params = params;
        builder.setCallback(new RequestCallback() {
                    @Override
                    public void onSuccess(int i, String s, int i1, Map<String, Object> map) {
                        // A result id other than 1 is reported through onLog with a null message,
                        // and nothing is parsed.
                        if(i!=1){
                            if(callback!=null)callback.onLog(i,null);
                            return ;
                        }

                        JSONArray friendArray;
                        try {
                            // 返回-好友请求列表
                            friendArray = new JSONArray(s);

                            List<MessageItem> msgList = new ArrayList<>();

                            int len = friendArray.length();
                            if (len > 0) { // 获取到有效值 存入列表
                                for (int ii = 0; ii < len; ii++) {
                                    JSONObject friendObject = friendArray.getJSONObject(ii);
                                    MessageItem msg = new MessageItem();
                                    msg.type = 1;
                                    msg.message = friendObject.optString("message");
                                    msg.status = friendObject.optInt("status");
                                    // create_time is scaled by 1000, so 42 becomes 42000. The long
                                    // literal keeps the product in long arithmetic, and a missing
                                    // field yields 0.
                                    msg.time = friendObject.optLong("create_time") * 1000L;
                                    msg.username = friendObject.optString("username");
                                    msg.userId = friendObject.optString("user_id");

                                    GameProfile user = GameJsonParser.parseUser(friendObject.optString("user_info"));
                                    // An entry whose user_info does not parse is dropped entirely,
                                    // even though its message fields were already filled.
                                    if (user == null) {
                                        continue;
                                    }
                                    msg.avatar = user.uid;

                                    msg.userInfo = user;

                                    msgList.add(msg);
                                    // addFriend caches senders seen for the first time and only
                                    // reconciles the stage of those already cached.
                                    addFriend(user); // 存入内存
                                }
                            }
                            if (callback != null) {
                                callback.onResult(msgList);
                            }
                            // onFinish is sent after onResult only when the third response value
                            // is 0.
                            if (i1 == 0) {
                                if (callback != null) {
                                    callback.onFinish();
                                }
                            }
                        } catch (JSONException e) {
                            // A JSON failure is only printed: the callback gets neither onResult
                            // nor onLog, and profiles added before the failure stay cached.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(int i, Exception e, Map<String, Object> map) {
                        if(callback!=null)callback.onLog(i, e.toString(), map);

                    }
                })
                .build()
                .sendOnMainThread();

    }

    @Override
    public final void notifyRangeChanged(int start, int total) {
        // Forwards the pair as given to every listener, with no change to the cache.
        for (FriendListListener listener : listeners) {
            listener.onFriendCount(start, total);
        }
    }

    /**
     * FriendService registry
     */
    @Override
    public final void addListener(FriendListListener listener) {
        // CopyOnWriteArrayList keeps duplicates, so a listener added twice is notified twice and
        // needs two removeListener calls. Each removal takes out one occurrence, matched by
        // equals.
        listeners.add(listener);
    }

    @Override
    public final void removeListener(FriendListListener listener) {
        listeners.remove(listener);
    }

    @Override
    public final void fetchRelatedUsers(List<ContactEntry> contactEntryList, final CallbackAdapter<List<GameProfile>> callback) {
        String url = ApiUrlBuilder.buildApiUrl("message/getpotentialList");
        RequestParams params = new RequestParams();
        // phones is sent only for a non-null, non-empty list, and the request still goes out
        // without contacts.
        if (contactEntryList != null && !contactEntryList.isEmpty()) {
            String phones = joinPhoneNumbers(contactEntryList);
            params.put("phones", phones);
        }
        GluonRequest.Builder builder = new GluonRequest.Builder()
                .setMethod(1)
                .setUrl(url);
        builder.params = params;
        builder.setCallback(new com.elverix.gluon.common.network.RequestCallback() {
                    @Override
                    public void onSuccess(int i, String s, int i1, Map<String, Object> extra) {
                        JSONObject result;

                        final List<GameProfile> list = new ArrayList<>();

                        try {

                            result = new JSONObject(s);

                            JSONArray cliArray = result.optJSONArray("requested_users");
                            JSONArray potAray = result.optJSONArray("potential_users");
                            JSONArray releArray = result.optJSONArray("related_friends");

                            // 待同意好友
                            if (cliArray != null && cliArray.length() > 0) {
                                for (int ii = 0; ii < cliArray.length(); ii++) {
                                    GameProfile user = GameJsonParser.parseUser(cliArray.getString(ii));
                                    if (user == null) {
                                        continue;
                                    }
                                    // Requested users are set to stage 2 before caching, which
                                    // mergeStatus keeps when the cached stage is lower.
                                    // sendFriendRequest later moves a stage-2 profile to 3.
                                    user.stage = 2;
                                    list.add(user);
                                }
                            }
                            // 可能的好友
                            if (potAray != null && potAray.length() > 0) {
                                for (int ii = 0; ii < potAray.length(); ii++) {
                                    GameProfile user = GameJsonParser.parseUser(potAray.getString(ii));
                                    if (user == null) {
                                        continue;
                                    }
                                    // The title lookup keys phoneNames by the profile's channel
                                    // field, so a title is set only when channel equals a phone
                                    // recorded earlier by joinPhoneNumbers. Requested users get no
                                    // title.
                                    if(phoneNames.containsKey(user.channel)){
                                        user.setTitle(phoneNames.get(user.channel));
                                    }
                                    list.add(user);
                                }
                            }
                            // 已拥有的好友
                            if (releArray != null && releArray.length() > 0) {
                                for (int ii = 0; ii < releArray.length(); ii++) {
                                    GameProfile user = GameJsonParser.parseUser(releArray.getString(ii));
                                    if (user == null) {
                                        continue;
                                    }
                                    if(phoneNames.containsKey(user.channel)){
                                        user.setTitle(phoneNames.get(user.channel));
                                    }
                                    list.add(user);
                                }
                            }

                            // An id that appears in two arrays is added to the list twice, and
                            // cacheUsers stores the first copy and merges the second into it. A
                            // JSON failure skips this call, but the profiles read so far still
                            // reach the callback.
                            cacheUsers(list);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        MainThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onResult(list);
                                }
                            }
                        });

                    }

                    @Override
                    public void onError(final int i, final Exception e, Map<String, Object> extra) {
                        MainThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onLog(i,e.toString());
                                }
                            }
                        });

                    }
                })
                .build()
                .sendOnMainThread();

    }

    // 拼接号码, 同时记录号码对应的联系人名称
    private String joinPhoneNumbers(List<ContactEntry> contactEntryList) {
        // Each phone is prefixed with a comma, and the first comma is dropped at the end, so
        // phones 123 and 456 give "123,456". An empty list gives an empty string.
        StringBuilder result = new StringBuilder();
        for (ContactEntry entry : contactEntryList) {
            // The first non-empty name seen for a phone wins, and later entries with the same
            // phone never replace it. An empty name is not stored, so a later non-empty one can
            // still be.
            if(!phoneNames.containsKey(entry.phone)){
                if(!TextUtils.isEmpty(entry.name)){
                    phoneNames.put(entry.phone, entry.name);
                }
            }
            result.append(",");
            result.append(entry.phone);
        }
        if (result.length() > 0) {
            result.deleteCharAt(0);
        }
        return result.toString();
    }

    /**
     * Makes both profiles carry the higher stage: cached 2 with new 3 leaves both at 3, and cached
     * 3 with new 1 also leaves both at 3. Equal stages stay as they are, and a null on either side
     * does nothing.
     */
    private static void mergeStatus(GameProfile cached, GameProfile newly) {
        if (cached == null || newly == null) {
            return;
        }
        if (cached.stage < newly.stage) {
            cached.stage = newly.stage;
        } else {
            newly.stage = cached.stage;
        }
    }
}
