/*
 * Pushes game operations to the server and pulls a farm, a user profile and that user's warehouse
 * back into local objects, each reporting the same int status codes. Every method follows one
 * pattern: it builds a GluonRequest, lets an anonymous callback overwrite a one-element resultCode
 * array from the server code or the transport error, and returns that value after send(). A
 * Throwable from send() returns 2 directly. loadUser calls loadWarehouse for the same uid before
 * it copies the profile out, so a warehouse failure becomes the user load's result. Successful
 * loads also touch shared state: the cached user, the saved current farm and a friend-range
 * notification.
 */
package com.elverix.gluon.common.service.farmgame;

import android.text.TextUtils;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.common.network.ApiUrlBuilder;
import com.elverix.gluon.common.network.GluonRequest;
import com.elverix.gluon.common.network.RequestCallback;
import com.elverix.gluon.common.service.farmgame.operation.RequestParams;
import com.elverix.gluon.common.service.session.FriendService;
import com.elverix.gluon.common.service.session.UserStateService;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.common.util.GameJsonParser;
import com.elverix.gluon.common.util.NetworkUtils;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.game.CropItem;
import com.elverix.gluon.feature.game.Farm;
import com.elverix.gluon.feature.game.FarmManager;
import com.elverix.gluon.feature.game.GameConfig;
import com.elverix.gluon.feature.game.GoodType;
import com.elverix.gluon.feature.game.GridKey;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 和服务器之间通信的功能类
 */
public final class FarmServerSync {

    /**
     * Log tag shared by all four requests, so their failures are logged under one name.
     */
    private static final String TAG = "SyncPushServerUtil";

    /**
     * 数据同步
     *
     * @param params 其中 action 是动作名称，params 是动作数据
     * @param RespData 不为 null 时写入服务器返回的 reason 和 message
     *
     * @return 同步结果：1 成功、2 网络异常、3 无网络、4 数据错误、5 用户被限制
     */
    public static int syncOperation(RequestParams params, Map<String, Object> RespData) {
        String url = ApiUrlBuilder.buildApiUrl("operate/set");
        // The framework's RequestParams is written fully qualified because the imported
        // operation.RequestParams already holds the simple name; the caller's action and params
        // are passed on as the action and data fields.
        com.elverix.framework.http.params.RequestParams reqParams = new com.elverix.framework.http.params.RequestParams();
        reqParams.put("action", params.action);
        reqParams.put("data", params.params);

        // A one-element array lets the anonymous callback store a result, since a captured local
        // must be effectively final; it starts at 1, so the method reports success if no callback
        // writes to it.
        final int[] resultCode = {1};
        GluonRequest.Builder builder = new GluonRequest.Builder()
                .setMethod(0)
                .setUrl(url);
        builder.params = reqParams;
        GluonRequest gluonRequest = builder
                .setCallback(new RequestCallback() {

                    @Override
                    public final void onSuccess(int seq, String response, int requestId,
                            Map<String, Object> respData) {

                        // Server code 1 is success, and the raw response goes back to the caller
                        // as message, with reason set to the code.
                        if (seq == 1) {
                            resultCode[0] = 1;
                            if (RespData != null) {
                                RespData.put("reason", seq);
                                RespData.put("message", String.valueOf(response));
                            }
                        } else {
                            // -7 maps to 5, and any other non-1 code starts as 4 before the
                            // special cases below.
                            if (seq == -7) {
                                resultCode[0] = 5;
                            } else {
                                resultCode[0] = 4;
                                // -6 is logged as a no-crop case and becomes success only when the
                                // response's last_uid equals the signed-in user's id, e.g.
                                // last_uid "42" with current id "42" yields 1.
                                if (seq == -6) {
                                    try {
                                        JSONObject obj = new JSONObject(response);
                                        String lastUid = obj.optString("last_uid", "");
                                        FileLogger.error(TAG,
                                                "no crop,special case last_uid=" + lastUid);
                                        if (TextUtils.equals(UserManager.getInstance().getUserId(),
                                                lastUid)) {
                                            resultCode[0] = 1;
                                            if (RespData != null) {
                                                RespData.put("reason", seq);
                                                RespData.put("message", String.valueOf(response));
                                            }
                                            // Returning here skips the generic failure log below,
                                            // since this case counts as success.
                                            return;
                                        }
                                    } catch (JSONException e) {
                                        // A body that is not JSON leaves the result at 4 and falls
                                        // through to the failure handling.
                                        e.printStackTrace();
                                    }
                                }

                                // Only -5, -9 and -4 hand reason and message back; -7, an
                                // unmatched -6 and every other failure code leave RespData
                                // untouched.
                                if (RespData != null && (seq == -5 || seq == -9 || seq == -4)) {
                                    RespData.put("reason", seq);
                                    RespData.put("message", response);
                                }
                            }
                            // Logs both the mapped result and the raw server code, for -7 as well
                            // as for data errors.
                            FileLogger.error(TAG, "syncToServer() fail action=" + params.action
                                    + ", resultCode=" + resultCode[0] + ",code=" + seq);
                        }
                    }

                    @Override
                    public final void onError(int errorCode, Exception e,
                            Map<String, Object> respData) {

                        // A transport failure is classified by the connectivity at the moment of
                        // the callback: 3 when offline, 2 otherwise; errorCode is only logged.
                        if (!NetworkUtils.isNetworkConnected()) {
                            resultCode[0] = 3;
                        } else {
                            resultCode[0] = 2;
                        }

                        FileLogger.error(TAG, "syncToServer() fail action=" + params.action
                                + ", resultCode=" + resultCode[0] + ",code=" + errorCode);
                    }
                })
                .build();

        // A Throwable from send() bypasses both callbacks and reports 2 without checking
        // connectivity.
        try {
            gluonRequest.send();
        } catch (Throwable throwable) {
            FileLogger.errorArgs(TAG);
            return 2;
        }

        // Returns whatever a callback stored; if neither callback ran before send() returned, this
        // is still the initial 1.
        return resultCode[0];
    }

    /**
     * Fetches the farm for uid into the caller's localFarm and returns the same codes as
     * syncOperation; only the signed-in user's farm is also saved as the current farm.
     */
    public static int loadFarm(String uid, Farm localFarm) {
        String url = ApiUrlBuilder.buildApiUrl("farm/getfarminfo");
        com.elverix.framework.http.params.RequestParams reqParams = new com.elverix.framework.http.params.RequestParams();
        reqParams.put("uid", uid);

        final int[] resultCode = {1};
        GluonRequest.Builder builder = new GluonRequest.Builder()
                .setMethod(0)
                .setUrl(url);
        builder.params = reqParams;
        GluonRequest gluonRequest = builder
                .setCallback(new RequestCallback() {

                    @Override
                    public final void onSuccess(int seq, String response, int requestId,
                            Map<String, Object> respData) {

                        // A non-1 code is mapped and logged but parsing still goes ahead, and the
                        // parse outcome below overwrites this status, so code -7 with a parseable
                        // body ends as 1.
                        if (seq != 1) {
                            if (seq == -7) {
                                resultCode[0] = 5;
                            } else {
                                resultCode[0] = 4;
                            }
                            FileLogger.error(TAG, "loadFarmFromNet() fail resultCode=" + resultCode[0]
                                    + ",code=" + seq);
                        }

                        // 在任何情况下都试图把数据解析出来
                        Farm farm = GameJsonParser.parseFarm(response);
                        // fillSlots receives the parsed farm, which may be null, and its return
                        // value replaces it; a null return is treated as bad data.
                        farm = FarmManager.InstanceHolder.getInstance()
                                .fillSlots(uid, farm);

                        // 如果 farm 为 null 则说明 JSON 数据有错
                        if (farm != null) {
                            // The result is copied into the caller-owned object instead of being
                            // returned, so the caller's reference sees the new farm.
                            localFarm.copyFrom(farm);
                            // A friend's farm is only copied into localFarm; only the signed-in
                            // user's farm is saved.
                            if (TextUtils.equals(uid, UserManager.getInstance().getUserId())) {
                                FarmManager.InstanceHolder.getInstance()
                                        .saveCurrentFarm(farm);
                            }
                            resultCode[0] = 1;
                        } else {
                            resultCode[0] = 4;
                        }
                    }

                    @Override
                    public final void onError(int errorCode, Exception e,
                            Map<String, Object> respData) {

                        // Same connectivity check as in syncOperation: 3 when offline, 2
                        // otherwise.
                        if (!NetworkUtils.isNetworkConnected()) {
                            resultCode[0] = 3;
                        } else {
                            resultCode[0] = 2;
                        }

                        FileLogger.error(TAG, "loadFarmFromNet() fail resultCode=" + resultCode[0]
                                + ",code=" + errorCode);
                    }
                })
                .build();

        try {
            gluonRequest.send();
        } catch (Throwable throwable) {
            FileLogger.errorArgs(TAG);
            return 2;
        }

        return resultCode[0];
    }

    /**
     * Fetches the profile for uid, loads that user's warehouse into it and only then copies it
     * into localUser; returns the same codes as syncOperation.
     */
    public static int loadUser(String uid, GameProfile localUser) {
        String url = ApiUrlBuilder.buildApiUrl("user/detail");
        com.elverix.framework.http.params.RequestParams reqParams = new com.elverix.framework.http.params.RequestParams();
        reqParams.put("uid", uid);

        final int[] resultCode = {1};
        GluonRequest.Builder builder = new GluonRequest.Builder()
                .setMethod(0)
                .setUrl(url);
        builder.params = reqParams;
        GluonRequest gluonRequest = builder
                .setCallback(new RequestCallback() {

                    @Override
                    public final void onSuccess(int seq, String response, int requestId,
                            Map<String, Object> respData) {

                        // Unlike loadFarm, a non-1 code returns at once and leaves localUser
                        // unchanged.
                        if (seq != 1) {
                            if (seq == -7) {
                                resultCode[0] = 5;
                            } else {
                                resultCode[0] = 4;
                            }
                            FileLogger.error(TAG, "loadUserFromNet() fail resultCode=" + resultCode[0]
                                    + ",uid=" + uid + ",code=" + seq);
                            return;
                        }

                        try {
                            JSONObject obj = new JSONObject(response);
                            // The user record arrives as a value under "user" and is parsed on its
                            // own; a null from parseUser falls through to result 4.
                            GameProfile user = GameJsonParser.parseUser(obj.optString("user"));
                            if (user != null) {
                                // Keeps the session token already held locally when the response is
                                // for the same user.
                                if (TextUtils.equals(localUser.userId, user.userId)) {
                                    user.token = localUser.token;
                                }
                                
                                // 先保存起来
                                UserManager.getInstance().cacheUser(user);
                                
                                // 然后载入仓库
                                resultCode[0] = loadWarehouse(uid, user);
                                // loadWarehouse sends a second request, and its status becomes
                                // this method's result; on failure the user is already cached but
                                // localUser keeps its old contents.
                                if (resultCode[0] != 1) {
                                    return;
                                }
                                
                                // 最后做本地的镜像
                                localUser.copyFrom(user);
                                resultCode[0] = 1;
                                
                                // Both services are looked up in ObjectRegistry by the signed-in
                                // user's id, not by uid.
                                UserStateService localUserService = ObjectRegistry.Holder.get()
                                        .getWithKey(UserStateService.class,
                                        UserManager.getInstance().getUserId());
                                // When the stored friend count differs from the profile's mode
                                // value, the friend service is told of a change from the old count
                                // to mode, e.g. count 3 and mode 5 calls notifyRangeChanged(3, 5).
                                if (localUserService.getFriendCount(UserManager.getInstance().getUserId()) != user.mode) {
                                    FriendService friendService = ObjectRegistry.Holder.get()
                                            .getWithKey(FriendService.class,
                                            UserManager.getInstance().getUserId());
                                    friendService.notifyRangeChanged(localUserService.getFriendCount(UserManager.getInstance().getUserId()), user.mode);
                                }
                                // Returning keeps result 1; execution falls past this block only
                                // when parseUser returned null.
                                return;
                            }
                        } catch (JSONException e) {
                            FileLogger.errorArgs(TAG);
                        }
                        // Reached when parseUser returned null or the JSON threw, and both are
                        // reported as 4.
                        resultCode[0] = 4;
                    }

                    @Override
                    public final void onError(int errorCode, Exception e,
                            Map<String, Object> respData) {

                        if (!NetworkUtils.isNetworkConnected()) {
                            resultCode[0] = 3;
                        } else {
                            resultCode[0] = 2;
                        }

                        FileLogger.error(TAG, "loadUserFromNet() fail resultCode=" + resultCode[0]
                                + ",code=" + errorCode);
                    }
                })
                .build();

        try {
            gluonRequest.send();
        } catch (Throwable throwable) {
            FileLogger.errorArgs(TAG);
            return 2;
        }

        return resultCode[0];
    }

    /**
     * Fills profile.items from the warehouse arrays and profile.crops from temp, changing the
     * given profile in place; loadUser relies on this before it copies the profile out.
     */
    public static int loadWarehouse(String uid, final GameProfile profile) {
        String url = ApiUrlBuilder.buildApiUrl("warehouse/getlist");
        com.elverix.framework.http.params.RequestParams reqParams = new com.elverix.framework.http.params.RequestParams();
        reqParams.put("uid", uid);

        final int[] resultCode = {1};
        GluonRequest.Builder builder = new GluonRequest.Builder()
                .setMethod(0)
                .setUrl(url);
        builder.params = reqParams;
        GluonRequest gluonRequest = builder
                .setCallback(new RequestCallback() {

                    @Override
                    public final void onSuccess(int seq, String response, int requestId,
                            Map<String, Object> respData) {

                        // A failure code returns before anything is cleared, so the profile keeps
                        // its previous items and crops.
                        if (seq != 1) {
                            if (seq == -7) {
                                resultCode[0] = 5;
                            } else {
                                resultCode[0] = 4;
                            }
                            FileLogger.error(TAG, "loadWareHouse() fail code=" + resultCode[0]);
                            return;
                        }

                        try {
                            // Items are cleared before parsing starts, so an exception partway
                            // leaves a partly filled list with result 4.
                            profile.items.clear();

                            JSONObject root = new JSONObject(response);

                            // 种子
                            JSONObject wh = root.optJSONObject("warehouse");
                            // The seed, product and religion arrays share one entry shape:
                            // goods_info.id names the good and goods_num says how many; entries
                            // without an object, goods_info or a non-empty id are skipped.
                            if (wh != null) {
                                JSONArray arr = wh.optJSONArray("seed");
                                if (arr != null) {
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject obj = arr.optJSONObject(i);
                                        if (obj == null) {
                                            continue;
                                        }
                                        JSONObject gObj = obj.optJSONObject("goods_info");
                                        if (gObj == null || !gObj.has("id")) {
                                            continue;
                                        }
                                        String goodId = gObj.optString("id");
                                        if (TextUtils.isEmpty(goodId)) {
                                            continue;
                                        }
                                        // Each unit becomes its own CropItem, so goods_num 3 adds
                                        // three items; a missing goods_num reads as 0 and adds
                                        // none.
                                        int goodNum = obj.optInt("goods_num");
                                        for (int j = 0; j < goodNum; j++) {
                                            // Seed entries are copied with copyAsSeed and get no
                                            // setProgress call, unlike product and religion
                                            // entries.
                                            CropItem item = new CropItem(GoodType.copyAsSeed(
                                                    GameConfig.getInstance().getGoodById(goodId)));
                                            profile.items.add(item);
                                        }
                                    }
                                }

                                // 成品
                                arr = wh.optJSONArray("product");
                                if (arr != null) {
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject obj = arr.optJSONObject(i);
                                        if (obj == null) {
                                            continue;
                                        }
                                        JSONObject gObj = obj.optJSONObject("goods_info");
                                        if (gObj == null || !gObj.has("id")) {
                                            continue;
                                        }
                                        String goodId = gObj.optString("id");
                                        if (TextUtils.isEmpty(goodId)) {
                                            continue;
                                        }
                                        int goodNum = obj.optInt("goods_num");
                                        for (int j = 0; j < goodNum; j++) {
                                            // Products are copied as grown goods and marked fully
                                            // progressed at 1.0.
                                            CropItem item = new CropItem(GoodType.copyAsGrow(
                                                    GameConfig.getInstance().getGoodById(goodId)));
                                            item.setProgress(1.0F);
                                            profile.items.add(item);
                                        }
                                    }
                                }

                                // religion 类物品
                                arr = wh.optJSONArray("religion");
                                if (arr != null) {
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject obj = arr.optJSONObject(i);
                                        if (obj == null) {
                                            continue;
                                        }
                                        JSONObject gObj = obj.optJSONObject("goods_info");
                                        if (gObj == null || !gObj.has("id")) {
                                            continue;
                                        }
                                        String goodId = gObj.optString("id");
                                        if (TextUtils.isEmpty(goodId)) {
                                            continue;
                                        }
                                        int goodNum = obj.optInt("goods_num");
                                        for (int j = 0; j < goodNum; j++) {
                                            // Religion entries use copyAsProduct and are also
                                            // marked fully progressed at 1.0.
                                            CropItem item = new CropItem(GoodType.copyAsProduct(
                                                    GameConfig.getInstance().getGoodById(goodId)));
                                            item.setProgress(1.0F);
                                            profile.items.add(item);
                                        }
                                    }
                                }
                            }

                            // Crops are cleared only when temp is present, so a response without
                            // temp keeps the previous crops.
                            JSONArray arr = root.optJSONArray("temp");
                            if (arr != null) {
                                profile.crops.clear();
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = arr.optJSONObject(i);
                                    if (obj == null) {
                                        continue;
                                    }
                                    // GridKey fields are filled from differently named keys: row
                                    // from record_id, column from goods_id, layer from goods_num,
                                    // time from ts, title and image from the uid name and avatar.
                                    GridKey item = new GridKey();
                                    item.row = obj.optInt("record_id");
                                    item.column = obj.optInt("goods_id");
                                    item.layer = obj.optInt("goods_num");
                                    item.time = obj.optLong("ts");
                                    item.title = obj.optString("uid_name");
                                    item.image = obj.optString("uid_avatar");
                                    profile.crops.add(item);
                                }
                            }
                            resultCode[0] = 1;
                        } catch (Exception e) {
                            FileLogger.errorArgs(TAG);
                            resultCode[0] = 4;
                        }
                    }

                    @Override
                    public final void onError(int errorCode, Exception e,
                            Map<String, Object> respData) {

                        // Same connectivity check: 3 when offline, 2 otherwise.
                        if (!NetworkUtils.isNetworkConnected()) {
                            resultCode[0] = 3;
                        } else {
                            resultCode[0] = 2;
                        }

                        FileLogger.error(TAG, "loadWareHouse() fail code=" + resultCode[0]);
                    }
                })
                .build();

        try {
            gluonRequest.send();
        } catch (Throwable throwable) {
            FileLogger.errorArgs(TAG);
            return 2;
        }

        return resultCode[0];
    }
}
