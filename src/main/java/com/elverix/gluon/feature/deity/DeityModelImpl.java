/*
 * Backs the deity screen's data for a single user. Small per-user values, the first-use flag and
 * the last viewed deity, live in the "DEITY_CACHE_NAME" preferences file under keys prefixed with
 * the user id. Deity definitions come from GameConfig. The leaderboard is fetched over HTTP and
 * parsed into WorshipProgress entries, with the user's own record placed first. Results go out
 * through CallbackAdapter.onResult, and failures go out through onLog.
 */
package com.elverix.gluon.feature.deity;

import android.content.SharedPreferences;

import com.elverix.framework.http.params.RequestParams;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.network.ApiUrlBuilder;
import com.elverix.gluon.common.network.GluonRequest;
import com.elverix.gluon.common.network.RequestCallback;
import com.elverix.gluon.common.h.SharedPrefsFactory;
import com.elverix.gluon.common.service.CallbackAdapter;
import com.elverix.gluon.common.service.farmgame.item.FarmItem;
import com.elverix.gluon.common.service.session.FriendService;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.common.util.GameJsonParser;
import com.elverix.gluon.feature.deity.model.WorshipProgress;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.game.GameConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeityModelImpl implements DeityContract.Model {

    /**
     * Holds the value last read by isFirstService.
     */
    private boolean firstService = false;
    private String identify;
    /**
     * FriendService instance registered for this user id; each leaderboard player is added to it
     * while parsing.
     */
    FriendService service;

    public DeityModelImpl(String identify) {
        this.identify = identify;
        service = ObjectRegistry.Holder.get().getWithKey(FriendService.class, identify);
    }

    @Override
    public final boolean isFirstService() {
        final SharedPreferences preferences = SharedPrefsFactory.getSharedPreferences(GluonApplication.getAppContext(), "DEITY_CACHE_NAME");
        // A missing key defaults to true, so a user counts as first-time until
        // markFirstServiceDone writes false.
        firstService = preferences.getBoolean(identify + "KEY_FIRST_SERVICE", true);
        return firstService;
    }

    @Override
    public final void markFirstServiceDone() {
        MainThreadUtil.runOrPost(() -> {
            clearFirstService();
        });
    }

    private void clearFirstService() {
        SharedPreferences preferences = SharedPrefsFactory.getSharedPreferences(GluonApplication.getAppContext(), "DEITY_CACHE_NAME");
        // apply() writes asynchronously, but later reads through the same SharedPreferences see
        // the new value at once.
        preferences.edit().putBoolean(identify + "KEY_FIRST_SERVICE",false).apply();
    }

    @Override
    public final void loadDeity(int deityId, CallbackAdapter<FarmItem> callback) {
        MainThreadUtil.runOrPost(() -> {
            loadDeityById(deityId, callback);
        });
    }

    private void loadDeityById(int id, CallbackAdapter callback) {
        SharedPreferences preferences = SharedPrefsFactory.getSharedPreferences(GluonApplication.getAppContext(), "DEITY_CACHE_NAME");
        // An id of 0 means no explicit choice. It falls back to the stored last id, or 1 if none
        // was saved; for example, the first ever open loads deity 1.
        if (id == 0) {
            id = preferences
                    .getInt(identify + "KEY_LAST_DEITY_ID", 1);
        }
        FarmItem deity = GameConfig.getInstance().getDeity(id);
        // The resolved id is saved even when it was passed explicitly, so a later request with 0
        // reopens the same deity.
        preferences.edit().putInt(identify + "KEY_LAST_DEITY_ID",id).apply();

        // Whatever thread the lookup ran on, delivery is posted through runOnMainThread.
        MainThreadUtil.runOnMainThread(() -> {
            deliverDeity(callback, deity);
        });
    }

    /**
     * A null callback is skipped; the deity id is still saved.
     */
    private static void deliverDeity(CallbackAdapter callback, FarmItem deity) {
        if (callback != null){
            callback.onResult(deity);
        }
    }

    @Override
    public final void loadAllDeities(CallbackAdapter<List<FarmItem>> callback) {
        // The callback runs synchronously before this method returns and is not null-checked, so
        // it must be non-null.
        List<FarmItem> deities = GameConfig.getInstance().getDeities();
        callback.onResult(deities);
    }

    @Override
    public final void loadLeaderboard(String deityId, int dateType, CallbackAdapter<List<WorshipProgress>> callback) {
        GluonRequest.Builder builder = new GluonRequest.Builder();
        RequestParams requestParams = new RequestParams();
        requestParams.put("religion_id", deityId);
        // The range type is sent as its decimal string, so 2 becomes "2".
        requestParams.put("range_type", String.valueOf(dateType));
        GluonRequest.Builder request = builder.setUrl(ApiUrlBuilder.buildApiUrl("religion/leaderboard"))
                .setMethod(1);
        // The params object is assigned straight to the builder field rather than through a
        // setter.
        request.params = requestParams;
        request.setCallback(new RequestCallback() {
                    @Override
                    public final void onSuccess(int status, String result, int id, Map<String, Object> header) {
                        List<WorshipProgress> progresses = new ArrayList<>();
                        try {
                            JSONObject rootObj = new JSONObject(result);
                            JSONArray leaderboardArray = rootObj.optJSONArray("leaderboard");
                            // If "leaderboard" is missing or not an array, the loop body never
                            // runs and the list starts empty.
                            for (int i = 0; leaderboardArray != null && i < leaderboardArray.length(); i++) {
                                JSONObject leaderPlayer = leaderboardArray.getJSONObject(i);
                                GameProfile player = GameJsonParser.parseUser(leaderPlayer.getString("user_info"));
                                // The parsed player is added to FriendService first. The progress
                                // entry then uses the profile returned by getFriend, not the
                                // freshly parsed one.
                                service.addFriend(player);
                                WorshipProgress progress = new WorshipProgress(service.getFriend(player.userId),
                                        3,
                                        leaderPlayer.getInt("worship_num"));
                                // Position is the 0-based index in the server's ordering.
                                progress.position = i;
                                progresses.add(progress);
                            }
                            JSONObject myRank = rootObj.optJSONObject("user_record");
                            if (myRank != null) {
                                GameProfile player = GameJsonParser.parseUser(myRank.getString("user_info"));
                                WorshipProgress progress = new WorshipProgress(player,
                                        3,
                                        myRank.getInt("worship_num"));
                                progress.position = -1;
                                // The user's own record goes to index 0 with position -1. Two
                                // ranked players plus a user_record give [self(-1), p0(0), p1(1)].
                                progresses.add(0,progress);
                            }
                        } catch (JSONException e) {
                            // Any malformed field, such as a missing user_info or worship_num,
                            // discards the whole list. The raw response is passed to onLog and
                            // onResult is not called.
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onLog(status, result);
                            }
                            return;
                        }
                        if (callback != null) {
                            callback.onResult(progresses);
                        }
                    }

                    @Override
                    public final void onError(int status, Exception error, Map<String, Object> header) {
                        if (callback != null) {
                            // Network failures produce only onLog with the exception text;
                            // onResult is not called.
                            callback.onLog(status, error.toString());
                        }
                    }
                })
                .build()
                .sendOnMainThread();
    }

    @Override
    public final void setLastDeityId(int deityId) {
        MainThreadUtil.runOrPost(() -> {
            saveLastDeityId(deityId);
        });
    }

    /**
     * Uses the same key that loadDeityById reads when it is given an id of 0.
     */
    private void saveLastDeityId(int deityId) {
        SharedPreferences preferences = SharedPrefsFactory.getSharedPreferences(GluonApplication.getAppContext(), "DEITY_CACHE_NAME");
        preferences.edit().putInt(identify + "KEY_LAST_DEITY_ID", deityId).apply();
    }

}
