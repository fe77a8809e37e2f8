/*
 * Fetches leaderboard lists for the rank screen and hands them to a LoadCallback, caching
 * non-empty results in rankCache. Game types 1 and 2 go through an HTTP request to the
 * rank/minigame endpoint, and its JSON body is parsed into WorshipProgress rows. Every other game
 * type goes to DeityModelImpl's leaderboard loader. Both paths end in a CallbackAdapter that
 * empties a lone zero-count result, notifies the caller and then caches it. Results therefore
 * arrive asynchronously, after loadRank has returned. RankPresenter reads the cache with keys it
 * builds itself, so the two key formats must stay in step.
 */
package com.elverix.gluon.feature.friends.rank;

import com.elverix.framework.http.params.RequestParams;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.common.network.ApiUrlBuilder;
import com.elverix.gluon.common.network.GluonRequest;
import com.elverix.gluon.common.network.RequestCallback;
import com.elverix.gluon.common.service.CallbackAdapter;
import com.elverix.gluon.common.service.session.FriendService;
import com.elverix.gluon.common.util.GameJsonParser;
import com.elverix.gluon.feature.deity.DeityModelImpl;
import com.elverix.gluon.feature.deity.model.WorshipProgress;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RankLoader {
    public interface LoadCallback {
        void onRankLoaded(int gameType, int rankType, List<WorshipProgress> ranks);

        void onError();
    }

    private String userId;

    private DeityModelImpl deityLoader;

    /**
     * Friend service for the current user; the HTTP path registers each leaderboard user with it
     * and reads the stored profile back.
     */
    FriendService userService;

    /**
     * Keys are concatenated digits: gameType and rankType for game types 1 and 2 (1 and 2 give
     * "12"), and gameType, rankType and rankDate otherwise (3, 2 and 5 give "325"). Only non-empty
     * lists are stored, and a later load for the same key replaces the entry.
     */
    Map<String, List<WorshipProgress>> rankCache;

    /**
     * Reads the user id once, so the deity loader and the friend service stay bound to the user
     * who was logged in when this loader was built.
     */
    public RankLoader() {
        this.userId = UserManager.getInstance().getUserId();
        this.deityLoader = new DeityModelImpl(userId);
        this.userService =
                ObjectRegistry.Holder.get().getWithKey(FriendService.class, userId);
        this.rankCache = new HashMap<String, List<WorshipProgress>>();
    }

    /**
     * Starts an asynchronous load and always returns 0 at once; results come back through
     * callback.onRankLoaded or callback.onError. rankDate is used only on the deity path, where it
     * is passed to loadLeaderboard as a string.
     */
    public int loadRank(final int gameType, final int rankDate, final int rankType, final LoadCallback callback) {
        if (gameType == 1 || gameType == 2) {
            loadGluonRank(gameType, rankType, callback);
        } else {
            deityLoader.loadLeaderboard(String.valueOf(rankDate), rankType, new CallbackAdapter() {
                @Override
                public void onResult(Object result) {
                    List<WorshipProgress> list = (List<WorshipProgress>) result;
                    if (callback != null) {
                        // A result of exactly one entry with a count of 0 counts as no data. The
                        // list is emptied before it is delivered, and the emptiness check below
                        // then keeps it out of the cache.
                        if ((1 == list.size()) && (0 == list.get(0).count)) {
                            list.clear();
                        }
                        callback.onRankLoaded(gameType, rankType, list);
                    }
                    if (null != list && !list.isEmpty()) {
                        // Deity results are keyed with the date as well, because the deity
                        // selector changes rankDate while game and rank type stay the same.
                        rankCache.put(gameType + "" + rankType + "" + rankDate, list);
                    }
                }

                @Override
                public void onLog(int type, String msg, Object... param) {
                    // Any message logged by the deity loader is treated as a failure of this load.
                    if (callback != null) {
                        callback.onError();
                    }
                }
            });
        }

        return 0;
    }

    private void loadGluonRank(final int gameType, final int rankType, final LoadCallback callback) {
        // Shared completion for the HTTP path. The request callback below turns the response into
        // a list or a failure and routes both through this adapter, so the clearing and caching
        // rules match the deity path, except that the key leaves out rankDate.
        final CallbackAdapter listCallback = new CallbackAdapter() {
            @Override
            public void onResult(Object result) {
                List<WorshipProgress> list = (List<WorshipProgress>) result;
                if (callback != null) {
                    if ((1 == list.size()) && (0 == list.get(0).count)) {
                        list.clear();
                    }
                    callback.onRankLoaded(gameType, rankType, list);
                }
                if (null != list && !list.isEmpty()) {
                    rankCache.put(gameType + "" + rankType, list);
                }
            }

            @Override
            public void onLog(int type, String msg, Object... param) {
                if (callback != null) {
                    callback.onError();
                }
            }
        };

        GluonRequest.Builder builder = new GluonRequest.Builder();
        RequestParams params = new RequestParams();
        // game types 1 and 2 are swapped in the request
        params.put("game_type", String.valueOf(gameType != 2 ? 2 : 1));
        params.put("rank_type", String.valueOf(rankType));
        params.put("page", "1");
        GluonRequest.Builder request = builder
                .setUrl(ApiUrlBuilder.buildApiUrl("rank/minigame"))
                .setMethod(0);
        request.params = params;
        request.setCallback(new RequestCallback() {
            @Override
            public void onSuccess(int i, String s, int i2, Map<String, Object> map) {
                List<WorshipProgress> list = new ArrayList<WorshipProgress>();

                try {
                    JSONObject object = new JSONObject(s);
                    JSONArray array = object.optJSONArray("leaderboard");
                    // A missing leaderboard array yields no rows. Each row's position is its index
                    // in the array, starting at 0.
                    for (int index = 0; null != array && index < array.length(); ++index) {
                        JSONObject jsonObject = array.getJSONObject(index);
                        GameProfile profile = GameJsonParser.parseUser(jsonObject.getString("user_info"));
                        // The user is registered with the friend service first, and the row is
                        // built from the profile getFriend returns rather than from the freshly
                        // parsed one.
                        userService.addFriend(profile);
                        WorshipProgress progress = new WorshipProgress(userService.getFriend(profile.userId), gameType, jsonObject.getInt("score"));
                        progress.position = index;
                        list.add(progress);
                    }
                    // The requesting user's own record, when present, goes to the front of the
                    // list with position -1. It uses the parsed profile directly and is not
                    // registered as a friend.
                    JSONObject userRecord = object.optJSONObject("user_record");
                    if (userRecord != null) {
                        GameProfile profile = GameJsonParser.parseUser(userRecord.getString("user_info"));
                        WorshipProgress progress = new WorshipProgress(profile, gameType, userRecord.getInt("score"));
                        progress.position = -1;
                        list.add(0, progress);
                    }
                } catch (JSONException e) {
                    // A malformed body, or a row missing its user_info or score key, abandons the
                    // whole list and is reported as a failure with the status and the raw body.
                    e.printStackTrace();
                    if (null != listCallback) {
                        listCallback.onLog(i, s);
                    }
                    return;
                }
                if (null != listCallback) {
                    listCallback.onResult(list);
                }
            }

            @Override
            public void onError(int i, Exception e, Map<String, Object> map) {
                // Transport failures take the same error route as parse failures.
                if (null != listCallback) {
                    listCallback.onLog(i, e.toString());
                }
            }
        }).build().sendOnMainThread();
    }
}
